package RenviLio;

/**
 * A join hanging off a table: joinType [hint] JOIN joinTable [ON condition | USING (columns)].
 * The next join of the chain hangs off joinTable.
 */
class JoinClause implements Node {
	private final String joinType;
	private final TableRef joinTable;
	private final Condition condition;
	private final NodeList<ColumnExpression> usingColumns;
	private final String joinHint;

	// joinType is INNER, LEFT, RIGHT, FULL or CROSS
	JoinClause(String joinType, TableRef joinTable, Condition condition, NodeList<ColumnExpression> usingColumns, String joinHint) {
		this.joinType = joinType;
		this.joinTable = joinTable;
		this.condition = condition;
		this.usingColumns = usingColumns;
		this.joinHint = joinHint;
	}

	public String getJoinType() {
		return joinType;
	}

	public TableRef getJoinTable() {
		return joinTable;
	}

	public Condition getCondition() {
		return condition;
	}

	public NodeList<ColumnExpression> getUsingColumns() {
		return usingColumns;
	}

	public String getJoinHint() {
		return joinHint;
	}

	public String getText() {
		JoinClause next = joinTable.getJoin();
		return joinType + (joinHint == null ? "" : " " + joinHint) + " JOIN " + joinTable.getSourceText()
				+ (condition == null ? "" : " ON " + condition.getText())
				+ (usingColumns == null ? "" : " USING (" + usingColumns.getText() + ")")
				+ (next == null ? "" : " " + next.getText());
	}

	public void accept(NodeVisitor v) throws Exception {
		v.visit(this);
		joinTable.accept(v);
		if (condition != null)
			condition.accept(v);
	}
}
