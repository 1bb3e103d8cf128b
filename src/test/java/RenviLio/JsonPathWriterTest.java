package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class JsonPathWriterTest {
	@Test
	void writesPathsAsJsonAndResets() throws Exception {
		JsonPathWriter w = new JsonPathWriter();
		w.addPath("/a/b", "x");
		w.addPath("/a/c[1]", "y \"q\"");
		// Index 1 on c creates an array whose unset slot 0 prints as null.
		assertEquals("{\n  \"b\": \"x\",\n  \"c\": [\n    null,\n    \"y \\\"q\\\"\"\n  ]\n}", w.toString());
		// A non-numeric index throws, and the writer keeps its earlier content, as the next
		// assertion shows.
		assertThrows(XPathException.class, () -> w.addPath("/a/c[x]", "z"));
		w.addPath("/a/c[2]", "w");
		assertEquals("{\n  \"b\": \"x\",\n  \"c\": [\n    null,\n    \"y \\\"q\\\"\",\n    \"w\"\n  ]\n}", w.toString());
		w.reset();
		assertEquals("", w.toString());
	}

	@Test
	void writesNumberAndDecimalStringsBare() throws Exception {
		JsonPathWriter w = new JsonPathWriter();
		w.setPretty(false);
		// Number strings lose their grouping commas, and decimal strings accept either a comma or
		// a period as the decimal mark: 1.234,56 and 1,234.56 both become 1234.56, and 12,5
		// becomes 12.5.
		w.addTypedPath("/a/n", "1,234", PathNode.TYPE_NUMBER_STRING);
		w.addTypedPath("/a/d", "1.234,56", PathNode.TYPE_DECIMAL_STRING);
		w.addTypedPath("/a/e", "12,5", PathNode.TYPE_DECIMAL_STRING);
		w.addTypedPath("/a/f", "1,234.56", PathNode.TYPE_DECIMAL_STRING);
		assertEquals("{\"n\":1234,\"d\":1234.56,\"e\":12.5,\"f\":1234.56}", w.toString());
	}

	@Test
	void padsArraysAndKeepsEarlierContentAsFirstElement() throws Exception {
		JsonPathWriter rows = new JsonPathWriter();
		rows.setPretty(false);
		rows.setRowMode(true);
		rows.addPath("/rows/Row[2]/name", "C");
		rows.addPath("/rows/Row/name", "A");
		// In row mode the rows become the top-level array: Row[2] pads slot 1 with null, and an
		// unindexed Row fills slot 0.
		assertEquals("[{\"name\":\"A\"},null,{\"name\":\"C\"}]", rows.toString());

		JsonPathWriter w = new JsonPathWriter();
		w.setPretty(false);
		w.addPath("/o/p", "1");
		// Indexing o after it already holds an object turns o into an array whose first element is
		// that object.
		w.addPath("/o[1]/p", "2");
		assertEquals("[{\"p\":\"1\"},{\"p\":\"2\"}]", w.toString());
	}

	@Test
	void subclassReadsJsonStringsIntoTheTree() throws Exception {
		JsonPathWriter w = new JsonPathWriter() {
			{
				parseJson = true;
				pretty = false;
			}
		};
		w.addPath("/d", "{\"a\":[1,2.50,{\"b\":null}],\"c\":\"t\",\"e\":false}");
		// Numbers keep their text, so 2.50 is not shortened.
		assertEquals("{\"a\":[1,2.50,{\"b\":null}],\"c\":\"t\",\"e\":false}", w.toString());
	}
}
