/*
 * Logical negation in three-valued logic. The operand's value is reduced to true, false or null by
 * LogicalExpression.truth and then flipped. The single child can be swapped during tree rewriting.
 */
package RenviLio;

import java.util.Collections;
import java.util.List;

/**
 * NOT operand; NOT unknown stays unknown (null).
 */
class UnaryExpression extends AbstractNode implements Condition {
	private final String operator;
	private Expression operand;

	UnaryExpression(String operator, Expression operand) {
		super("condition", null);
		this.operator = operator;
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	@Override
	public String getText() {
		String text = operand.getText();
		// A logical operand is bracketed, so "NOT (a AND b)" does not print as "NOT a AND b".
		return operator + " " + (operand instanceof LogicalExpression ? "(" + text + ")" : text);
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		Boolean value = LogicalExpression.truth(operand.evaluate(ctx).getValue());
		return new EvaluationResult(value == null ? null : !value);
	}

	@Override
	public List<Expression> getChildren() {
		return Collections.singletonList(operand);
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		// The child is matched by identity, so an equal but different expression is left alone.
		if (operand == oldChild)
			operand = newChild;
	}
}
