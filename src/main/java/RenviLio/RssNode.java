package RenviLio;

import java.util.Vector;

/**
 * A node of an RSS document: a name, a text value and its child nodes (the elements of this
 * vector). Values below the node are read and written through slash paths such as "image/url".
 */
class RssNode extends Vector<Object> {
	private final String name;
	private String value;
	// Set on a node that holds other elements rather than text.
	protected boolean isContainer;

	RssNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** Clears the value and the children. */
	public void reset() {
		value = "";
		clear();
	}

	/** The value at the path, or "" where nothing was set. */
	public String getProperty(String path) {
		RssNode node = find(path, false);
		return node == null ? "" : node.value;
	}

	/** Sets the value at the path, creating the nodes on the way. */
	public void setProperty(String path, String value) {
		find(path, true).value = value;
	}

	/**
	 * Walks the path down from this node. At each step the last child of that name is taken, so
	 * that children added later (as a clone adds them) win over earlier ones.
	 */
	private RssNode find(String path, boolean create) {
		RssNode node = this;
		for (String step : path.split("/", -1)) {
			if (step.isEmpty()) {
				throw new RssException("Invalid property path: " + path);
			}
			RssNode next = null;
			for (Object child : node) {
				if (child instanceof RssNode && ((RssNode) child).name.equals(step)) {
					next = (RssNode) child;
				}
			}
			if (next == null) {
				if (!create) {
					return null;
				}
				node.isContainer = true;
				next = new RssNode(step, "");
				node.add(next);
			}
			node = next;
		}
		return node;
	}

	/** Copies the node with copies of its child nodes. */
	@Override
	public Object clone() {
		RssNode copy = (RssNode) super.clone();
		for (int i = 0; i < copy.size(); i++) {
			if (copy.get(i) instanceof RssNode) {
				copy.set(i, ((RssNode) copy.get(i)).clone());
			}
		}
		return copy;
	}
}
