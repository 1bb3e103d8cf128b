/*
 * Evaluates one binary SQL operation against a row context and exposes its two operands to tree
 * walkers. doEvaluate always evaluates the left side first. It settles '||', IS and IN before the
 * right side is read as a single value, then applies null propagation and LIKE, and finally the
 * ordered comparisons through compare. getChildren and replaceChild let rewriters swap either
 * operand in place.
 */
package RenviLio;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * left operator right: '||' (a null side adds nothing), the comparisons =, <>, !=, <, >, <=, >=,
 * [NOT] LIKE, [NOT] IN (right is an ExpressionArray) and IS [NOT] (right is NULL). A comparison
 * with a null side is unknown (null). Values compare as numbers when one is a Number and both read
 * as numbers, else as text.
 */
class BinaryExpression extends SelectItem implements Condition {
	private Expression left;
	private final String operator;
	private Expression right;

	BinaryExpression(Expression left, String operator, Expression right) {
		super("expression");
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public String getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	protected String getExpressionText() {
		return left.getText() + " " + operator + " " + right.getText();
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		Object l = left.evaluate(ctx).getValue();
		switch (operator.toUpperCase()) {
		case "||":
			return new EvaluationResult(FunctionExpression.text(l) + FunctionExpression.text(right.evaluate(ctx).getValue()));
		// IS and IS NOT look only at the left value, so the right side (NULL) is never evaluated.
		case "IS":
			return new EvaluationResult(l == null);
		case "IS NOT":
			return new EvaluationResult(l != null);
		case "IN":
		case "NOT IN":
			if (l == null)
				return new EvaluationResult(null);
			// found is ORed over every element and null elements are skipped. So 1 IN (1, NULL) is
			// true, and 1 NOT IN (2, NULL) is also true.
			boolean found = false;
			for (Object v : right.evaluateValues(ctx).getValues())
				found |= v != null && compare(l, v) == 0;
			return new EvaluationResult(operator.equalsIgnoreCase("IN") ? found : !found);
		}
		Object r = right.evaluate(ctx).getValue();
		if (l == null || r == null)
			return new EvaluationResult(null);
		// The keyword operators are matched upper-cased so that a lower-case 'like' works; the
		// symbol switch below needs no case folding.
		switch (operator.toUpperCase()) {
		case "LIKE":
			return new EvaluationResult(like(l, r));
		case "NOT LIKE":
			return new EvaluationResult(!like(l, r));
		}
		int c = compare(l, r);
		switch (operator) {
		case "=":
			return new EvaluationResult(c == 0);
		case "<>":
		case "!=":
			return new EvaluationResult(c != 0);
		case "<":
			return new EvaluationResult(c < 0);
		case ">":
			return new EvaluationResult(c > 0);
		case "<=":
			return new EvaluationResult(c <= 0);
		case ">=":
			return new EvaluationResult(c >= 0);
		default:
			throw Errors.create("Evaluation Exception", "The operator {0} cannot be evaluated.", operator);
		}
	}

	/**
	 * If either side is a Number, both sides go through BigDecimal, so 2 against "10" gives -1,
	 * where text order would put "10" first. 1.0 equals 1 because compareTo ignores scale. A side
	 * that is not numeric text falls through to String order.
	 */
	static int compare(Object a, Object b) {
		if (a instanceof Number || b instanceof Number) {
			try {
				return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
			} catch (NumberFormatException e) {
				// not both numbers: compared as text below
			}
		}
		return a.toString().compareTo(b.toString());
	}

	// '%' matches any text, '_' any one character
	private static boolean like(Object value, Object pattern) {
		// (?s) lets '.' match line breaks, and every other pattern character is quoted, so 'a.c'
		// is literal. Pattern.matches needs the whole value to match: 'a_c%' matches "abcde" but
		// not "xabc".
		StringBuilder regex = new StringBuilder("(?s)");
		for (char c : pattern.toString().toCharArray())
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.matches(regex.toString(), value.toString());
	}

	@Override
	public List<Expression> getChildren() {
		return Arrays.asList(left, right);
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		// Both sides are checked, so a node shared by left and right is replaced in each.
		if (left == oldChild)
			left = newChild;
		if (right == oldChild)
			right = newChild;
	}
}
