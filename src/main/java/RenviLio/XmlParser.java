package RenviLio;

import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document with the JDK's SAX parser and fires its elements, text and errors at the
 * handler; text of whitespace only comes as whitespace. While an element starts, its attributes
 * can be read.
 */
class XmlParser extends DefaultHandler {
	private XmlEventListener handler;
	private boolean namespaceAware, validating;
	private Attributes attributes;

	public void setHandler(XmlEventListener handler) {
		this.handler = handler;
	}

	public void setNamespaceAware(boolean namespaceAware) {
		this.namespaceAware = namespaceAware;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	/**
	 * Parses the text; an error ends the parse and goes to the handler's onError.
	 */
	public void setInput(String text) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(namespaceAware);
			factory.setValidating(validating);
			factory.newSAXParser().parse(new InputSource(new StringReader(text)), this);
		}
		catch (Exception e) {
			handler.onError(StringUtils.toMessage(e));
		}
	}

	/**
	 * The attribute's value, or null.
	 */
	public String getAttribute(String name) {
		return attributes == null ? null : attributes.getValue(name);
	}

	public int getAttributeCount() {
		return attributes == null ? 0 : attributes.getLength();
	}

	public String getAttributeName(int index) {
		return attributes.getQName(index);
	}

	public String getAttributeValue(int index) {
		return attributes.getValue(index);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		this.attributes = attributes;
		handler.startElement(prefixOf(qName), uri, qName, false);
		this.attributes = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		handler.endElement(prefixOf(qName), uri, qName, false);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		if (text.isBlank()) handler.whitespace(length, text);
		else handler.characters(text);
	}

	private static String prefixOf(String qName) {
		return qName.indexOf(':') < 0 ? "" : qName.substring(0, qName.indexOf(':'));
	}
}
