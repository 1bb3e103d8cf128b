package RenviLio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An attribute value of a script element. A [name] in it stands for the script value of that name
 * (letters, digits, _ : . #); a value without one is constant.
 */
class ValueExpression {
	private static final Pattern REFERENCE = Pattern.compile("\\[([\\w:.#]+)\\]");
	private final String text;
	private final ScriptElement element;

	ValueExpression(String text, ScriptElement element) {
		this.text = text;
		this.element = element;
	}

	boolean isDynamic() {
		return REFERENCE.matcher(text).find();
	}

	/** The text with each reference filled from the context; a value not set is an error. */
	String evaluate(ScriptContext ctx) throws JsonException {
		Matcher m = REFERENCE.matcher(text);
		StringBuilder result = new StringBuilder();
		while (m.find()) {
			String value = ctx.values.get(m.group(1));
			if (value == null) {
				throw new ScriptException(element.getName(), "The value [" + m.group(1) + "] is not set.", element);
			}
			m.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		m.appendTail(result);
		return result.toString();
	}
}
