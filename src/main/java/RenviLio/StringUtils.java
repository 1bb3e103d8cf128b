package RenviLio;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Static text helpers.
 */
class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNullOrEmpty(String text) {
		return isEmpty(text);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Replaces every occurrence of find, as plain text. */
	public static String replace(String text, String find, String with) {
		return text.replace(find, with);
	}

	/** Splits at each separator; with skipEmpty, empty pieces are dropped. */
	public static String[] split(String text, boolean skipEmpty, char separator) {
		java.util.List<String> parts = new java.util.ArrayList<String>(java.util.Arrays.asList(text.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1)));
		if (skipEmpty) {
			parts.removeIf(String::isEmpty);
		}
		return parts.toArray(new String[0]);
	}

	/**
	 * Splits at each separator not preceded by a backslash; with unescape, the backslash of an
	 * escaped separator is dropped. With skipEmpty, empty pieces are dropped.
	 */
	public static String[] splitEscaped(String text, boolean skipEmpty, char separator, boolean unescape) {
		java.util.List<String> parts = new java.util.ArrayList<String>();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == separator) {
				if (!skipEmpty || part.length() > 0) {
					parts.add(part.toString());
				}
				part.setLength(0);
			} else if (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == separator) {
				part.append(unescape ? "" : "\\").append(separator);
				i++;
			} else {
				part.append(text.charAt(i));
			}
		}
		return parts.toArray(new String[0]);
	}

	/** Reads a decimal integer, ignoring surrounding blanks. */
	public static int parseInt(String text) {
		return Integer.parseInt(text.trim());
	}

	/**
	 * The text, or the fallback when the text is null or empty.
	 */
	public static String valueOrDefault(String text, String fallback) {
		return isEmpty(text) ? fallback : text;
	}

	/**
	 * Encodes text for a URL query: UTF-8, spaces as %20.
	 */
	public static String urlEncode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	/**
	 * "true" or "false" in any letter case; anything else gives the fallback.
	 */
	public static boolean parseBoolean(String text, boolean fallback) {
		return "true".equalsIgnoreCase(text) || (!"false".equalsIgnoreCase(text) && fallback);
	}

	/**
	 * An error's message, or its class name when it has none.
	 */
	public static String toMessage(Throwable error) {
		return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
	}

	/**
	 * Escapes the five XML special characters.
	 */
	public static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Whether two element paths name the same element.
	 */
	public static boolean isSamePath(String path, String other) {
		return path.equals(other);
	}

	/**
	 * Interns the map's names, so that the rows written through it share one copy of each.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void compact(Map map) {
		Map copy = new HashMap(map);
		map.clear();
		copy.forEach((name, value) -> map.put(((String) name).intern(), value));
	}

	public static String combinePath(String folder, String name) {
		return java.nio.file.Paths.get(folder, name).toString();
	}

	public static String toBase64(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Copies every value of one record into another; without overwrite, a name the other holds
	 * keeps its value.
	 */
	public static void copyTo(DataRecord from, DataRecord to, boolean overwrite) {
		for (int i = 0; i < from.size(); i++) {
			if (overwrite || to.indexOf(from.getName(i)) < 0) to.put(from.getName(i), from.get(i));
		}
	}

	/**
	 * "true" or "false" in any letter case; anything else gives the fallback.
	 */
	public static boolean toBoolean(String text, boolean fallback) {
		return parseBoolean(text, fallback);
	}

	/**
	 * The number the text holds, or the fallback when it holds none.
	 */
	public static double toDouble(String text, double fallback) {
		try {
			return Double.parseDouble(text.trim());
		}
		catch (RuntimeException e) {
			return fallback;
		}
	}

	/**
	 * The pattern with each {index} filled from the arguments.
	 */
	public static String format(String pattern, String[] args) {
		return Errors.fill(pattern, (Object[]) args);
	}

	public static String formatInt(int value) {
		return intToString(value);
	}

	/**
	 * A number in its shortest plain form: 100.0 gives "100", 12.50 gives "12.5".
	 */
	public static String formatNumber(double value) {
		return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static String getErrorMessage(Exception error) {
		return toMessage(error);
	}
}
