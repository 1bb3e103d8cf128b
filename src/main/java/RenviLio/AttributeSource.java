package RenviLio;

import java.util.Vector;

/**
 * A named source of values, each name holding one or more of them.
 */
interface AttributeSource {
	String getName();

	Vector getValues(String name) throws RsbException;

	void setValue(String name, String value) throws RsbException;

	String[] getNames();
}
