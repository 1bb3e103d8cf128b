/*
 * Declares what a script-facing item of named values must offer. It can read a value by name, by
 * position or as a whole list, count the values and list the names. It can also set, append, clear
 * or remove values. It holds no state and no code: subclasses decide how values are stored and
 * what the filter flags change.
 */
package RenviLio;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item of named values as the script layer reads and writes it. Value indexes start at 1.
 */
abstract class AttributeItem {
	public abstract String getValueAt(String name, boolean withFilter, int index) throws RsbException;

	public abstract int countValues(String name, boolean withFilter) throws RsbException;

	public abstract String getValue(String name, boolean filterEnabled) throws RsbException;

	public abstract Vector getValues(String name, boolean filterEnabled);

	public abstract void setValues(String name, Vector values);

	public abstract void setValue(String name, String value);

	public abstract Vector listNames(String filter, boolean filterEnabled);

	public abstract void clearValue(String filter, String val);

	public abstract void resetValue(String filter, String val);

	public abstract boolean trySetValue(String name, String value);

	public abstract void setValueStrict(String name, String value) throws RsbException;

	public abstract void appendAttr(String name, String value) throws RsbException;

	public abstract String getAttrOrNull(String name);

	public abstract void removeAttr(String name) throws RsbException;

	public abstract HashMap getAllAttributes();
}
