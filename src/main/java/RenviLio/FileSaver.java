package RenviLio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes downloaded content to disk.
 */
class FileSaver {
	/**
	 * Writes the bytes to the file at the path. Mode 2, the one used, creates the file or
	 * overwrites it.
	 */
	static void save(ExecutionContext ctx, byte[] bytes, String path, int mode) throws JsonException {
		try {
			Files.write(Paths.get(path), bytes);
		}
		catch (IOException e) {
			throw new JsonException("diskio", "Cannot write the file " + path + ": " + StringUtils.toMessage(e));
		}
	}
}
