/*
 * Turns a string, number or NULL literal into SQL text and into a value: the String, a BigDecimal
 * of its text, or null.
 */
package RenviLio;

import java.math.BigDecimal;

/**
 * A literal: a string ('it''s'), a number (a BigDecimal value) or NULL.
 */
class Literal extends SelectItem {
	private final LiteralType type;
	private final String value;

	Literal(LiteralType type, String value) {
		super("literal");
		this.type = type;
		this.value = value;
	}

	@Override
	protected String getExpressionText() {
		switch (type) {
		case STRING:
			return "'" + value.replace("'", "''") + "'";
		case NUMBER:
			return value;
		default:
			return "NULL";
		}
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) {
		switch (type) {
		case STRING:
			return new EvaluationResult(value);
		case NUMBER:
			// A value that is not a decimal number makes the BigDecimal constructor throw
			// NumberFormatException.
			return new EvaluationResult(new BigDecimal(value));
		default:
			return new EvaluationResult(null);
		}
	}
}
