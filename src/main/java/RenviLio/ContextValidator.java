package RenviLio;

/**
 * Tells whether a context can be written to.
 */
class ContextValidator {
	public static boolean isValid(RequestContext context) {
		return context != null;
	}
}
