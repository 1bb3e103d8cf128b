/*
 * Tests ColumnQualifier, which prefixes column references with their table alias, using column
 * lists from a MetaContext. META answers for Customers and Invoices. Plain columns, stars and
 * ORDER BY terms get the alias. An unknown name throws JsonException from visit, while run puts an
 * ambiguity error into the error list instead. Select aliases stay bare in GROUP BY, HAVING and
 * ORDER BY.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ColumnQualifierTest {
	/**
	 * Only the table name picks the column list, and every column is reported as VARCHAR of length
	 * 255.
	 */
	static final MetaContext META = (catalog, schema, table) -> Map.of("Customers", List.of("Id", "Name", "Balance"),
			"Invoices", List.of("Id", "CustomerId", "Name", "TotalAmt")).get(table).stream()
			.map(n -> new ColumnInfo(n, java.sql.Types.VARCHAR, 255)).toArray(ColumnInfo[]::new);

	static SelectQuery qualify(String sql) throws Exception {
		SelectQuery q = (SelectQuery) SqlParser.parse(sql);
		new ColumnQualifier(null, new ArrayList<Exception>()).visit(q, META);
		return q;
	}

	// Customers c INNER JOIN Invoices i ON CustomerId = c.Id
	static SelectQuery join(String sql) throws Exception {
		SelectQuery q = (SelectQuery) SqlParser.parse(sql);
		TableRef invoices = new TableRef("Invoices");
		invoices.setAlias("i");
		// The join is attached by hand, with the left side of the ON condition left unqualified so
		// the qualifier has to resolve it.
		q.getTable().setJoin(new JoinClause("INNER", invoices,
				new BinaryExpression(new ColumnExpression("CustomerId"), "=", new ColumnExpression(new TableRef("c"), "Id")), null, null));
		return q;
	}

	@Test
	void qualifiesEveryColumn() throws Exception {
		assertEquals("SELECT c.Id, c.Name, c.* FROM Customers c WHERE c.Balance > 0 ORDER BY c.Id",
				qualify("SELECT Id, c.Name, * FROM Customers c WHERE Balance > 0 ORDER BY Id").getText());
		assertEquals("Unknown column 'x'.", assertThrows(JsonException.class, () -> qualify("SELECT Id FROM Customers c WHERE x = 1")).getMessage());
		List<Exception> errors = new ArrayList<Exception>();
		// Name exists in both Customers and Invoices, so it cannot be placed in one of them.
		new ColumnQualifier(null, errors).run(join("SELECT Name FROM Customers c"), META);
		assertEquals("Column 'Name' is ambiguous.", errors.get(0).getMessage());
	}

	@Test
	void expandsStarsPerSourceAndLeavesAliasesAlone() throws Exception {
		SelectQuery q = join("SELECT *, TotalAmt FROM Customers c");
		new ColumnQualifier(null, new ArrayList<Exception>()).visit(q, META);
		// The star becomes one star per source, TotalAmt is found only in Invoices, and the bare
		// CustomerId in ON becomes i.CustomerId.
		assertEquals("SELECT c.*, i.*, i.TotalAmt FROM Customers c INNER JOIN Invoices i ON i.CustomerId = c.Id", q.getText());

		q = (SelectQuery) SqlParser.parse("SELECT Name AS n, COUNT(*) AS cnt FROM Customers c ORDER BY n, Id");
		NodeList<Expression> groupBy = new NodeList<Expression>();
		groupBy.add(new ColumnExpression("n"));
		groupBy.add(new ColumnExpression("Balance"));
		q.setGroupBy(groupBy, null);
		q.setHaving(new BinaryExpression(new ColumnExpression("cnt"), ">", new ColumnExpression("Balance")));
		new ColumnQualifier(null, new ArrayList<Exception>()).visit(q, META);
		// n and cnt are select aliases and stay bare, while Balance and Id are table columns and
		// get c.
		assertEquals("SELECT c.Name AS n, COUNT(*) AS cnt FROM Customers c GROUP BY n, c.Balance HAVING cnt > c.Balance ORDER BY n, c.Id", q.getText());
	}
}
