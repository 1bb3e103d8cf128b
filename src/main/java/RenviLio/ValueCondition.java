/*
 * Case keyword of a script. The constructor checks that the parent is an allowed container, reads
 * the required value attribute and an optional match mode, and compiles a static regex once.
 * matches tests a string against the evaluated value by exact equality, glob or regex search.
 * validate checks each child's keyword while this condition is pushed on the script context.
 */
package RenviLio;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class ValueCondition implements Keyword {

  static final KeywordNames TYPE_NAMES = new KeywordNames("case", "rsb:case", "api:case", "arc:case");

  private String name = null;
  // 0 = exact, 1 = glob, 2 = regex
  private int    matchMode;
  private ValueExpression   valueExpression;
  private Pattern pattern;
  private ScriptElement element;


  public ValueCondition(ScriptElement scriptElement) throws ScriptException {
    element    = scriptElement;
    name       = TYPE_NAMES.nameOf(element);
    matchMode  = 0;

    KeywordChecks.checkParent(element.getParent());
    if (!KeywordGroups.CASE_CONTAINERS.contains(element.getParent().getKeywordType())) {
      throw new ScriptException(getName(), getName() + " cannot be within " + element.getParent().getName() + ".", element);
    }

    // Any attribute other than value and match is rejected; match defaults to exact.
    for (Enumeration en = element.attributes.elements(); en.hasMoreElements();) {
      Attribute attr = (Attribute) en.nextElement();
      String an = attr.getName();
      String av = attr.getValue();

      if (an.equals("value")) {
        valueExpression = new ValueExpression(av, element);
      }
      else if (an.equals("match")) {
        if (av.equals("exact")) {
          matchMode = 0;
        }
        else if (av.equals("glob")) {
          matchMode = 1;
        }
        else if (av.equals("regex")) {
          matchMode = 2;
        }
        else {
          throw new ScriptException(getName(), "The attribute match can only take the values exact, glob and regex.",  element);
        }
      }
      else {
        throw new ScriptException(getName(), "Unknown attribute " + an + ".",  element);
      }
    }

    if (valueExpression == null) {
      throw new ScriptException(getName(), "Attribute value must be specified.",  element);
    }

    compilePattern();
  }

  private void compilePattern()
    throws ScriptException {

    // Only a regex whose value is not dynamic is compiled here, evaluated with a null context;
    // dynamic ones are compiled on each call in matches.
    if (matchMode != 2 || valueExpression.isDynamic()) {
      return;
    }
    try {
      pattern = Pattern.compile(
        valueExpression.evaluate(null));
    }
    catch (JsonException e) {
      throw new ScriptException(getName(), e.getMessage(),  element);
    }
  }

  @Override
  public void validate(ScriptContext ctx) throws JsonException {

    ctx.setLocation(element.location);
    ctx.push(this);
    try {
      for (Enumeration en = element.getChildren().elements(); en.hasMoreElements();) {
        ScriptElement child = (ScriptElement) en.nextElement();
        Keyword keyword = child.keyword;
        if (keyword != null) {
          keyword.validate(ctx);
        }
      }
    }
    catch (JsonException e) {
      ctx.handleError(this, e);
      throw e;
    }
    finally {
      ctx.pop(this);
    }
  }

  public boolean matches(String value, ScriptContext ctx)
    throws JsonException {

    switch (matchMode) {
      case 0:
        if (value.equals(valueExpression.evaluate(ctx))) {
          return true;
        }
        return false;
      case 1:
        return GlobMatcher.matches(value, valueExpression.evaluate(ctx));
      case 2:
        if (valueExpression.isDynamic() || pattern == null) {
          pattern = Pattern.compile(valueExpression.evaluate(ctx));
        }
        // find looks for the pattern anywhere in the value, so the regex "b" matches "abc";
        // anchors are needed for a whole-value match.
        return pattern.matcher(value).find();
      default:
        return false;
    }
  }

  public String getName() {
    return name;
  }
}
