package RenviLio;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Path helpers for the JSON parts, and a reader of JSON answers that reports each object at a path
 * to its listener.
 */
class PathUtils {
	private final ExecutionContext ctx;
	private ResponseHandler listener;
	private String encoding = "UTF-8";

	PathUtils(ExecutionContext ctx) {
		this.ctx = ctx;
	}

	void setListener(ResponseHandler listener) {
		this.listener = listener;
	}

	/**
	 * Answers are read as they come: no strict checks are made either way.
	 */
	void setStrict(boolean strict) {
	}

	void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Only JSON ("json") is read.
	 */
	void setFormat(String format) {
	}

	/**
	 * Reads the JSON document; each object at the path (its first step, "json", is the document; an
	 * array there gives each of its objects) becomes the context's current item, its members as text
	 * (objects and arrays as their JSON), and the listener's readContext runs.
	 */
	void parse(InputStream stream, String path) throws JsonException {
		JsonNode found;
		try {
			found = new ObjectMapper().readTree(new InputStreamReader(stream, encoding)).at(path.replaceFirst("^/?json", ""));
		}
		catch (IOException e) {
			throw new JsonException("json", "The answer is not JSON: " + StringUtils.toMessage(e));
		}
		for (JsonNode node : found.isArray() ? found : java.util.List.of(found)) {
			if (!node.isObject()) continue;
			DataRecord item = new DataRecord();
			for (Map.Entry<String, JsonNode> member : node.properties()) item.put(member.getKey(), member.getValue().isContainerNode() ? member.getValue().toString() : member.getValue().asText());
			ctx.currentItem = item;
			listener.readContext(ctx);
		}
	}

	/**
	 * Trims an XPath, drops trailing slashes and gives it a leading one. A path with no step or with
	 * unbalanced or nested brackets is refused.
	 */
	static String normalizeXPath(String xpath) throws XPathException {
		String path = xpath.trim();
		int depth = 0;
		for (int i = 0; i < path.length() && depth >= 0 && depth <= 1; i++) {
			depth += path.charAt(i) == '[' ? 1 : path.charAt(i) == ']' ? -1 : 0;
		}
		while (path.endsWith("/") && !path.endsWith("\\/")) {
			path = path.substring(0, path.length() - 1);
		}
		if (path.isEmpty() || depth != 0) {
			throw new XPathException("Invalid XPath: " + xpath);
		}
		return path.startsWith("/") ? path : "/" + path;
	}
}
