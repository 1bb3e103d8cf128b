package RenviLio;

/**
 * A HAVING condition applied over the grouped rows of the statement.
 */
class HavingHandler extends ClauseHandler {
	HavingHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		SelectQuery stmt = (SelectQuery) info.getStatement();
		SelectQuery inner = SelectListItemHandler.clauseSource(info);
		inner.setWhere(stmt.getWhere());
		inner.setGroupBy(stmt.getGroupBy(), stmt.getGroupByOptions());
		return wrapColumn(inner, uniqueName("having"), info.getExpression());
	}
}
