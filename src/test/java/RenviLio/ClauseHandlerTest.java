/*
 * Tests ClauseHandler. Its create factory must pick one handler class per QueryContext.Clause, in
 * enum order. A Where handler must build its wrapping query once and return the same node after
 * that. The context's function check marks only UPPER as something to compute locally. That drives
 * the column-collection tests: UPPER calls and excluded nodes are opened into their parts, and
 * everything else is kept whole for the inner query.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClauseHandlerTest {
	// UPPER must be computed locally; other functions may be taken whole
	static QueryContext context(StatementNode stmt, QueryContext.Clause clause, Expression e) {
		// The evaluator ignores its first argument; for UPPER the result holds false, and for any
		// other function true.
		return new QueryContext(stmt, clause, e, s -> f -> new EvalResult(!f.getName().equals("UPPER")));
	}

	static SelectItem item(String sql) throws Exception {
		return ((SelectQuery) SqlParser.parse("SELECT " + sql + " FROM T")).getColumns().get(0);
	}

	@Test
	void createsTheHandlerOfEachClauseAndBuildsOnce() throws Exception {
		List<Class<?>> expected = List.of(NoTableSelectListHandler.class, WhereHandler.class, JoinHandler.class, GroupingHandler.class,
				HavingHandler.class, OrderByHandler.class, OffsetHandler.class, LimitHandler.class, SubSelectHandler.class,
				UnionHandler.class, SelectListItemHandler.class, FullJoinHandler.class, DefaultHandler.class);
		// The expected list is read by ordinal, so a new or reordered Clause constant needs a
		// matching entry at the same position.
		for (QueryContext.Clause c : QueryContext.Clause.values())
			assertEquals(expected.get(c.ordinal()), ClauseHandler.create(context(null, c, null)).getClass());

		SelectQuery stmt = (SelectQuery) SqlParser.parse("SELECT Id FROM Customers c WHERE UPPER(Name) = 'A'");
		ClauseHandler where = ClauseHandler.create(context(stmt, QueryContext.Clause.Where, stmt.getWhere()));
		QueryNode q = where.getQuery(new RequestInfo());
		// A second getQuery, even with a null request, returns the node built the first time.
		assertSame(q, where.getQuery(null));
		// The inner select lists Id and Name, the columns the outer WHERE needs, and the same
		// generated alias, where followed by digits, must name both the subquery and the star.
		assertTrue(q.getText().matches("SELECT (where\\d+)\\.\\* FROM \\(SELECT Id, Name FROM Customers c\\) \\1 WHERE UPPER\\(Name\\) = 'A'"), q.getText());
	}

	@Test
	void collectsWhatCanBeTakenWhole() throws Exception {
		QueryContext ctx = context(null, null, null);
		NodeList<SelectItem> columns = new NodeList<SelectItem>();
		ClauseHandler.collectColumns(item("UPPER(CONCAT(a, ?))"), null, columns, ctx, true);
		ClauseHandler.collectColumns(item("UPPER(b)"), null, columns, ctx, true);
		// UPPER is opened and its argument kept: CONCAT(a, ?) goes in whole, then b.
		assertEquals("CONCAT(a, ?), b", columns.getText());
		// An excluded node, and every node holding one, is taken apart instead of whole
		columns.clear();
		FunctionExpression concat = (FunctionExpression) item("CONCAT(a, b || c, LOWER(d))");
		ClauseHandler.collectColumns(concat, List.of(concat.getArguments().get(1)), columns, ctx, true);
		// The excluded argument b || c splits into b and c, while a and LOWER(d) stay whole;
		// CONCAT holds the excluded node, so it is opened too.
		assertEquals("a, b, c, LOWER(d)", columns.getText());

		SelectQuery q = (SelectQuery) SqlParser.parse("SELECT a FROM T");
		// wrapColumn nests the query under the given alias and applies the condition outside it.
		assertEquals("SELECT w.* FROM (SELECT a FROM T) w WHERE a > 1",
				ClauseHandler.wrapColumn(q, "w", new BinaryExpression(new ColumnExpression("a"), ">", new Literal(LiteralType.NUMBER, "1"))).getText());
	}
}
