package RenviLio;

/**
 * A SerializerException carried unchecked, so that callers need not declare it.
 */
class SerializerRuntimeException extends RuntimeException {
	SerializerRuntimeException(SerializerException cause) {
		super(cause.getMessage(), cause);
	}
}
