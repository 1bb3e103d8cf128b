package RenviLio;

/**
 * A TranslatorException carried unchecked, so that callers need not declare it.
 */
class TranslatorRuntimeException extends RuntimeException {
	TranslatorRuntimeException(TranslatorException cause) {
		super(cause.getMessage(), cause);
	}
}
