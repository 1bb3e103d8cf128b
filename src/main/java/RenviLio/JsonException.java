package RenviLio;

/**
 * The checked error of the provider: a code and a detail message.
 */
public class JsonException extends Exception {
	private final String code;

	public JsonException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getDetail() {
		return getMessage();
	}
}
