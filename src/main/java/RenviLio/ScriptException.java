package RenviLio;

/**
 * An error in a script, coded with the keyword's name and raised at one of its elements.
 */
class ScriptException extends RsbException {
	final ScriptElement element;

	ScriptException(String keyword, String message, ScriptElement element) {
		super(keyword, message);
		this.element = element;
	}
}
