/*
 * Flattens chains of concatenation in a parsed query into single CONCAT calls. visit walks a
 * union's sides, then each clause of a select query, handing every expression to TreeRewriter with
 * this visitor as the replacer. Its shouldReplace picks concatenation nodes and replace builds the
 * new node. replace gathers operands with addOperands, which recurses through concatenation nodes
 * and sends any other operand back through the rewriter.
 */
package RenviLio;

import java.util.List;

/**
 * Rewrites every nested concatenation of a query (a || b || 'x', CONCAT(a, CONCAT(b, c))) into one
 * CONCAT call holding every operand in order, keeping the item's alias. A union's sides are
 * rewritten each.
 */
final class ConcatFlattener extends QueryVisitor implements ReplacementVisitor {
	ConcatFlattener(QueryVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(StatementNode stmt, MetaContext meta) throws Exception {
		if (stmt instanceof UnionStatement) {
			visit(((UnionStatement) stmt).getLeft(), meta);
			visit(((UnionStatement) stmt).getRight(), meta);
		}
		if (!(stmt instanceof SelectQuery))
			return;
		SelectQuery q = (SelectQuery) stmt;
		NodeList<SelectItem> cols = q.getColumns();
		for (int i = 0; i < cols.size(); i++)
			cols.set(i, (SelectItem) TreeRewriter.rewrite(cols.get(i), null, this));
		q.setWhere((Condition) TreeRewriter.rewrite(q.getWhere(), null, this));
		q.setHaving((Condition) TreeRewriter.rewrite(q.getHaving(), null, this));
		NodeList<Expression> groupBy = q.getGroupBy();
		for (int i = 0; groupBy != null && i < groupBy.size(); i++)
			groupBy.set(i, TreeRewriter.rewrite(groupBy.get(i), null, this));
		NodeList<OrderItem> orderBy = q.getOrderBy();
		for (int i = 0; orderBy != null && i < orderBy.size(); i++) {
			OrderItem item = orderBy.get(i);
			Expression e = TreeRewriter.rewrite(item.getExpression(), null, this);
			// An OrderItem is rebuilt only when the rewrite returned a different node, and it
			// keeps its sort order, null ordering and collation.
			if (e != item.getExpression())
				orderBy.set(i, new OrderItem(e, item.getSortOrder(), item.getNullOrdering(), item.getCollation()));
		}
	}

	public boolean shouldReplace(Expression expr, Expression parent) {
		return isConcat(expr);
	}

	public Expression replace(Expression expr, Expression parent) {
		NodeList<Expression> operands = new NodeList<Expression>();
		addOperands(expr, operands);
		FunctionExpression concat = new FunctionExpression("CONCAT", operands);
		concat.setAlias(((SelectItem) expr).getAlias());
		return concat;
	}

	// The operands in order; a concatenation deeper inside an operand is flattened on its own
	private void addOperands(Expression e, NodeList<Expression> operands) {
		if (!isConcat(e)) {
			operands.add(TreeRewriter.rewrite(e, null, this));
			return;
		}
		// Children come in order, so (a || b) || 'x' yields a, b, 'x' and becomes CONCAT(a, b,
		// 'x'). A non-concatenation operand such as UPPER(c || d) is rewritten itself, giving
		// CONCAT(c, d) inside it.
		for (Expression child : e.getChildren())
			addOperands(child, operands);
	}

	private static boolean isConcat(Expression e) {
		// '||' must match exactly, while the CONCAT name is compared ignoring case.
		return e instanceof BinaryExpression && ((BinaryExpression) e).getOperator().equals("||")
				|| e instanceof FunctionExpression && StringUtils.equalsIgnoreCase(((FunctionExpression) e).getName(), "CONCAT");
	}
}
