/*
 * Tests AttributeStore over an anonymous AttributeSource named orders, backed by a sorted map of
 * value vectors, whose setValue refuses the name fixed. Reads use 1-based value indexes. Name
 * listing takes a wildcard pattern, or null for all names. Writes either report a refusal as false
 * or pass on the source's exception.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class AttributeStoreTest {
	/**
	 * TreeMap keeps the names sorted, so getNames, and through it listNames, yields a before b.
	 */
	final Map<String, Vector<String>> values = new TreeMap<>(Map.of("a", new Vector<>(List.of("1", "2")), "b", new Vector<>(List.of("3"))));

	final AttributeStore store = new AttributeStore(new AttributeSource() {
		public String getName() {
			return "orders";
		}

		public Vector getValues(String name) {
			return values.get(name);
		}

		public void setValue(String name, String value) throws RsbException {
			if (name.equals("fixed")) {
				throw new RsbException("src", "fixed is read-only");
			}
			values.put(name, new Vector<>(List.of(value)));
		}

		public String[] getNames() {
			return values.keySet().toArray(new String[0]);
		}
	});

	@Test
	void readsTheSource() throws Exception {
		// Index 2 gives the second value of a; index 3 is past its two values and gives null.
		assertEquals("2", store.getValueAt("a", false, 2));
		assertNull(store.getValueAt("a", false, 3));
		assertEquals(List.of("a"), store.listNames("a*", false));
		assertEquals(List.of("a", "b"), store.listNames(null, false));
		assertNull(store.getValue("c", false));
	}

	@Test
	void errorsAndRefusals() throws Exception {
		assertEquals("Attribute value index cannot be 0. Attribute value index start from 1.",
			assertThrows(RsbException.class, () -> store.getValueAt("a", false, 0)).getMessage());
		// trySetValue swallows the source's RsbException and returns false, while setValueStrict
		// passes its message on unchanged.
		assertFalse(store.trySetValue("fixed", "x"));
		assertEquals("fixed is read-only", assertThrows(RsbException.class, () -> store.setValueStrict("fixed", "x")).getMessage());
		assertTrue(store.trySetValue("c", "9"));
		assertEquals("9", store.getValue("c", false));
		// appendAttr is refused with a message that names the source.
		assertEquals("appendAttr operation is not supported by orders", assertThrows(RsbException.class, () -> store.appendAttr("a", "x")).getMessage());
	}
}
