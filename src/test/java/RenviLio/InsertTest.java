package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.*;
import java.util.regex.*;
import org.junit.jupiter.api.*;

class InsertTest {
	/**
	 * LINE stages one invoice line in the temporary table; BATCH moves all staged rows into
	 * InvoiceLineItems in one statement, so rows staged by LINE are sent only when BATCH runs.
	 */
	static final String LINE = "INSERT INTO InvoiceLineItems#TEMP (DocNumber, CustomerRef, Line_Amount, Line_DetailType) VALUES (?, ?, ?, 'SalesItemLineDetail')";
	static final String BATCH = "INSERT INTO InvoiceLineItems (DocNumber, CustomerRef, Line_Amount, Line_DetailType) SELECT DocNumber, CustomerRef, Line_Amount, Line_DetailType FROM InvoiceLineItems#TEMP";
	static final String PAY = "INSERT INTO SalesReceipts (CustomerRef, TotalAmt, AutoInvoice) VALUES (?, ?, 'true')";
	static StandIn standIn;
	static int count;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn();
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	static Connection connect(String url) throws SQLException {
		return DriverManager.getConnection(url + ";OAuthAccessToken=t");
	}

	/** Runs the statement with the values: a SELECT's rows, an INSERT's generated keys (its count in count). */
	static List<Map<String, String>> run(Connection c, String sql, Object... values) throws SQLException {
		PreparedStatement s = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) s.setObject(i + 1, values[i]);
		// Only text starting with SELECT goes to executeQuery; anything else, INSERT ... SELECT
		// included, goes through executeUpdate and returns its generated keys, so batch results
		// are read as keys.
		ResultSet rs = sql.startsWith("SELECT") ? s.executeQuery() : null;
		if (rs == null) {
			count = s.executeUpdate();
			rs = s.getGeneratedKeys();
		}
		List<Map<String, String>> rows = new ArrayList<>();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<>();
			// A LinkedHashMap keeps the column order, so the toString output compared in the
			// assertions is stable.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
			rows.add(row);
		}
		return rows;
	}

	static String column(List<Map<String, String>> rows, String name) {
		// Joins the named column across all rows into a list string such as [B-1, B-1, B-2], so
		// several columns can be compared in one assertion by joining their strings.
		return rows.stream().map(row -> row.get(name)).toList().toString();
	}

	static String failure(Connection c, String sql, Object... values) {
		return assertThrows(SQLException.class, () -> run(c, sql, values)).getMessage();
	}

	/** The Amount and TxnId of each payment line. */
	static String payments(Connection c, Object... values) throws SQLException {
		// Reads the LineAggregate of the first key row from a PAY insert and pairs each Amount
		// with the next TxnId after it; (?s) lets the lazy gap cross line breaks. For example,
		// paying 150 against open invoices 101 (100 due) and 102 (50 due) gives [100@101, 50@102].
		Matcher m = Pattern.compile("(?s)<Amount>(.*?)</Amount>.*?<TxnId>(.*?)</TxnId>").matcher(run(c, PAY, values).get(0).get("LineAggregate"));
		List<String> lines = new ArrayList<>();
		while (m.find()) lines.add(m.group(1) + "@" + m.group(2));
		return lines.toString();
	}

	@Test
	void insertsOneRecord() throws SQLException {
		try (Connection c = connect(standIn.url)) {
			String lines = "<Line><Amount>30</Amount><Description>Ink &amp; pen</Description><DetailType>SalesItemLineDetail</DetailType><SalesItemLineDetail><ItemRef>2</ItemRef><Qty>3</Qty></SalesItemLineDetail></Line>";
			String id = run(c, "INSERT INTO Invoices (CustomerRef, LineAggregate) VALUES (?, ?)", "1", lines).get(0).get("Id");
			assertEquals(1, count);
			assertEquals("[{InvoiceId=" + id + ", Line_Amount=30, Line_SalesItemLineDetail_ItemRef_Name=Ink}]", run(c, "SELECT InvoiceId, Line_Amount, Line_SalesItemLineDetail_ItemRef_Name FROM InvoiceLineItems WHERE InvoiceId = ?", id).toString());
			// The stored aggregate keeps the escaped ampersand, so the line XML is stored as XML
			// rather than as plain text.
			assertTrue(run(c, "SELECT LineAggregate FROM Invoices WHERE Id = ?", id).get(0).get("LineAggregate").contains("<Description>Ink &amp; pen</Description>"));
		}
	}

	@Test
	void insertsTemporaryRowsInOneBatch() throws SQLException {
		try (Connection c = connect(standIn.url)) {
			run(c, LINE, "B-1", "1", 20);
			run(c, LINE, "B-1", "1", 10);
			run(c, LINE, "B-2", "1", 40);
			// Each staged row reports a count of 1, and the three rows are sent together only when
			// BATCH runs below.
			assertEquals(1, count);
			List<Map<String, String>> keys = run(c, BATCH);
			assertEquals(3, count);
			// The rows sharing DocNumber B-1 form one invoice with BatchNumber 1 and B-2 forms a
			// second, so the batch returns one key row per staged row but numbers them by invoice.
			assertEquals("[B-1, B-1, B-2][1, 1, 2][true, true, true]", column(keys, "DocNumber") + column(keys, "BatchNumber") + column(keys, "Success"));
			// The first key's InvoiceId identifies the B-1 invoice, which holds both of its staged
			// amounts in the order they were staged.
			assertEquals("[20, 10]", column(run(c, "SELECT Line_Amount FROM InvoiceLineItems WHERE InvoiceId = ?", keys.get(0).get("InvoiceId")), "Line_Amount"));
		}
	}

	@Test
	void refusedBatchItemComesBackWithItsError() throws SQLException {
		try (Connection c = connect(standIn.url)) {
			run(c, LINE, "R-1", "99", 5);
			run(c, LINE, "R-2", "1", 5);
			List<Map<String, String>> keys = run(c, BATCH);
			// count covers only accepted rows, one of two here, while the refused row still gets a
			// key row with Success false and its error message.
			assertEquals(1, count);
			assertEquals("[false, true][Invalid Reference Id, null][1, 2]", column(keys, "Success") + column(keys, "ErrorMessage") + column(keys, "BatchNumber"));
		}
	}

	@Test
	void paysOpenInvoicesAutomatically() throws SQLException {
		try (Connection c = connect(standIn.url)) {
			// Paying 150 for customer 1 settles the first open invoice with 100 and puts the
			// remaining 50 against the next; paying 90 stays within the first.
			assertEquals("[100@101, 50@102]", payments(c, "1", 150));
			assertEquals("[90@101]", payments(c, "1", 90));
			// in a batch the payment lines stay with their own row
			run(c, "INSERT INTO SalesReceipts#TEMP (CustomerRef, TotalAmt, AutoInvoice) VALUES (?, ?, ?)", "1", 90, "true");
			run(c, "INSERT INTO SalesReceipts#TEMP (CustomerRef, TotalAmt, AutoInvoice) VALUES (?, ?, ?)", "1", 20, "false");
			// The second staged row has AutoInvoice false, so its key row carries no
			// LineAggregate.
			assertNull(run(c, "INSERT INTO SalesReceipts (CustomerRef, TotalAmt, AutoInvoice) SELECT CustomerRef, TotalAmt, AutoInvoice FROM SalesReceipts#TEMP").get(1).get("LineAggregate"));
			assertEquals("A customer reference number is needed for automatic payments.", failure(c, PAY, null, 150));
			assertEquals("Invalid amount `0.0` supplied for automatic payments.", failure(c, PAY, "1", 0));
			assertEquals("No invoices with outstanding balance were found for customer 2.", failure(c, PAY, "2", 10));
		}
		// With CompanyId removed from the URL, the payment fails with the message below.
		try (Connection c = connect(standIn.url.replace(";CompanyId=1234567890", ""))) {
			assertEquals("The CompanyID must be specified in order to communicate with QuickBooks Online.", failure(c, PAY, "1", 150));
		}
	}

	@Test
	void groupsRowsAndChoosesAddOrUpdate() throws SQLException {
		try (Connection c = connect(standIn.url)) {
			// rows naming an invoice's Id add their lines to it; the results are the new lines
			String add = "INSERT INTO InvoiceLineItems#TEMP (InvoiceId, Line_Amount, Line_DetailType, Line_Description) VALUES (?, ?, 'SalesItemLineDetail', ?)";
			run(c, add, "102", 5, "Pen");
			run(c, add, "102", 7, "Clip");
			List<Map<String, String>> keys = run(c, "INSERT INTO InvoiceLineItems (InvoiceId, Line_Amount, Line_DetailType, Line_Description) SELECT InvoiceId, Line_Amount, Line_DetailType, Line_Description FROM InvoiceLineItems#TEMP");
			// Both lines join invoice 102 in batch 1 and get LineIds 2 and 3, after its existing
			// line.
			assertEquals("[Pen, Clip][1, 1][2, 3]", column(keys, "Line_Description") + column(keys, "BatchNumber") + column(keys, "LineId"));
			// The existing line's 120.00 comes first, followed by the two added amounts.
			assertEquals("[120.00, 5, 7]", column(run(c, "SELECT Line_Amount FROM InvoiceLineItems WHERE InvoiceId = '102'"), "Line_Amount"));
			// a LineAggregate naming a temporary table takes its rows as lines
			String id = run(c, "INSERT INTO Invoices (CustomerRef, LineAggregate) VALUES ('1', 'InvoiceLineItems#TEMP')").get(0).get("Id");
			assertEquals("[Pen, Clip]", column(run(c, "SELECT Line_Description FROM InvoiceLineItems WHERE InvoiceId = ?", id), "Line_Description"));
			// a batch request takes at most 30 items: 31 go in two, numbered on
			for (int i = 0; i < 31; i++) run(c, "INSERT INTO Invoices#TEMP (CustomerRef, DocNumber) VALUES ('1', ?)", "N-" + i);
			keys = run(c, "INSERT INTO Invoices (CustomerRef, DocNumber) SELECT CustomerRef, DocNumber FROM Invoices#TEMP");
			assertEquals(31, count);
			// Each row has its own DocNumber and so is its own invoice, which makes the 31st row
			// batch number 31: the numbering runs on from the first request into the second.
			assertEquals("N-30 31", keys.get(30).get("DocNumber") + " " + keys.get(30).get("BatchNumber"));
		}
	}
}
