package RenviLio;

/**
 * An error of the script layer.
 */
public class RsbException extends JsonException {
	public RsbException(String code, String message) {
		super(code, message);
	}
}
