package RenviLio;

/**
 * INSERT INTO table (columns) VALUES (values), or INSERT INTO table (columns) SELECT ... FROM source.
 * getSelect() holds one ColumnExpression(column, value) per target column, in order: the written
 * value, or the source query's item; its FROM is the source table (null for VALUES). The target
 * table's select items are the same list.
 */
class SqlStatement extends StatementNode {
	private final TableRef table;
	private final SelectQuery select;

	SqlStatement(Node parent, TableRef table, SelectQuery select) {
		super(parent);
		this.table = table;
		this.select = select;
	}

	public TableRef getTable() {
		return table;
	}

	public SelectQuery getSelect() {
		return select;
	}

	@Override
	public String getText() {
		StringBuilder names = new StringBuilder();
		for (SelectItem item : select.getColumns())
			names.append(names.length() > 0 ? ", " : "").append(((ColumnExpression) item).getColumnName());
		String source = select.getFrom() == null ? "VALUES (" + select.getColumns().getText() + ")" : select.getText();
		return "INSERT INTO " + table.getText() + " (" + names + ") " + source;
	}

	@Override
	public void accept(NodeVisitor v) throws Exception {
		v.visit(this);
		table.accept(v);
		select.accept(v);
	}
}
