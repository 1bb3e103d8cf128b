package RenviLio;

/**
 * A WHERE condition applied over the table's rows: SELECT w.* FROM (source) w WHERE condition.
 */
class WhereHandler extends ClauseHandler {
	WhereHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		return wrapColumn(SelectListItemHandler.clauseSource(info), uniqueName("where"), info.getExpression());
	}
}
