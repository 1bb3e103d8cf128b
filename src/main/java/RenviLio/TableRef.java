package RenviLio;

/**
 * A table of a statement: a named table [catalog.][schema.]name, a nested table expression
 * (nestedTable, e.g. a parenthesized join), or a derived table (a select query), each with an
 * optional alias and the join chain hanging off it. An INSERT's target carries the statement's
 * column=value items as its select items.
 */
class TableRef implements Node {
	private final String catalog;
	private final String schema;
	private final String tableName;
	private String alias;
	private JoinClause join;
	private final TableRef nestedTable;
	private final SelectQuery query;
	private final NodeList<SelectItem> selectItems;
	private final String hint;
	private final Node parent;

	TableRef(String catalog, String schema, String tableName, String alias, JoinClause join, TableRef nestedTable,
			SelectQuery query, NodeList<SelectItem> selectItems, String hint, Node parent) {
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
		this.alias = alias;
		this.join = join;
		this.nestedTable = nestedTable;
		this.query = query;
		this.selectItems = selectItems;
		this.hint = hint;
		this.parent = parent;
	}

	TableRef(String tableName) {
		this(null, null, tableName, null, null, null, null, null, null, null);
	}

	// A derived table: (query) alias
	TableRef(SelectQuery query, String alias) {
		this(null, null, null, alias, null, null, query, null, null, null);
	}

	@Override
	public TableRef clone() {
		return new TableRef(catalog, schema, tableName, alias, join, nestedTable, query, selectItems, hint, parent);
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTableName() {
		return tableName;
	}

	public String getName() {
		return tableName;
	}

	// The name the table is known by in its statement: the alias, else the table name
	public String getAlias() {
		return alias != null ? alias : tableName;
	}

	void setAlias(String alias) {
		this.alias = alias;
	}

	public JoinClause getJoin() {
		return join;
	}

	void setJoin(JoinClause join) {
		this.join = join;
	}

	public TableRef getNestedTable() {
		return nestedTable;
	}

	public SelectQuery getSelectQuery() {
		return query;
	}

	public NodeList<SelectItem> getSelectItems() {
		return selectItems;
	}

	public boolean isSubquery() {
		return nestedTable != null;
	}

	public boolean hasSelectList() {
		return query != null;
	}

	public boolean isTable() {
		return nestedTable == null && query == null;
	}

	// The table without its join chain
	String getSourceText() {
		String text;
		if (query != null)
			text = "(" + query.getText() + ")";
		else if (nestedTable != null)
			text = "(" + nestedTable.getText() + ")";
		else
			text = (catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema + ".") + tableName;
		return text + (alias == null ? "" : " " + alias) + (hint == null ? "" : " WITH (" + hint + ")");
	}

	public String getText() {
		return join == null ? getSourceText() : getSourceText() + " " + join.getText();
	}

	public void accept(NodeVisitor v) throws Exception {
		v.visit(this);
		if (nestedTable != null)
			nestedTable.accept(v);
		if (query != null)
			query.accept(v);
		if (join != null)
			join.accept(v);
	}
}
