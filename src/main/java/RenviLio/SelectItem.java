package RenviLio;

/**
 * An expression that may stand in a select list, with its optional alias.
 */
abstract class SelectItem extends AbstractNode {
	private String alias;

	protected SelectItem(String name) {
		super(name, null);
	}

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		return alias != null;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	// The table the item names (t.col, t.*), null when none
	public TableRef getTable() {
		return null;
	}

	@Override
	public String getText() {
		return alias == null ? getExpressionText() : getExpressionText() + " AS " + alias;
	}

	// The SQL of the item without its alias
	protected abstract String getExpressionText();
}
