package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SqlParserTest {
	/**
	 * Builds an EvaluationContext over a map of column values; placeholder indexes start at 1, so
	 * the first ? reads params[0].
	 */
	static EvaluationContext row(Map<String, Object> values, Object... params) {
		return new EvaluationContext() {
			public Object getColumnValue(String name) {
				return values.get(name);
			}

			public Object getParameter(int index) {
				return params[index - 1];
			}
		};
	}

	@Test
	void readsBackEveryStatementForm() throws Exception {
		for (String sql : new String[] {
				"SELECT Id, c.Name, c.*, 'it''s' AS q, ?, CONCAT(a, -1) AS x, a || b FROM Customers c WHERE Balance > ? AND (Name LIKE 'A%' OR Id IN (1, ?)) AND NOT x IS NOT NULL ORDER BY Id DESC, Name LIMIT ? OFFSET 5",
				"INSERT INTO Invoices (CustomerRef, LineAggregate) VALUES (?, ?)",
				"INSERT INTO InvoiceLineItems (DocNumber, Amount) SELECT DocNumber, Amt FROM InvoiceLineItems#TEMP t WHERE Amt > ?",
				"EXECUTE DownloadAttachment AttachmentId = ?, DownloadFolder = ?" })
			assertEquals(sql, SqlParser.parse(sql).getText());
		SqlStatement insert = (SqlStatement) SqlParser.parse("INSERT INTO T (a, b) SELECT x, ? FROM S");
		ColumnExpression pair = (ColumnExpression) insert.getTable().getSelectItems().get(1);
		// The second select item pairs column b with the placeholder, numbered 1 because it is the
		// first ?.
		assertEquals("b", pair.getColumnName());
		assertEquals(1, ((PlaceholderExpression) pair.getValue()).getIndex());
		assertEquals("S", insert.getSelect().getFrom().getName());
	}

	@Test
	void evaluatesOnARow() throws Exception {
		SelectQuery q = (SelectQuery) SqlParser.parse("SELECT a || b || ?, CONCAT(a, Id) FROM T"
				+ " WHERE Id > ? AND (b = 'x' OR a IN ('A', 'B')) AND NOT a LIKE '_z%' AND b IS NULL");
		// Id is the string 10.5 and compares as a number with 9 and 10.50, while b is absent and
		// so null.
		EvaluationContext ctx = row(Map.of("a", "A", "Id", "10.5"), "!", 9);
		assertEquals("A!", q.getColumns().get(0).evaluate(ctx).getValue());
		assertEquals("A10.5", q.getColumns().get(1).evaluate(ctx).getValue());
		// The WHERE is true: 10.5 > 9; b = 'x' is unknown, but a is in the list; the one-character
		// A cannot match _z%, so the NOT holds; and b is null.
		assertEquals(true, q.getWhere().evaluate(ctx).getValue());
		// Unknown (null) stays unknown under NOT and AND, and a FALSE side decides
		for (Object[] c : new Object[][] { { "NOT b = 1", null }, { "b = 1 AND a = 'A'", null }, { "b = 1 AND a = 'B'", false },
				{ "b = 1 OR Id >= 10.50", true }, { "Id NOT IN (1, 2)", true }, { "Id < 9", false } })
			assertEquals(c[1], ((SelectQuery) SqlParser.parse("SELECT a FROM T WHERE " + c[0])).getWhere().evaluate(ctx).getValue());
	}

	@Test
	void failsSayingWhere() {
		// Positions count from 1: in SELECT FROM t, FROM starts at character 8. Running out of
		// input is reported as the end of the statement.
		for (String[] c : new String[][] { { "SELECT FROM t", "position 8 near 'FROM': expected an expression" },
				{ "SELECT a FROM t WHERE (a = 1 OR )", "position 33 near ')': expected an expression" },
				{ "INSERT INTO t (a, b) VALUES (1)", "position 22 near 'VALUES'" },
				{ "SELECT a FROM", "the end of the statement: expected a name" } }) {
			JsonException e = assertThrows(JsonException.class, () -> SqlParser.parse(c[0]));
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
	}
}
