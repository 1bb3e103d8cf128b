package RenviLio;

/**
 * A statement that gives rows: a SelectQuery or a UnionStatement.
 */
abstract class QueryNode extends Statement2 {
	protected QueryNode(Node parent) {
		super(parent);
	}
}
