/*
 * Walks a Matcher over a fixed input, tracking the start and end of the latest match. reset
 * positions it on the first match and records in found whether one exists.
 */
package RenviLio;

import java.util.regex.Matcher;

class RegexScanner {

  private Matcher matcher = null;

  private int matchStart = 0;
  private int matchEnd   = 0;
  private int previousEnd = 0;

  private boolean found = false;
  private String input = "";


  public RegexScanner(String input, Matcher matcher) {
    this.input = input;
    this.matcher = matcher;
    reset();
  }


  public boolean hasMatch() {
    return found;
  }


  public boolean find() {
    boolean matchFound = false;

    if (matcher != null) {
      matchFound = matcher.find();
      if (matchFound) {
        previousEnd = matchEnd;
        matchStart = matcher.start();
        matchEnd = matcher.end();
      }
    }
    return matchFound;
  }


  public boolean isGroupEmpty(int index) {
    String group = group(index);
    return group == null || group.length() == 0;
  }


  public String group(int index) {
    return matcher.group(index);
  }


  public void reset() {
    if (matcher != null) {
      matcher.reset();
    }
    matchStart = 0;
    matchEnd   = 0;
    previousEnd = 0;

    found = find();
  }


  public void appendReplacement(StringBuffer sb, String substitution) {
    matcher.appendReplacement(sb, substitution);
  }


  public String remainder() {
    return input.substring(matchEnd);
  }


  /**
   * Rewinds to the first match, appends each replacement using Matcher replacement syntax, adds
   * the text after the last match, then rewinds again so the scanner can be reused. For example,
   * input "a1b2" with pattern \d and "#" gives "a#b#".
   */
  public void replaceAllInto(StringBuffer sb, String substitution) {
    reset();
    do {
      appendReplacement(sb, substitution);
    }
    while (find());
    sb.append(remainder());
    reset();
  }

  public String replaceAll(String substitution) {
    StringBuffer sb = new StringBuffer();
    replaceAllInto(sb, substitution);
    return sb.toString();
  }

}
