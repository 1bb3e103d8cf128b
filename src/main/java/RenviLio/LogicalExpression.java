package RenviLio;

import java.util.Arrays;
import java.util.List;

/**
 * left AND right, left OR right, with SQL's unknown (null): FALSE AND unknown is FALSE, TRUE OR
 * unknown is TRUE, else unknown stays unknown.
 */
class LogicalExpression extends AbstractNode implements Condition {
	private Expression left;
	private final String operator;
	private Expression right;

	LogicalExpression(Expression left, String operator, Expression right) {
		super("condition", null);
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
	public String getText() {
		return operand(left) + " " + operator + " " + operand(right);
	}

	// An OR under an AND keeps its parentheses
	private String operand(Expression e) {
		boolean wrap = StringUtils.equalsIgnoreCase(operator, "AND") && e instanceof LogicalExpression
				&& StringUtils.equalsIgnoreCase(((LogicalExpression) e).operator, "OR");
		return wrap ? "(" + e.getText() + ")" : e.getText();
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		// The value that decides the result alone: FALSE for AND, TRUE for OR
		Boolean decisive = !StringUtils.equalsIgnoreCase(operator, "AND");
		Boolean l = truth(left.evaluate(ctx).getValue());
		if (decisive.equals(l))
			return new EvaluationResult(l);
		Boolean r = truth(right.evaluate(ctx).getValue());
		if (decisive.equals(r))
			return new EvaluationResult(r);
		return new EvaluationResult(l == null || r == null ? null : l);
	}

	// A condition's value as TRUE, FALSE or unknown (null)
	static Boolean truth(Object value) {
		return value == null || value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
	}

	@Override
	public List<Expression> getChildren() {
		return Arrays.asList(left, right);
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		if (left == oldChild)
			left = newChild;
		if (right == oldChild)
			right = newChild;
	}
}
