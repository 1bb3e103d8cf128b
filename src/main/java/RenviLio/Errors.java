package RenviLio;

/**
 * Creates provider errors from {0}-style message patterns.
 */
class Errors {
	public static JsonException create(String code, String pattern, Object... args) {
		return new JsonException(code, fill(pattern, args));
	}

	/**
	 * Puts each argument in place of its {index}; other text is kept as it is.
	 */
	static String fill(String pattern, Object... args) {
		String text = pattern;
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
