package RenviLio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RssChannelTest {
	@Test
	void writesImageAndTextInputOnlyWhenComplete() {
		RssChannel c = new RssChannel("News", "Daily");
		StringBuffer xml = new StringBuffer();
		c.setProperty("image/title", "Logo");
		c.setProperty("image/url", "u");
		c.setProperty("textInput/description", "d");
		c.setProperty("textInput/link", "l");
		c.setProperty("textInput/name", "n");
		c.appendImage(xml);
		c.appendTextInput(xml);
		// Image lacks link and textInput lacks title, so neither block is written until all of its
		// parts are set.
		assertEquals("", xml.toString());
		c.setProperty("image/link", "k");
		c.setProperty("textInput/title", "t");
		c.appendImage(xml);
		c.appendTextInput(xml);
		assertEquals("<image>\r\n<title>Logo</title>\r\n<url>u</url>\r\n<link>k</link>\r\n</image>\r\n"
				+ "<textinput>\r\n<description>d</description>\r\n<link>l</link>\r\n<name>n</name>\r\n<title>t</title>\r\n</textinput>\r\n", xml.toString());
	}

	@Test
	void cloneCopiesValuesAndResetRestoresDefaults() {
		RssChannel c = new RssChannel("News", "Daily");
		String generator = c.getGenerator();
		c.setGenerator("g");
		c.setProperty("image/url", "u");
		RssChannel copy = (RssChannel) c.clone();
		copy.setProperty("image/url", "v");
		// The copy keeps the title and generator, and changing its image url leaves the original's
		// u.
		assertEquals("News g u v", copy.getProperty("title") + " " + copy.getGenerator() + " " + c.getImageUrl() + " " + copy.getImageUrl());
		c.reset();
		// reset returns the generator to its value from construction and empties the title and the
		// image url.
		assertEquals(generator, c.getGenerator());
		assertEquals("", c.getProperty("title") + c.getImageUrl());
	}
}
