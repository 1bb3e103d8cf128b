package RenviLio;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS or Atom feed given in pieces and puts each complete item (RSS item, Atom entry)
 * into the context as the map of its fields: each child element's name and text (a link's href
 * where it has one), the first of a repeated field kept. The JDK's SAX parser parses the bytes
 * received so far (one char a byte, see TextDecoder) on each write, decoding them by the feed's own
 * declaration (UTF-8 when none), and skipping the items already given; an error stands until a later
 * piece mends it, so after the last piece it tells whether the whole feed is well formed.
 */
class FeedParser extends DefaultHandler {
	private final ScriptContext ctx;
	private final StringBuilder received = new StringBuilder();
	private final StringBuilder text = new StringBuilder();
	private Map<String, String> item;
	private String field, href, errorCode, errorMessage;
	private int depth, seen, given;

	FeedParser(ScriptContext ctx) {
		this.ctx = ctx;
	}

	void write(String data) {
		received.append(data);
		errorCode = errorMessage = null;
		item = null;
		seen = 0;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new ByteArrayInputStream(received.toString().getBytes(StandardCharsets.ISO_8859_1))), this);
		}
		catch (Exception e) {
			errorCode = "xml";
			errorMessage = e.getMessage();
		}
	}

	String getErrorCode() {
		return errorCode;
	}

	String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		if (item == null) {
			if (qName.equals("item") || qName.equals("entry")) {
				item = new LinkedHashMap<String, String>();
				depth = 0;
			}
		}
		else if (depth++ == 0) {
			field = qName;
			href = atts.getValue("href");
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (item != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (item == null) {
			return;
		}
		if (depth == 0) {
			if (seen++ == given) {
				ctx.items.add(item);
				given++;
			}
			item = null;
		}
		else if (--depth == 0) {
			item.putIfAbsent(field, href != null ? href : text.toString().trim());
		}
	}
}
