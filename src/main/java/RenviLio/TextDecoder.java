package RenviLio;

import java.nio.charset.StandardCharsets;

/**
 * Turns bytes read from a file into text (UTF-8).
 */
class TextDecoder {
	static String decode(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}
}
