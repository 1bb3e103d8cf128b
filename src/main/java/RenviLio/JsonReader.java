package RenviLio;

import java.util.ArrayList;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;

/**
 * Reads a JSON text (through Jackson) and answers questions about the node an XPath selects:
 * "$" is the root, ".[i]" the i-th element of an array or member of an object, ".name" a member.
 * Node types: 0 object, 1 array, 2 boolean, 3 integer, 4 other number, 5 null, 6 string.
 */
class JsonReader {
	// Decimals are read as BigDecimal so that their digits come back as written.
	private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
			.configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false);

	private String input;
	private JsonNode root;
	private JsonNode node;
	private String name = "";

	/** Jackson gives strings unescaped, as StringProcessingOptions=1 asks; no setting changes the reading. */
	void setConfig(String config) {
	}

	void setInput(String text) {
		input = text;
	}

	void parse() throws JsonException {
		try {
			root = node = MAPPER.readTree(input);
		} catch (JsonProcessingException e) {
			throw new JsonException("JsonReader Error", e.getOriginalMessage());
		}
	}

	void setXPath(String xpath) throws JsonException {
		if (!xpath.startsWith("$")) {
			throw new XPathException("Invalid JSON path: " + xpath);
		}
		JsonNode at = root;
		String atName = "";
		for (String step : xpath.substring(1).split("\\.")) {
			if (step.isEmpty()) {
				continue;
			}
			if (step.startsWith("[") && step.endsWith("]")) {
				int i = StringUtils.parseInt(step.substring(1, step.length() - 1));
				if (at.isObject() && i < at.size()) {
					Map.Entry<String, JsonNode> member = new ArrayList<Map.Entry<String, JsonNode>>(at.properties()).get(i);
					atName = member.getKey();
					at = member.getValue();
				} else {
					atName = "";
					at = at.get(i);
				}
			} else {
				atName = step;
				at = at.get(step);
			}
			if (at == null) {
				throw new XPathException("No JSON node at " + xpath);
			}
		}
		node = at;
		name = atName;
	}

	int getChildCount() {
		return node.size();
	}

	int getNodeType() {
		switch (node.getNodeType()) {
			case OBJECT:
				return 0;
			case ARRAY:
				return 1;
			case BOOLEAN:
				return 2;
			case NUMBER:
				return node.isIntegralNumber() ? 3 : 4;
			case NULL:
				return 5;
			default:
				return 6;
		}
	}

	String getNodeName() {
		return name;
	}

	String getValue() {
		return node.asText();
	}
}
