package RenviLio;

/**
 * The statement's ordering applied over its filtered rows: SELECT o.* FROM (source) o ORDER BY ...
 */
class OrderByHandler extends ClauseHandler {
	OrderByHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		SelectQuery stmt = (SelectQuery) info.getStatement();
		SelectQuery inner = SelectListItemHandler.clauseSource(info);
		inner.setWhere(stmt.getWhere());
		SelectQuery q = wrapColumn(inner, uniqueName("order"), null);
		q.setOrderBy(stmt.getOrderBy());
		return q;
	}
}
