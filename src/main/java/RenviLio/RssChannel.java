/*
 * RSS channel node that holds child nodes, with channel fields read and written through path-style
 * property keys such as image/url. reset restores the default generator and docs values after the
 * base reset. Both constructors run reset before setting the title and description. appendImage
 * and appendTextInput write optional XML blocks, each emitted only when its required fields are
 * non-empty.
 */
package RenviLio;

public class RssChannel extends RssNode {

  public RssChannel() {
    this("", "");
  }

  public RssChannel(String title, String description) {
    super("channel", "");
    // reset runs first so the defaults are in place before the title and description are written.
    reset();
    isContainer = true;
    setTitle(title);
    setDescription(description);
  }

  @Override
  public void reset() {
    super.reset();
    setGenerator("IPWorks Version 8.0 RSS Component");
    setDocs("http://backend.userland.com/rss2");
  }

  public String getGenerator() throws RssException {
    return getProperty("generator");
  }
  public String getImageDescription() throws RssException {
    return getProperty("image/description");
  }
  public String getImageHeight() throws RssException {
    return getProperty("image/height");
  }
  public String getImageLink() throws RssException {
    return getProperty("image/link");
  }
  public String getImageTitle() throws RssException {
    return getProperty("image/title");
  }
  public String getImageUrl() throws RssException {
    return getProperty("image/url");
  }
  public String getImageWidth() throws RssException {
    return getProperty("image/width");
  }
  public String getTextInputDescription() throws RssException {
    return getProperty("textInput/description");
  }
  public String getTextInputLink() throws RssException {
    return getProperty("textInput/link");
  }
  public String getTextInputName() throws RssException {
    return getProperty("textInput/name");
  }
  public String getTextInputTitle() throws RssException {
    return getProperty("textInput/title");
  }
  public void setDescription(String value) throws RssException  {
    setProperty("description", value);
  }
  public void setDocs(String value) throws RssException  {
    setProperty("docs", value);
  }
  public void setGenerator(String value) throws RssException  {
    setProperty("generator", value);
  }
  public void setTitle(String value) throws RssException  {
    setProperty("title", value);
  }
  public void appendImage(StringBuffer sXML) {
    // The image block needs title, url and link; description, height and width are added only when
    // non-empty, and each line ends in CRLF.
    if (getImageTitle().length() == 0 || getImageUrl().length() == 0 || getImageLink().length() == 0) {
      return;
    }

    sXML.append("<image>\r\n<title>" + getImageTitle() + "</title>\r\n");
    sXML.append("<url>" + getImageUrl() + "</url>\r\n");
    sXML.append("<link>" + getImageLink() + "</link>\r\n");
    if (getImageDescription().length() > 0) {
      sXML.append("<description>" + getImageDescription() + "</description>\r\n");
    }
    if (getImageHeight().length() > 0) {
      sXML.append("<height>" + getImageHeight() + "</height>\r\n");
    }
    if (getImageWidth().length() > 0) {
      sXML.append("<width>" + getImageWidth() + "</width>\r\n");
    }
    sXML.append("</image>\r\n");
  }
  public void appendTextInput(StringBuffer sXML) {
    // All four text input fields are required; if any is empty, nothing is written.
    if (getTextInputDescription().length() == 0 || getTextInputLink().length() == 0 || getTextInputName().length() == 0 || getTextInputTitle().length() == 0) {
      return;
    }

    sXML.append("<textinput>\r\n<description>" + getTextInputDescription() + "</description>\r\n");
    sXML.append("<link>" + getTextInputLink() + "</link>\r\n");
    sXML.append("<name>" + getTextInputName() + "</name>\r\n");
    sXML.append("<title>" + getTextInputTitle() + "</title>\r\n</textinput>\r\n");
  }
  /**
   * Builds a fresh channel, so it starts from the reset defaults, then adds each child. Children
   * that implement Cloneable are cloned as RssNode; the others are shared with this channel.
   */
  @Override
  public Object clone() {
    RssChannel c = new RssChannel();
    for (int ii = 0; ii < size(); ii++) {
      if (elementAt(ii) instanceof Cloneable) {
        c.add(((RssNode) elementAt(ii)).clone());
      }
      else {
        c.add(elementAt(ii));
      }
    }
    return c;
  }
}
