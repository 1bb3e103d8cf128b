/*
 * Tests that ConcatFlattenTask rewrites chains of || and nested CONCAT calls, in both the select
 * list and WHERE, into single flat CONCAT calls that still evaluate to the joined string.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConcatFlattenTaskTest {
	@Test
	void flattensConcatenationsIntoOneConcat() throws Exception {
		SelectQuery q = (SelectQuery) SqlParser.parse("SELECT a || b || 'x', UPPER(CONCAT(a, CONCAT(b, ?))) AS u FROM T WHERE a || b = 'x'");
		new ConcatFlattenTask(null, new ArrayList<Exception>()).run(q);
		assertEquals("SELECT CONCAT(a, b, 'x'), UPPER(CONCAT(a, b, ?)) AS u FROM T WHERE CONCAT(a, b) = 'x'", q.getText());
		// A, B! and x join to AB!x.
		assertEquals("AB!x", q.getColumns().get(0).evaluate(SqlParserTest.row(Map.of("a", "A", "b", "B!"))).getValue());
	}
}
