/*
 * Runs queries through DriverManager against a StandIn that all tests share and that is started
 * once. query opens a connection with extra pairs appended to the StandIn URL, binds string
 * parameters, and turns each row into a map from column name to string, in column order. The tests
 * cover connecting with Properties and listing sys_tables, reading invoices, one row per invoice
 * line, filters, ordering, limits and paging, an empty table, and the messages for bad columns, a
 * missing token and company mismatches.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.*;

class DriverTest {
	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn();
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	static List<Map<String, String>> query(String pairs, String sql, String... values) throws SQLException {
		// pairs starts with a semicolon when not empty, since it is appended straight onto the
		// URL.
		try (Connection c = DriverManager.getConnection(standIn.url + pairs)) {
			PreparedStatement s = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) s.setString(i + 1, values[i]);
			ResultSet rs = s.executeQuery();
			List<Map<String, String>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<>();
				// Metadata column names become the keys, and LinkedHashMap keeps select order,
				// which the toString comparisons below rely on.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
				rows.add(row);
			}
			return rows;
		}
	}

	static String failure(String pairs, String sql) {
		// Only the message of the thrown SQLException is returned.
		return assertThrows(SQLException.class, () -> query(pairs, sql)).getMessage();
	}

	@Test
	void connectsWithPropertiesAndListsTables() throws SQLException {
		Properties info = new Properties();
		info.setProperty("OAuthAccessToken", "token");
		try (Connection c = DriverManager.getConnection(standIn.url, info)) {
			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_tables");
			ResultSetMetaData meta = rs.getMetaData();
			// The metadata must be the package's own class, which shows the driver's connection
			// built the result set.
			assertEquals("cdata.jdbc.quickbooksonline.QuickBooksOnlineResultSetMetaData", meta.getClass().getName());
			assertEquals(List.of("TableName", "TableType", "Description"), List.of(meta.getColumnName(1), meta.getColumnName(2), meta.getColumnName(3)));
			// The first three column names are fixed, but the listing has 21 columns in all and 34
			// tables.
			assertEquals(21, meta.getColumnCount());
			int rows = 0;
			while (rs.next()) rows++;
			assertEquals(34, rows);
		}
		// For InvoiceLineItems the other:entityname column holds Invoice.
		assertEquals("Invoice", query(";OAuthAccessToken=t", "SELECT * FROM sys_tables WHERE TableName = 'InvoiceLineItems'").get(0).get("other:entityname"));
	}

	@Test
	void readsInvoices() throws SQLException {
		List<Map<String, String>> rows = query(";OAuthAccessToken=t", "SELECT * FROM Invoices");
		assertEquals(3, rows.size());
		Map<String, String> first = rows.get(0);
		// The customer reference arrives split into an id column and a _Name column.
		assertEquals(List.of("101", "1001", "1", "Alder Books", "100.00"), List.of(first.get("Id"), first.get("DocNumber"), first.get("CustomerRef"), first.get("CustomerRef_Name"), first.get("TotalAmt")));
		// LineAggregate holds the invoice's lines as one XML string; (?s) lets .* cross line
		// breaks.
		assertTrue(first.get("LineAggregate").matches("(?s)<LineAggregate>.*<ItemRef name=\"Notebook\">1</ItemRef>.*<DetailType>SubTotalLineDetail</DetailType>.*</LineAggregate>"));
	}

	@Test
	void readsOneRowPerLine() throws SQLException {
		List<Map<String, String>> rows = query(";OAuthAccessToken=t", "SELECT * FROM InvoiceLineItems");
		assertEquals(5, rows.size());
		assertEquals("[101, 2, Ink, 4]", List.of(rows.get(1).get("InvoiceId"), rows.get(1).get("LineId"), rows.get(1).get("Line_SalesItemLineDetail_ItemRef_Name"), rows.get(1).get("Line_SalesItemLineDetail_Qty")).toString());
		assertEquals("SubTotalLine 1", rows.get(2).get("Line_Id"));
		// No column comes back with an empty name.
		assertFalse(rows.get(0).containsKey(""));
	}

	@Test
	void filtersLimitsAndPages() throws SQLException {
		assertEquals("[{DocNumber=1002, CustomerRef_Name=Alder Books}]", query(";OAuthAccessToken=t", "SELECT DocNumber, CustomerRef_Name FROM Invoices WHERE DocNumber = ?", "1002").toString());
		assertEquals("[{DocNumber=1002}]", query(";OAuthAccessToken=t", "SELECT DocNumber FROM Invoices ORDER BY TotalAmt DESC LIMIT 1").toString());
		// Select aliases name the columns and can be used in ORDER BY.
		assertEquals("[1002, 1001, 1003]", query(";OAuthAccessToken=t", "SELECT DocNumber AS d, TotalAmt AS t FROM Invoices ORDER BY t DESC").stream().map(r -> r.get("d")).toList().toString());
		// With PageSize=1 all three invoices still arrive, so the reader must fetch the further
		// pages.
		assertEquals(3, query(";OAuthAccessToken=t;PageSize=1", "SELECT Id FROM Invoices").size());
	}

	@Test
	void readsATableWithNoRows() throws SQLException {
		try (Connection c = DriverManager.getConnection(standIn.url + ";OAuthAccessToken=t")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT Id, TotalAmt FROM Estimates WHERE TotalAmt > 1");
			// The metadata is there even when no row matches.
			assertEquals("TotalAmt", rs.getMetaData().getColumnName(2));
			assertFalse(rs.next());
		}
	}

	@Test
	void reportsMistakes() {
		assertEquals("Unknown column 'Nope'.", failure(";OAuthAccessToken=t", "SELECT Nope FROM Invoices"));
		// With no pairs no token is given, and the failure starts with AuthenticationFailed.
		assertTrue(failure("", "SELECT * FROM Invoices").startsWith("AuthenticationFailed"));
		assertTrue(failure(";OAuthAccessToken=t;CompanyId=42", "SELECT * FROM Invoices").contains("company 42"));
		// With only _persist_companyid=7 and no token, the query fails with a message that names
		// both company ids.
		assertEquals("The stored OAuth Access Token matches company id 7, but company id 1234567890 was entered in the connection string.", failure(";_persist_companyid=7", "SELECT * FROM Invoices"));
	}
}
