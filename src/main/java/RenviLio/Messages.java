package RenviLio;

/**
 * Creates the SQL layer's errors from {0}-style message patterns.
 */
final class Messages {
	static JsonException createException(String code, String pattern, Object[] args) {
		return Errors.create(code, pattern, args);
	}
}
