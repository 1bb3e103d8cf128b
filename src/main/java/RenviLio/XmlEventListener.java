/*
 * A reader of a parsed document receives each piece as a call. Element starts and ends carry
 * prefix, namespace URI, qualified name and an empty flag, and text arrives as characters, CDATA
 * or whitespace.
 */
package RenviLio;

/**
 * The events XmlParser fires while it reads a document.
 */
interface XmlEventListener {
	void documentStart(String name, String encoding);

	void declaration(String name, String[] attributes);

	void startElement(String prefix, String uri, String qName, boolean empty);

	void endElement(String prefix, String uri, String qName, boolean empty);

	void characters(String text);

	void cdata(String text);

	void whitespace(int quantity, String text);

	void comment(String text);

	void startNamespace(String ns);

	void endNamespace(String ns);

	void warning(String code, String message);

	void onError(String message);
}
