package RenviLio;

import java.util.Collections;
import java.util.List;

/**
 * A column, optionally qualified with a table (t.col). Built with a value expression it is the
 * column=value pair of an INSERT: it names the target column, and prints and evaluates as its value.
 */
class ColumnExpression extends SelectItem {
	private final TableRef table;
	private final String columnName;
	private Expression value;

	ColumnExpression(String columnName) {
		this(null, columnName);
	}

	ColumnExpression(TableRef table, String columnName) {
		super("column");
		this.table = table;
		this.columnName = columnName;
	}

	ColumnExpression(TableRef table, String columnName, String alias) {
		this(table, columnName);
		setAlias(alias);
	}

	ColumnExpression(String columnName, Expression value) {
		this(null, columnName);
		this.value = value;
	}

	// The name the item gives its column: the alias, else the column's own name
	@Override
	public String getAlias() {
		return hasAlias() ? super.getAlias() : columnName;
	}

	@Override
	public TableRef getTable() {
		return table;
	}

	public String getColumnName() {
		return columnName;
	}

	// The value of an INSERT pair, null for a plain column
	public Expression getValue() {
		return value;
	}

	@Override
	protected String getExpressionText() {
		if (value != null)
			return value.getText();
		return table == null ? columnName : table.getAlias() + "." + columnName;
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		return value != null ? value.evaluate(ctx) : new EvaluationResult(ctx.getColumnValue(columnName));
	}

	@Override
	public boolean isConstant() {
		return value != null && value.isConstant();
	}

	@Override
	public List<Expression> getChildren() {
		return value == null ? Collections.emptyList() : Collections.singletonList(value);
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		if (value == oldChild)
			value = newChild;
	}
}
