package RenviLio;

/**
 * A join condition applied over the cross join of the statement's table and its first join table.
 */
class JoinHandler extends ClauseHandler {
	JoinHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		SelectQuery inner = SelectListItemHandler.clauseSource(info);
		TableRef table = inner.getTable().clone();
		JoinClause join = table.getJoin();
		table.setJoin(new JoinClause("CROSS", join.getJoinTable(), null, null, join.getJoinHint()));
		inner.setTable(table);
		return wrapColumn(inner, uniqueName("join"), info.getExpression());
	}
}
