package RenviLio;

/**
 * An error of a RecordSerializer.
 */
class SerializerException extends Exception {
	SerializerException(String message) {
		super(message);
	}
}
