package RenviLio;

/**
 * A select list item that reads no table: SELECT item.
 */
class NoTableSelectListHandler extends ClauseHandler {
	NoTableSelectListHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) {
		SelectQuery q = new SelectQuery(info.getStatement().getParent());
		q.getColumns().add((SelectItem) info.getExpression());
		return q;
	}
}
