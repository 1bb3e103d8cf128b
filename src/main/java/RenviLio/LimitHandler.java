package RenviLio;

/**
 * A LIMIT applied over the statement's filtered, ordered rows.
 */
class LimitHandler extends ClauseHandler {
	LimitHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		return paged(info, info.getExpression(), ((SelectQuery) info.getStatement()).getOffset());
	}

	// SELECT p.* FROM (source WHERE ... ORDER BY ...) p LIMIT limit OFFSET offset
	static SelectQuery paged(QueryContext info, Expression limit, Expression offset) throws Exception {
		SelectQuery stmt = (SelectQuery) info.getStatement();
		SelectQuery inner = SelectListItemHandler.clauseSource(info);
		inner.setWhere(stmt.getWhere());
		inner.setOrderBy(stmt.getOrderBy());
		SelectQuery q = wrapColumn(inner, uniqueName("page"), null);
		q.setLimit(limit);
		q.setOffset(offset);
		return q;
	}
}
