package RenviLio;

import java.nio.charset.StandardCharsets;

/**
 * Turns bytes read from a file into text, one char a byte (ISO-8859-1), so that a piece of the file
 * loses nothing; FeedParser turns the chars back into the bytes and decodes the whole feed.
 */
class TextDecoder {
	static String decode(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
	}
}
