package RenviLio;

/**
 * A FULL JOIN b ON condition, as the union of A LEFT JOIN b and b LEFT JOIN A on the condition.
 */
class FullJoinHandler extends ClauseHandler {
	FullJoinHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		TableRef a = ((SelectQuery) info.getStatement()).getTable();
		TableRef b = a.getJoin().getJoinTable();
		return new UnionStatement(info.getStatement().getParent(), leftJoin(info, a, b), leftJoin(info, b, a), false);
	}

	private static SelectQuery leftJoin(QueryContext info, TableRef from, TableRef to) throws Exception {
		JoinClause join = from.getJoin() != null ? from.getJoin() : to.getJoin();
		TableRef first = from.clone();
		TableRef second = to.clone();
		second.setJoin(null);
		first.setJoin(new JoinClause("LEFT", second, (Condition) info.getExpression(), join.getUsingColumns(), join.getJoinHint()));
		SelectQuery q = SelectListItemHandler.clauseSource(info);
		q.setTable(first);
		return q;
	}
}
