/*
 * Tests FileFeedReader by writing a feed into a JUnit temporary folder and reading it through a
 * ScriptContext whose baseFolder points there, so a bare file name is found in that folder. The
 * cases cover RSS and Atom items, a multibyte character placed on a buffer boundary, and the error
 * codes for a file that cannot be read and for malformed XML.
 */
package RenviLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFeedReaderTest {
	@TempDir
	Path dir;

	/**
	 * Each call uses a fresh context, which is returned so a test can inspect the items the reader
	 * collected.
	 */
	ScriptContext read(String name, String feed) throws Exception {
		Files.writeString(dir.resolve(name), feed);
		ScriptContext ctx = new ScriptContext();
		ctx.baseFolder = dir.toString();
		new FileFeedReader(name).read(ctx, false);
		return ctx;
	}

	@Test
	void readsRssAndAtomItems() throws Exception {
		// The 3000-character padding makes a description and a summary long, so the tests check
		// that long element text comes back whole.
		String pad = "x".repeat(3000);
		ScriptContext rss = read("r.xml", "<rss><channel><title>c</title><item><title>a</title><link>http://h/a</link><description>"
			+ pad + "</description></item><item><title>b &amp; c</title></item></channel></rss>");
		assertEquals(2, rss.items.size());
		assertEquals("http://h/a", rss.items.get(0).get("link"));
		assertEquals(pad, rss.items.get(0).get("description"));
		assertEquals("b & c", rss.items.get(1).get("title"));
		ScriptContext atom = read("a.xml", "<feed xmlns='http://www.w3.org/2005/Atom'><entry><title>e1</title><link href='http://h/1'/></entry>"
			+ "<entry><title>e2</title><summary>" + pad + "</summary></entry></feed>");
		assertEquals(2, atom.items.size());
		assertEquals("http://h/1", atom.items.get(0).get("link"));
		assertEquals("e2", atom.items.get(1).get("title"));
	}

	@Test
	void keepsACharacterSplitAcrossPieces() throws Exception {
		String head = "<rss><channel><item><title>Caf";
		// The comment delimiters take 7 characters, so the comment fills 2047 - head.length()
		// characters and head ends at character 2047; the two UTF-8 bytes of é then fall at byte
		// offsets 2047 and 2048, on either side of a 2048-byte boundary.
		ScriptContext rss = read("u.xml", "<!--" + "x".repeat(2047 - 7 - head.length()) + "-->" + head + "\u00e9</title></item></channel></rss>");
		assertEquals("Caf\u00e9", rss.items.get(0).get("title"));
	}

	@Test
	void failures() {
		JsonException missing = assertThrows(JsonException.class, () -> new FileFeedReader(dir.resolve("none.xml").toString()).read(new ScriptContext(), false));
		assertEquals("rsb:call", missing.getCode());
		assertTrue(missing.getMessage().startsWith("The feed file " + dir.resolve("none.xml") + " could not be read"));
		// An item left open inside channel and a document cut off before its closing tags both
		// fail with code xml.
		assertEquals("xml", assertThrows(JsonException.class, () -> read("b.xml", "<rss><channel><item></channel></rss>")).getCode());
		assertEquals("xml", assertThrows(JsonException.class, () -> read("t.xml", "<rss><channel><item><title>a</title></item>")).getCode());
	}
}
