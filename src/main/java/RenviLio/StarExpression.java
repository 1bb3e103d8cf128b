package RenviLio;

/**
 * The '*' of a select list, or t.* when it names a table.
 */
class StarExpression extends SelectItem {
	private final TableRef table;

	StarExpression(TableRef table) {
		super("star");
		this.table = table;
	}

	@Override
	public TableRef getTable() {
		return table;
	}

	@Override
	protected String getExpressionText() {
		return table == null ? "*" : table.getAlias() + ".*";
	}

	@Override
	public boolean isConstant() {
		return false;
	}
}
