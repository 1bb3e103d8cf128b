package RenviLio;

import java.util.ArrayList;

/**
 * An ordered list of nodes of a statement.
 */
class NodeList<T> extends ArrayList<T> {
	// The items' SQL, separated by ", "
	String getText() {
		StringBuilder sb = new StringBuilder();
		for (T item : this) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(((Node) item).getText());
		}
		return sb.toString();
	}

	void accept(NodeVisitor v) throws Exception {
		for (T item : this)
			((Node) item).accept(v);
	}
}
