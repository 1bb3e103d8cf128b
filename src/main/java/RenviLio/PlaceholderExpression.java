package RenviLio;

/**
 * A '?' parameter, numbered from 1 in the order of the statement; it evaluates to the bound
 * value. Built with a literal, it is a value given by the program and prints as that literal.
 */
class PlaceholderExpression extends SelectItem {
	private final int index;
	private final Literal value;

	PlaceholderExpression(int index) {
		super("parameter");
		this.index = index;
		this.value = null;
	}

	PlaceholderExpression(Literal value) {
		super("parameter");
		this.index = 0;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	@Override
	protected String getExpressionText() {
		return value == null ? "?" : value.getText();
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		return value == null ? new EvaluationResult(ctx.getParameter(index)) : value.evaluate(ctx);
	}
}
