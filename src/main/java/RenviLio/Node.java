package RenviLio;

/**
 * A node of a parsed SQL statement: it prints itself back as SQL and takes visitors.
 */
interface Node {
	String getText();

	void accept(NodeVisitor v) throws Exception;
}
