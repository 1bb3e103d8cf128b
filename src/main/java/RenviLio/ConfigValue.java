package RenviLio;

/**
 * Holds one setting as text. Equal to a String or another ConfigValue holding the same text.
 */
class ConfigValue {
	private String value = "";

	public void set(String value) {
		this.value = value == null ? "" : value;
	}

	public String get() {
		return value;
	}

	public void clear() {
		value = "";
	}

	public int asInt() {
		return Integer.parseInt(value.trim());
	}

	public long asLong() {
		return Long.parseLong(value.trim());
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof ConfigValue) {
			return value.equals(((ConfigValue) other).value);
		}
		return value.equals(other);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
