package RenviLio;

/**
 * Called for each node of a tree that accepts it.
 */
interface NodeVisitor {
	void visit(Node node) throws Exception;
}
