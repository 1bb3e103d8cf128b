package RenviLio;

/**
 * The text an error is reported with: its message, or its kind when it has none.
 */
class ErrorText {
	static String describe(Throwable e) {
		return StringUtils.toMessage(e);
	}
}
