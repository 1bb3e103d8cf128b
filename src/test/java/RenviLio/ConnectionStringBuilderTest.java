/*
 * Tests quoting in ConnectionStringBuilder: plain values stay bare, values with double quotes get
 * single quotes, and values with a semicolon or both quote kinds get double quotes with the inner
 * ones doubled.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConnectionStringBuilderTest {
	@Test
	void quotesValuesAsNeeded() {
		ConnectionStringBuilder builder = new ConnectionStringBuilder();
		builder.appendPair("a", "1");
		builder.appendPair("b", "say \"hi\"");
		builder.appendPair(null, "skipped");
		builder.appendPair("c", "x;y");
		builder.appendPair("d", "");
		builder.appendPair("e", null);
		builder.appendPair("f", "it's \"x\"");
		// A null name drops its pair, an empty value becomes '', and a null value leaves nothing
		// after the equals sign.
		assertEquals("a=1;b='say \"hi\"';c=\"x;y\";d='';e=;f=\"it's \"\"x\"\"\"", builder.build());
	}
}
