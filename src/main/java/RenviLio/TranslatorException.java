package RenviLio;

/**
 * An error of an As4Translator.
 */
class TranslatorException extends Exception {
	TranslatorException(String message) {
		super(message);
	}
}
