package RenviLio;

/**
 * An ORDER BY item: expression [COLLATE collation] [ASC|DESC] [NULLS FIRST|LAST].
 */
class OrderItem implements Node {
	private final Expression expression;
	private final String sortOrder;
	private final String nullOrdering;
	private final String collation;

	// sortOrder is ASC, DESC or null; nullOrdering FIRST, LAST or null
	OrderItem(Expression expression, String sortOrder, String nullOrdering, String collation) {
		this.expression = expression;
		this.sortOrder = sortOrder;
		this.nullOrdering = nullOrdering;
		this.collation = collation;
	}

	public Expression getExpression() {
		return expression;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public String getNullOrdering() {
		return nullOrdering;
	}

	public String getCollation() {
		return collation;
	}

	public String getText() {
		return expression.getText() + (collation == null ? "" : " COLLATE " + collation)
				+ (sortOrder == null ? "" : " " + sortOrder) + (nullOrdering == null ? "" : " NULLS " + nullOrdering);
	}

	public void accept(NodeVisitor v) throws Exception {
		v.visit(this);
		expression.accept(v);
	}
}
