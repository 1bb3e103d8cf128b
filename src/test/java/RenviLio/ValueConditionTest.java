/*
 * Tests ValueCondition built from an rsb:case element: matching in exact, glob and regex modes,
 * the load errors for bad attributes or parents, and how validate records a child's failure in the
 * context. element builds the case under a parent with the given name, from name and value pairs.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

class ValueConditionTest {
	static ScriptElement element(String parent, String... attrs) {
		// The third constructor argument is the location, which validate reports; the case gets
		// "2" and its parent "1".
		ScriptElement e = new ScriptElement("rsb:case", new ScriptElement(parent, null, "1"), "2");
		for (int i = 0; i < attrs.length; i += 2) {
			e.attributes.add(new Attribute(attrs[i], attrs[i + 1]));
		}
		return e;
	}

	static String loadError(String parent, String... attrs) {
		return assertThrows(ScriptException.class, () -> new ValueCondition(element(parent, attrs))).getMessage();
	}

	@Test
	void matchesByMode() throws Exception {
		ScriptContext ctx = new ScriptContext();
		// Glob a* must match from the start of the value, so xabc fails.
		ValueCondition glob = new ValueCondition(element("rsb:select", "value", "a*", "match", "glob"));
		assertTrue(glob.matches("abc", ctx));
		assertFalse(glob.matches("xabc", ctx));
		// The parent name may carry rsb:, api: or no prefix.
		assertTrue(new ValueCondition(element("api:select", "value", "b+", "match", "regex")).matches("abbc", ctx));
		ValueCondition exact = new ValueCondition(element("select", "value", "abc"));
		assertTrue(exact.matches("abc", ctx));
		assertFalse(exact.matches("abcd", ctx));
		// In regex mode [x] is replaced on each call by the value of x from the context, so the
		// same condition matches q only while x is q; if x is unset, matching throws.
		ValueCondition dynamic = new ValueCondition(element("rsb:select", "value", "^[x]$", "match", "regex"));
		ctx.values.put("x", "q");
		assertTrue(dynamic.matches("q", ctx));
		ctx.values.put("x", "r");
		assertFalse(dynamic.matches("q", ctx));
		ctx.values.clear();
		assertEquals("The value [x] is not set.", assertThrows(ScriptException.class, () -> dynamic.matches("q", ctx)).getMessage());
	}

	@Test
	void loadErrors() {
		// A case under rsb:call is refused, and an unknown attribute, a missing value and an
		// unknown match mode each have their own message.
		assertEquals("rsb:case cannot be within rsb:call.", loadError("rsb:call", "value", "a"));
		assertEquals("Unknown attribute foo.", loadError("rsb:select", "value", "a", "foo", "b"));
		assertEquals("Attribute value must be specified.", loadError("rsb:select", "match", "glob"));
		assertEquals("The attribute match can only take the values exact, glob and regex.", loadError("rsb:select", "value", "a", "match", "like"));
		// An invalid regex fails at construction with the pattern exception itself.
		assertThrows(PatternSyntaxException.class, () -> new ValueCondition(element("rsb:select", "value", "(a", "match", "regex")));
		// A case with no parent at all is rejected too.
		ScriptElement top = new ScriptElement("rsb:case", null, "1");
		top.attributes.add(new Attribute("value", "a"));
		assertThrows(ScriptException.class, () -> new ValueCondition(top));
	}

	@Test
	void validateReportsChildErrors() throws Exception {
		ScriptElement outer = element("rsb:select", "value", "a");
		ValueCondition condition = new ValueCondition(outer);
		ScriptElement child = new ScriptElement("rsb:select", outer, "3");
		JsonException fault = new JsonException("rsb:x", "bad");
		// The child's keyword sets the location to "3" and throws, acting as a failing child.
		child.keyword = ctx -> {
			ctx.setLocation(child.location);
			throw fault;
		};
		ScriptContext ctx = new ScriptContext();
		// validate rethrows the same exception, leaves it in ctx.error together with the child's
		// location, and ends with the running stack empty.
		assertSame(fault, assertThrows(JsonException.class, () -> condition.validate(ctx)));
		assertSame(fault, ctx.error);
		assertEquals("3", ctx.errorLocation);
		assertTrue(ctx.running.isEmpty());
	}
}
