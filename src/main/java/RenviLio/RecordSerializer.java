package RenviLio;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;

/**
 * Writes a record given as JSON (an object, or an array of objects, one row each) as XML: the
 * declaration when asked, a root element, a row element per row and a child element per property.
 * An array gives one element per item; nested objects are written as elements down to MaxDepth
 * levels below the row, deeper ones as their JSON text. The namespace is the root's default
 * namespace; the filter, where set, is a comma-separated list of the row properties to write.
 * Validating, Schema (handed on in onRowComplete), InputBytes, InputFile, Format and Timeout have
 * no effect on this output and are kept.
 */
class RecordSerializer {
	// Decimals are read as BigDecimal so that their digits come back as written.
	private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
			.configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false);

	// While true, the setters take their values unchecked: the defaults are being applied.
	boolean initializing;
	private final SerializerEvents events;
	private boolean validating;
	private String version = "1.0";
	private String encoding = "";
	private String namespace = "";
	private boolean includeDeclaration = true;
	private String rootElement = "";
	private String rowElement = "";
	private String schema = "";
	private byte[] inputBytes = new byte[0];
	private String inputFile = "";
	private int format;
	private int maxDepth = 3;
	private int timeout;
	private String filter = "";

	/** The holder is taken in the form the callers use; the serializer asks nothing of it. */
	RecordSerializer(SerializerEvents events, Object holder) {
		this.events = events;
	}

	void setValidating(boolean validating) {
		this.validating = validating;
	}

	void setVersion(String version) {
		this.version = version;
	}

	/** Written in the declaration where set. */
	void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	void setIncludeDeclaration(boolean includeDeclaration) {
		this.includeDeclaration = includeDeclaration;
	}

	/** Where empty, the root element is "root". */
	void setRootElement(String rootElement) {
		this.rootElement = rootElement;
	}

	/** Where empty, the row element is "row". */
	void setRowElement(String rowElement) {
		this.rowElement = rowElement;
	}

	void setSchema(String schema) {
		this.schema = schema;
	}

	void setInputBytes(byte[] inputBytes) {
		this.inputBytes = inputBytes;
	}

	void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	void setFormat(int format) {
		this.format = format;
	}

	void setMaxDepth(int maxDepth) throws SerializerException {
		if (!initializing && maxDepth < 1) {
			throw new SerializerException("MaxDepth must be at least 1: " + maxDepth);
		}
		this.maxDepth = maxDepth;
	}

	void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	void setFilter(String filter) {
		this.filter = filter;
	}

	String serialize(String record) throws SerializerException {
		JsonNode rows;
		try {
			rows = MAPPER.readTree(record);
		} catch (JsonProcessingException e) {
			throw new SerializerException("Not a record: " + e.getOriginalMessage());
		}
		if (rows.isObject()) {
			rows = MAPPER.createArrayNode().add(rows);
		}
		if (!rows.isArray()) {
			throw new SerializerException("Not a record: " + record);
		}
		List<String> only = filter.isEmpty() ? null : Arrays.asList(filter.trim().split("\\s*,\\s*"));
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			if (includeDeclaration) {
				if (encoding.isEmpty()) {
					xml.writeStartDocument(version);
				} else {
					xml.writeStartDocument(encoding, version);
				}
			}
			xml.writeStartElement(rootElement.isEmpty() ? "root" : rootElement);
			if (!namespace.isEmpty()) {
				xml.writeDefaultNamespace(namespace);
			}
			int number = 0;
			for (JsonNode row : rows) {
				if (!row.isObject()) {
					throw new SerializerException("Not a record: row " + (number + 1) + " is not an object");
				}
				events.onStartRow(++number);
				xml.writeStartElement(rowElement.isEmpty() ? "row" : rowElement);
				for (Map.Entry<String, JsonNode> property : row.properties()) {
					if (only == null || only.contains(property.getKey())) {
						writeProperty(xml, property.getKey(), property.getValue(), 1);
					}
				}
				xml.writeEndElement();
				events.onEndRow(number);
				events.onRowComplete(number, schema);
			}
			xml.writeEndElement();
			xml.writeEndDocument();
			xml.close();
		} catch (XMLStreamException e) {
			throw new SerializerException(e.getMessage());
		}
		return out.toString();
	}

	/** Writes one property at the given level below the row (1 for the row's own) and fires onProperty. */
	private void writeProperty(XMLStreamWriter xml, String name, JsonNode value, int level) throws XMLStreamException {
		if (value.isArray()) {
			for (JsonNode item : value) {
				writeProperty(xml, name, item, level);
			}
			return;
		}
		boolean nested = value.isObject() && level < maxDepth;
		String text = nested || value.isNull() ? "" : value.isValueNode() ? value.asText() : value.toString();
		events.onProperty(name, value.getNodeType().name().toLowerCase(), !value.isNull(), text.length(), text);
		xml.writeStartElement(name);
		if (nested) {
			for (Map.Entry<String, JsonNode> property : value.properties()) {
				writeProperty(xml, property.getKey(), property.getValue(), level + 1);
			}
		} else {
			xml.writeCharacters(text);
		}
		xml.writeEndElement();
	}
}
