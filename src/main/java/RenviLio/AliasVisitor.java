package RenviLio;

import java.util.List;

/**
 * Names each nested or derived table of a statement that has neither alias nor name (T1, T2, ...),
 * so that the columns read from it can be qualified.
 */
class AliasVisitor extends QueryVisitor implements NodeVisitor {
	private int count;

	// The metadata is not needed to name tables
	AliasVisitor(QueryVisitor parent, List<Exception> errors, MetaContext meta) {
		super(parent, errors);
	}

	public void visit(Node node) {
		if (node instanceof TableRef && ((TableRef) node).getAlias() == null)
			((TableRef) node).setAlias("T" + ++count);
	}

	@Override
	public void visit(StatementNode stmt, MetaContext meta) throws Exception {
		stmt.accept(this);
	}
}
