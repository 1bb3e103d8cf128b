package RenviLio;

/**
 * A union whose clause expression filters each side: (SELECT u.* FROM (left) u WHERE e) UNION ...
 */
class UnionHandler extends ClauseHandler {
	UnionHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) {
		UnionStatement union = (UnionStatement) info.getStatement();
		Expression e = info.getExpression();
		return new UnionStatement(union.getParent(), wrapColumn((SelectQuery) union.getLeft(), uniqueName("union"), e),
				wrapColumn((SelectQuery) union.getRight(), uniqueName("union"), e), union.isAll());
	}
}
