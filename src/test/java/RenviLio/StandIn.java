/*
 * Launches a separate Java process and builds a JDBC URL from the port it prints on its first
 * output line; callers read url and must call close to stop the process.
 */
package RenviLio;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts stubs/QuickBooksOnlineStub.java on a free local port; closing its input stops it.
 */
final class StandIn implements AutoCloseable {
	final Process process;
	final String url;

	StandIn() throws Exception {
		// Port argument 0 lets the process choose a free port; because standard error is merged,
		// an error line would be read as the first line.
		process = new ProcessBuilder("java", "stubs/QuickBooksOnlineStub.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		// The first line must be listening on followed by the port; the URL adds CustomBaseURL and
		// a CompanyId, which tests may remove.
		url = "jdbc:quickbooksonline:CustomBaseURL=http://localhost:" + line.replace("listening on ", "") + ";CompanyId=1234567890";
	}

	@Override
	public void close() throws Exception {
		process.getOutputStream().close();
		// Waits for the process to exit so that it does not outlive the tests.
		process.waitFor();
	}
}
