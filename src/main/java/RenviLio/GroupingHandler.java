package RenviLio;

/**
 * A grouping item: SELECT item FROM the statement's table [WHERE] GROUP BY item.
 */
class GroupingHandler extends ClauseHandler {
	GroupingHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		SelectQuery stmt = (SelectQuery) info.getStatement();
		SelectQuery q = (SelectQuery) new SelectListItemHandler(info).createQuery(info, ri);
		NodeList<Expression> groupBy = new NodeList<Expression>();
		groupBy.add(info.getExpression());
		q.setWhere(stmt.getWhere());
		q.setGroupBy(groupBy, stmt.getGroupByOptions());
		return q;
	}
}
