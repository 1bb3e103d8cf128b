package RenviLio;

import java.io.File;

/**
 * Contains constants for the system
 * 
 * This class defines a set of useful constants for the system
 */
public class SystemConstants {
	/**
	 * A zero length, empty byte array
	 */
	public final static byte[] EMPTY_BYTES = new byte[0];

	/**
	 * A zero length, empty character array
	 */
	public final static char[] EMPTY_CHARS = new char[0];


	/**
	 * The byte representation of the carriage return character
	 */
	public final static byte[] CR_BYTES = new byte[] { 13 };

	/**
	 * The byte representation of the linefeed character
	 */
	public final static byte[] LF_BYTES = new byte[] { 10 };

	/**
	 * The byte representation of the space character
	 */
	public final static byte[] SPACE_BYTES = new byte[] { 32 };

	/**
	 * The byte representation of the tab character
	 */
	public final static byte[] TAB_BYTES = new byte[] { 9 };

	/**
	 * The byte representation of the carriage return and linefeed characters
	 */
	public final static byte[] CRLF_BYTES = new byte[] { 13, 10 };

	/**
	 * The byte representation of two carriage return and linefeed pairs
	 */
	public final static byte[] DOUBLE_CRLF_BYTES = new byte[] { 13, 10, 13, 10 };

	/**
	 * A string representing the file separator character on the system
	 */
	public final static String FILE_SEPARATOR = File.separator;

	/**
	 * A string representing the line separator characters on the system
	 */
	public final static String LINE_SEPARATOR = getLineSeparator();

	/**
	 * The byte representation of the line separator as a byte array
	 */
	public final static byte[] LINE_SEPARATOR_BYTES = ByteUtil
			.toBytes(LINE_SEPARATOR);

	/**
	 * A string representing the JDK version the program runs on.
	 */
	public final static String JDK_VERSION = getJdkVersion();

	/**
	 * Used during static initialization. LINE_SEPARATOR must stay declared before
	 * LINE_SEPARATOR_BYTES, which reads it.
	 */
	public static String getLineSeparator() {
		// Falls back to CRLF when the property is missing.
		return System.getProperty("line.separator", "\r\n");
	}

	/**
	 * Obtains the JDK version currently being used.
	 */
	public static String getJdkVersion() {
		String version = System.getProperty("java.version", "1.1");
		// Drops the "1." of the old scheme. "1.8.0_292" gives "JDK8.0_292", the default "1.1"
		// gives "JDK1", "17.0.15" gives "JDK17.0.15", and a dotless "21" gives "JDK21".
		return "JDK" + (version.startsWith("1.") ? version.substring(2) : version);
	}

}
