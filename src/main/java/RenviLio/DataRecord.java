package RenviLio;

import java.util.ArrayList;

/**
 * A record of named text values, in the order they were first put. Names are case-insensitive.
 */
public class DataRecord {
	private final ArrayList<String> names = new ArrayList<String>(), values = new ArrayList<String>();

	public int size() {
		return names.size();
	}

	public String getName(int index) {
		return names.get(index);
	}

	public String get(int index) {
		return values.get(index);
	}

	/**
	 * The index of the name, or -1.
	 */
	public int indexOf(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) return i;
		}
		return -1;
	}

	/**
	 * The value of the name, or null.
	 */
	public String get(String name) {
		int i = indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	public String getValue(String name) {
		return get(name);
	}

	/**
	 * Sets the value; a new name goes last, a known one keeps its place.
	 */
	public void put(String name, String value) {
		int i = indexOf(name);
		if (i < 0) {
			names.add(name);
			values.add(value);
		}
		else values.set(i, value);
	}

	public void remove(String name) {
		int i = indexOf(name);
		if (i >= 0) {
			names.remove(i);
			values.remove(i);
		}
	}

	/**
	 * Empties the record, then takes the values given (none with null).
	 */
	public void reset(DataRecord from) {
		names.clear();
		values.clear();
		if (from != null) StringUtils.copyTo(from, this, true);
	}
}
