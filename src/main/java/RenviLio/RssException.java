package RenviLio;

/**
 * An error of the RSS parts; unchecked, as their callers declare nothing.
 */
class RssException extends RuntimeException {
	RssException(String message) {
		super(message);
	}
}
