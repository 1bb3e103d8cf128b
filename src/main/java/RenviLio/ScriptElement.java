package RenviLio;

import java.util.Vector;

/**
 * An element of a script: its name, attributes in written order, parent and children, where it
 * stands in the script, and the keyword made from it.
 */
class ScriptElement {
	final Vector<Attribute> attributes = new Vector<Attribute>();
	final String location;
	Keyword keyword;
	private final String name;
	private final ScriptElement parent;
	private final Vector<ScriptElement> children = new Vector<ScriptElement>();

	ScriptElement(String name, ScriptElement parent, String location) {
		this.name = name;
		this.parent = parent;
		this.location = location;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	String getName() {
		return name;
	}

	ScriptElement getParent() {
		return parent;
	}

	Vector<ScriptElement> getChildren() {
		return children;
	}

	/** The keyword's type: the name without its script prefix (rsb:select is select). */
	String getKeywordType() {
		return name.substring(name.indexOf(':') + 1);
	}
}
