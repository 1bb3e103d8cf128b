/*
 * Tests the DownloadAttachment procedure through the JDBC driver against a StandIn that is started
 * once before all tests and closed after them. Each call binds an AttachmentId and a destination:
 * a folder, an output stream, or neither. With no destination the content comes back as Base64 in
 * the single result row; with a folder or a stream that column is null. Unknown and empty ids must
 * fail with fixed messages and write nothing.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.*;
import java.sql.*;
import java.util.Base64;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class AttachmentDownloaderTest {
	static final String RECEIPT = "Paid in full on 2024-03-15.\nThank you!\n";
	static StandIn standIn;
	@TempDir
	Path folder;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn();
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	/** Runs the download with the values bound; gives FileName and Base64EncodedData. */
	static String[] download(String sql, Object... values) throws SQLException {
		// Each call opens its own connection, with an access token appended to the StandIn URL,
		// and try-with-resources closes it.
		try (Connection c = DriverManager.getConnection(standIn.url + ";OAuthAccessToken=t")) {
			PreparedStatement s = c.prepareStatement(sql);
			// JDBC parameters are 1-based, hence i + 1; setObject lets a path string and an
			// OutputStream go through the same helper.
			for (int i = 0; i < values.length; i++) s.setObject(i + 1, values[i]);
			ResultSet rs = s.executeQuery();
			// The procedure must return exactly one row, checked before and after reading it.
			assertTrue(rs.next());
			String[] row = {rs.getString("FileName"), rs.getString("Base64EncodedData")};
			assertFalse(rs.next());
			return row;
		}
	}

	@Test
	void savesToFolder() throws Exception {
		assertArrayEquals(new String[] {"receipt.txt", null}, download("EXECUTE DownloadAttachment AttachmentId = ?, DownloadFolder = ?", "201", folder.toString()));
		assertEquals(RECEIPT, Files.readString(folder.resolve("receipt.txt")));
		// a name with a parent folder in it is saved in the folder all the same
		Path inner = Files.createDirectory(folder.resolve("inner"));
		// FileName is reported just as it was given, while the file itself is written as note.txt
		// inside inner.
		assertEquals("../note.txt", download("EXECUTE DownloadAttachment AttachmentId = ?, DownloadFolder = ?", "203", inner.toString())[0]);
		assertEquals("Note.\n", Files.readString(inner.resolve("note.txt")));
	}

	@Test
	void writesToStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertArrayEquals(new String[] {"receipt.txt", null}, download("EXECUTE DownloadAttachment AttachmentId = ?, FileStream = ?", "201", out));
		assertEquals(RECEIPT, out.toString());
	}

	@Test
	void returnsBase64() throws Exception {
		String[] row = download("EXECUTE DownloadAttachment AttachmentId = ?", "202");
		assertEquals("logo.png", row[0]);
		byte[] png = Base64.getDecoder().decode(row[1]);
		// The decoded image is 73 bytes; bytes 1 to 3 of a PNG file spell PNG, after the first
		// signature byte.
		assertEquals(73, png.length);
		assertEquals("PNG", new String(png, 1, 3));
	}

	@Test
	void refusesUnknownAndEmptyIds() {
		String sql = "EXECUTE DownloadAttachment AttachmentId = ?, DownloadFolder = ?";
		assertEquals("No attachment file was found for the AttachmentId '999'.", assertThrows(SQLException.class, () -> download(sql, "999", folder.toString())).getMessage());
		assertEquals("No AttachmentId was given.", assertThrows(SQLException.class, () -> download(sql, "", folder.toString())).getMessage());
		// Both refusals happen before any file is created in the folder.
		assertEquals(0, folder.toFile().list().length);
	}
}
