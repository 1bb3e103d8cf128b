package RenviLio;

/**
 * The text helpers under the names the settings call them by.
 */
class TextUtil extends StringUtils {
	public static String encode(String text) {
		return urlEncode(text);
	}
}
