package RenviLio;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers.
 */
class ByteUtil {
	/**
	 * The UTF-8 bytes of the text; null gives no bytes.
	 */
	public static byte[] toBytes(String text) {
		return text == null ? SystemConstants.EMPTY_BYTES : text.getBytes(StandardCharsets.UTF_8);
	}
}
