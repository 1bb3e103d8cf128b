package RenviLio;

/**
 * An OFFSET (with the statement's LIMIT) applied over the statement's filtered, ordered rows.
 */
class OffsetHandler extends ClauseHandler {
	OffsetHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		return LimitHandler.paged(info, ((SelectQuery) info.getStatement()).getLimit(), info.getExpression());
	}
}
