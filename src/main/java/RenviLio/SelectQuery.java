/*
 * Holds the clauses of one SELECT as nodes, each null (or an empty list) when absent. The setters
 * fill it: the parser from written SQL, and SelectListItemHandler when it builds a new query from
 * another's parent and table. getText rebuilds the SQL from the clauses in clause order, and
 * accept walks the same nodes with a NodeVisitor.
 */
package RenviLio;

/**
 * SELECT columns FROM table [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT] [OFFSET]. The table is
 * null for a select without FROM.
 */
class SelectQuery extends QueryNode {
	private NodeList<SelectItem> columns = new NodeList<SelectItem>();
	private TableRef table;
	private Condition where;
	private NodeList<Expression> groupBy;
	private String groupByOptions;
	private Condition having;
	private NodeList<OrderItem> orderBy;
	private Expression limit;
	private Expression offset;
	// Set by the parser: the user wrote this query, so its columns must exist
	boolean written;

	SelectQuery(Node parent) {
		super(parent);
	}

	public NodeList<SelectItem> getColumns() {
		return columns;
	}

	public void setColumns(NodeList<SelectItem> columns) {
		this.columns = columns;
	}

	public TableRef getTable() {
		return table;
	}

	/**
	 * Returns the same field as getTable; both names read the one FROM table.
	 */
	public TableRef getFrom() {
		return table;
	}

	public void setTable(TableRef table) {
		this.table = table;
	}

	public Condition getWhere() {
		return where;
	}

	public void setWhere(Condition where) {
		this.where = where;
	}

	// ANDs the condition to the WHERE clause
	public void addFilter(Expression condition) {
		where = where == null ? (Condition) condition : new LogicalExpression(where, "AND", condition);
	}

	public NodeList<Expression> getGroupBy() {
		return groupBy;
	}

	// The options are the text written after the grouping items, e.g. WITH ROLLUP
	public String getGroupByOptions() {
		return groupByOptions;
	}

	public void setGroupBy(NodeList<Expression> groupBy, String groupByOptions) {
		this.groupBy = groupBy;
		this.groupByOptions = groupByOptions;
	}

	public Condition getHaving() {
		return having;
	}

	public void setHaving(Condition having) {
		this.having = having;
	}

	public NodeList<OrderItem> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(NodeList<OrderItem> orderBy) {
		this.orderBy = orderBy;
	}

	public Expression getLimit() {
		return limit;
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	public Expression getOffset() {
		return offset;
	}

	public void setOffset(Expression offset) {
		this.offset = offset;
	}

	/**
	 * True only when the parser set written; queries built in code, such as the handlers' source
	 * queries, leave it false.
	 */
	public boolean requiresColumnCheck() {
		return written;
	}

	@Override
	public String getText() {
		// Each clause is appended only when set, so a query with just columns and a table gives
		// SELECT with its columns FROM the table and nothing more.
		StringBuilder sb = new StringBuilder("SELECT ").append(columns.getText());
		if (table != null)
			sb.append(" FROM ").append(table.getText());
		if (where != null)
			sb.append(" WHERE ").append(where.getText());
		// An empty grouping list counts as absent, like null, so GROUP BY never stands without
		// items, and the options are written only after the items.
		if (groupBy != null && groupBy.size() > 0)
			sb.append(" GROUP BY ").append(groupBy.getText()).append(groupByOptions == null ? "" : " " + groupByOptions);
		if (having != null)
			sb.append(" HAVING ").append(having.getText());
		if (orderBy != null && orderBy.size() > 0)
			sb.append(" ORDER BY ").append(orderBy.getText());
		if (limit != null)
			sb.append(" LIMIT ").append(limit.getText());
		if (offset != null)
			sb.append(" OFFSET ").append(offset.getText());
		return sb.toString();
	}

	@Override
	public void accept(NodeVisitor v) throws Exception {
		// Visits this node first, then the columns, then table, where, having, limit and offset
		// (nulls skipped), then groupBy and orderBy; this order differs from the text order of
		// getText.
		v.visit(this);
		columns.accept(v);
		for (Node n : new Node[] { table, where, having, limit, offset })
			if (n != null)
				n.accept(v);
		if (groupBy != null)
			groupBy.accept(v);
		if (orderBy != null)
			orderBy.accept(v);
	}
}
