package RenviLio;

/**
 * A name and value written on a script element.
 */
class Attribute {
	private final String name;
	private final String value;

	Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	String getName() {
		return name;
	}

	String getValue() {
		return value;
	}
}
