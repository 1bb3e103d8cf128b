package RenviLio;

/**
 * A parsed statement: SelectQuery, UnionStatement, SqlStatement (INSERT) or ExecuteStatement.
 */
public abstract class StatementNode implements Node {
	private final Node parent;

	protected StatementNode(Node parent) {
		this.parent = parent;
	}

	// The node that holds this statement, null for a top statement
	public Node getParent() {
		return parent;
	}
}
