package RenviLio;

/**
 * A statement that gives rows: a SelectQuery or a UnionStatement.
 */
abstract class QueryNode extends StatementNode {
	protected QueryNode(Node parent) {
		super(parent);
	}
}
