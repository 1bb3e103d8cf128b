package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RegexScannerTest {
	@Test
	void replacesEveryMatchAndKeepsTheRest() {
		String text = "a1b22c333d";
		RegexScanner scanner = new RegexScanner(text, Pattern.compile("\\d+").matcher(text));
		assertEquals("a#b#c#d", scanner.replaceAll("#"));
		// The scanner resets, so it can be used again.
		assertEquals("a<1>b<22>c<333>d", scanner.replaceAll("<$0>"));

		String one = "x=5;";
		// A single match in the middle leaves the text on both sides.
		assertEquals("x=?;", new RegexScanner(one, Pattern.compile("\\d").matcher(one)).replaceAll("?"));
	}
}
