package RenviLio;

/**
 * A derived table in FROM: its own query.
 */
class SubSelectHandler extends ClauseHandler {
	SubSelectHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) {
		return ((SelectQuery) info.getStatement()).getTable().getSelectQuery();
	}
}
