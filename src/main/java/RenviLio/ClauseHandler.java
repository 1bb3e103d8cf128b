/*
 * Defines the base for handlers that each build a query node for one kind of clause, plus static
 * helpers shared by those handlers. The factory create chooses the concrete handler from the
 * context's clause type. getQuery builds the node through the subclass's createQuery on its first
 * successful call and returns that same node afterwards. The helpers evaluate a function
 * expression with an evaluator for the context's current statement, wrap a query in a filtered
 * outer query, gather select items out of an expression tree, and generate names from one counter
 * shared by every handler.
 */
package RenviLio;

import java.util.Hashtable;
import java.util.List;

public abstract class ClauseHandler {
	private QueryContext context;
	/**
	 * Holds the result of the first successful build; later calls reuse it even when they pass a
	 * different RequestInfo.
	 */
	private QueryNode cachedQuery;
	// Suffix counter for generated names
	private static int aliasCounter = 1000;

	public ClauseHandler(QueryContext context) {
		this.context = context;
	}

	/**
	 * If createQuery throws or returns null, nothing is kept, so the next call builds again.
	 */
	public QueryNode getQuery(RequestInfo ri) throws Exception {
		if (cachedQuery == null) {
			cachedQuery = buildQuery(ri);
		}

		return cachedQuery;
	}

	private QueryNode buildQuery(RequestInfo ri) throws Exception {
		return createQuery(context, ri);
	}

	abstract protected QueryNode createQuery(QueryContext info, RequestInfo ri)
			throws Exception;

	public boolean isCacheable() {
		return false;
	}

	// Evaluates a function and returns result
	protected static EvalResult evaluate(FunctionExpression f,
			QueryContext info) throws Exception {
		StatementNode stmt = info.getStatement();
		// The evaluator is obtained for the statement the context currently holds, so the same
		// function can be evaluated differently under another statement.
		return info.getEvaluatorFactory().forStatement(stmt).evaluate(f);
	}

	// Force a actual table into a subquery, to wrap up an expression
	static SelectQuery wrapColumn(SelectQuery query, String aliasName,
			Expression expr) {
		// Build a new table
		TableRef tref = new TableRef(query, aliasName);

		// Build the select list
		StarExpression starExpr = new StarExpression(tref.clone());
		// The outer select list holds only the alias-qualified star, so the wrapper returns every
		// column of the wrapped query unchanged.
		NodeList selectList = new NodeList();
		selectList.add(starExpr);

		// The wrapper takes the wrapped query's parent, and expr becomes its only added filter.
		SelectQuery q = new SelectQuery(query.getParent());
		q.setColumns(selectList);
		q.setTable(tref);
		q.addFilter(expr);

		return q;
	}

	protected static void collectColumns(Expression e, List<Object> exclude,
			NodeList<SelectItem> exprList, QueryContext context,
			boolean include) throws Exception {
		// Don't ever bother with placeholders
		if (e instanceof PlaceholderExpression
				|| e instanceof ParameterExpression)
			return;
		// Starts true; the exclusion check and the function evaluation can each clear it.
		boolean myInclude = true;

		// A node that nests with any of the excluded expressions is not taken whole
		if (include && exclude != null) {
			for (Object exc : exclude) {
				// Any nesting result other than NotNested, in either direction, is enough to
				// refuse e as a whole.
				if (QueryContext.getNesting(e, exc) != QueryContext.NestingResult.NotNested) {
					myInclude = false;
					break;
				}
			}
		}

		// Functions are only taken whole when their evaluation allows it
		if (e instanceof FunctionExpression) {
			FunctionExpression f = (FunctionExpression) e;
			EvalResult r = evaluate(f, context);
			if (!r.isIncludable())
				myInclude = false;
		}

		// Nodes not specified as included, and children included
		if (myInclude && e instanceof SelectItem) {
			// A node taken whole ends the descent here; its children are not visited.
			exprList.add((SelectItem) e);
			return;
		}

		// All others, keep looking at children
		if (e instanceof FunctionExpression) {
			FunctionExpression f = (FunctionExpression) e;
			// Children get include set to the negation of myInclude: under a refused node they are
			// checked against the exclusions again, while under an accepted node that is not a
			// SelectItem the exclusion check is skipped for them, and only function evaluation can
			// still refuse them.
			for (Expression e2 : f.getArguments())
				collectColumns(e2, exclude, exprList, context, !myInclude);
		} else if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			collectColumns(b.getLeft(), exclude, exprList, context, !myInclude);
			collectColumns(b.getRight(), exclude, exprList, context, !myInclude);
		} else if (e instanceof LogicalExpression) {
			LogicalExpression b = (LogicalExpression) e;
			collectColumns(b.getLeft(), exclude, exprList, context, !myInclude);
			collectColumns(b.getRight(), exclude, exprList, context, !myInclude);
		} else if (e instanceof UnaryExpression) {
			UnaryExpression u = (UnaryExpression) e;
			collectColumns(u.getOperand(), exclude, exprList, context, !myInclude);
		} else if (e instanceof ExpressionArray) {
			ExpressionArray b = (ExpressionArray) e;
			for (Expression e2 : b.getItems())
				collectColumns(e2, exclude, exprList, context, !myInclude);
		}
	}

	/**
	 * Any clause type without its own case falls back to DefaultHandler.
	 */
	public static ClauseHandler create(QueryContext context) {
		switch (context.getClauseType()) {
		case NoTableSelectListItem:
			return new NoTableSelectListHandler(context);
		case Where:
			return new WhereHandler(context);
		case Join:
			return new JoinHandler(context);
		case Grouping:
			return new GroupingHandler(context);
		case Having:
			return new HavingHandler(context);
		case OrderBy:
			return new OrderByHandler(context);
		case Offset:
			return new OffsetHandler(context);
		case Limit:
			return new LimitHandler(context);
		case SubSelect:
			return new SubSelectHandler(context);
		case Union:
			return new UnionHandler(context);
		case SelectListItem:
			return new SelectListItemHandler(context);
		case Full:
			return new FullJoinHandler(context);
		default:
			return new DefaultHandler(context);
		}
	}

	/**
	 * The counter is static and starts at 1000, so uniqueName("t") gives "t1000" and the next call
	 * "t1001", across all handlers.
	 */
	public static String uniqueName(String s) {
		return s + aliasCounter++;
	}

	/**
	 * An inner class, so each cache instance belongs to an enclosing handler instance.
	 */
	public class ExpressionCache {

		// Select items stored per expression

		private Hashtable<Expression, NodeList<SelectItem>> cache = new Hashtable<Expression, NodeList<SelectItem>>();

		public void store(Expression where, NodeList<SelectItem> list) {
			// Hashtable throws NullPointerException for a null key or list.
			cache.put(where, list);
		}

		public NodeList<SelectItem> lookup(SelectItem where) {
			// Returns null when no list was stored for this item.
			if (cache.containsKey(where))
				return cache.get(where);
			return null;
		}
	}
}
