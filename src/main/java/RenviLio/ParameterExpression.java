/*
 * Pairs a name with a value expression; printing joins them as name = value, while evaluation and
 * the child list pass straight to the value, which replaceChild may swap.
 */
package RenviLio;

import java.util.Collections;
import java.util.List;

/**
 * A named argument of EXECUTE (name = value); it evaluates to its value.
 */
class ParameterExpression extends SelectItem {
	private final String name;
	private Expression value;

	ParameterExpression(String name, Expression value) {
		super("argument");
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Expression getValue() {
		return value;
	}

	@Override
	protected String getExpressionText() {
		return name + " = " + value.getText();
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		return value.evaluate(ctx);
	}

	@Override
	public List<Expression> getChildren() {
		return Collections.singletonList(value);
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		// Identity, not equality, picks the child; any other expression is ignored.
		if (value == oldChild)
			value = newChild;
	}
}
