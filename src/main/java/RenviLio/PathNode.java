package RenviLio;

import java.util.List;
import java.util.Vector;

/**
 * A node of the JSON tree JsonPathWriter builds: an object, an array or a value, with its name,
 * its data and the JSON type of that data.
 */
class PathNode {
	static final int NODE_OBJECT = 0;
	static final int NODE_ARRAY = 1;
	static final int NODE_VALUE = 2;

	static final int TYPE_STRING = 0;
	static final int TYPE_NUMBER_STRING = 1;
	static final int TYPE_DECIMAL_STRING = 2;
	static final int TYPE_BOOLEAN = 3;
	static final int TYPE_NUMBER = 4;
	static final int TYPE_NULL = 5;

	private int nodeType;
	private final String name;
	private String data;
	private int dataType;
	private char quoteChar = '"';
	private final Vector<PathNode> children = new Vector<PathNode>();

	PathNode(int nodeType, String name, String data) {
		this(nodeType, name, data, TYPE_STRING);
	}

	PathNode(int nodeType, String name, String data, int dataType) {
		this.nodeType = nodeType;
		this.name = name;
		this.data = data;
		this.dataType = dataType;
	}

	/** The children are copied, so clearing the given list leaves this node's children. */
	PathNode(int nodeType, String name, String data, int dataType, List<PathNode> children) {
		this(nodeType, name, data, dataType);
		this.children.addAll(children);
	}

	String getName() {
		return name;
	}

	int getNodeType() {
		return nodeType;
	}

	void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	String getData() {
		return data;
	}

	void setData(String data) {
		this.data = data;
	}

	int getDataType() {
		return dataType;
	}

	void setDataType(int dataType) {
		this.dataType = dataType;
	}

	void setQuoteChar(char quoteChar) {
		this.quoteChar = quoteChar;
	}

	Vector<PathNode> getChildren() {
		return children;
	}

	PathNode getChild(int index) {
		return children.get(index);
	}

	void addChild(PathNode child) {
		children.add(child);
	}

	void clearChildren() {
		children.clear();
	}

	/**
	 * Writes the node's value (its name is written by the parent object). A node typed null, or
	 * holding no data, is written as null unless it has children; pretty output puts each member on
	 * its own line, indented by two spaces a level. Member names are written as given: the writer
	 * escapes a slash in a name itself.
	 */
	void write(String indent, StringBuilder out, boolean pretty) {
		boolean container = nodeType != NODE_VALUE;
		if (children.isEmpty() && (dataType == TYPE_NULL || !container && (data == null || dataType != TYPE_STRING && data.isEmpty()))) {
			out.append("null");
		} else if (!container) {
			if (dataType == TYPE_STRING) {
				quote(data, out);
			} else {
				out.append(data);
			}
		} else {
			boolean array = nodeType == NODE_ARRAY;
			String inner = indent + "  ";
			out.append(array ? '[' : '{');
			for (int i = 0; i < children.size(); i++) {
				out.append(i > 0 ? "," : "");
				if (pretty) {
					out.append('\n').append(inner);
				}
				PathNode child = children.get(i);
				if (!array) {
					out.append(quoteChar).append(child.name).append(quoteChar).append(pretty ? ": " : ":");
				}
				child.write(inner, out, pretty);
			}
			if (pretty && !children.isEmpty()) {
				out.append('\n').append(indent);
			}
			out.append(array ? ']' : '}');
		}
	}

	private void quote(String text, StringBuilder out) {
		out.append(quoteChar);
		for (char c : text.toCharArray()) {
			if (c == quoteChar || c == '\\') {
				out.append('\\').append(c);
			} else if (c == '\n') {
				out.append("\\n");
			} else if (c == '\r') {
				out.append("\\r");
			} else if (c == '\t') {
				out.append("\\t");
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		out.append(quoteChar);
	}
}
