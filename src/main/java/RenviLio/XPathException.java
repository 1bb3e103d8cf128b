package RenviLio;

/**
 * An error in an XPath.
 */
public class XPathException extends JsonException {
	public XPathException(String message) {
		super("xpath", message);
	}
}
