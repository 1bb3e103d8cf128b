/*
 * Represents a function call with its argument list; only CONCAT can be evaluated, every other
 * name raising an error, and the arguments are the node's children for rewriting.
 */
package RenviLio;

import java.util.List;

/**
 * A function call, name(arguments). CONCAT is evaluated here: the texts of its arguments joined,
 * a null argument adding nothing.
 */
class FunctionExpression extends SelectItem {
	private final String name;
	private final NodeList<Expression> arguments;

	FunctionExpression(String name, NodeList<Expression> arguments) {
		super("function");
		this.name = name;
		this.arguments = arguments;
	}

	public String getName() {
		return name;
	}

	public NodeList<Expression> getArguments() {
		return arguments;
	}

	@Override
	protected String getExpressionText() {
		return name + "(" + arguments.getText() + ")";
	}

	@Override
	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		// The name is matched ignoring case, so concat evaluates too.
		if (!StringUtils.equalsIgnoreCase(name, "CONCAT"))
			throw Errors.create("Evaluation Exception", "The function {0} cannot be evaluated.", name);
		StringBuilder sb = new StringBuilder();
		// Arguments join in order with no separator; e.g. values 'a', null and 5 give "a5".
		for (Expression e : arguments)
			sb.append(text(e.evaluate(ctx).getValue()));
		return new EvaluationResult(sb.toString());
	}

	// A value as concatenated text
	static String text(Object value) {
		// Null becomes empty text; any other value uses its toString.
		return value == null ? "" : value.toString();
	}

	@Override
	public List<Expression> getChildren() {
		return arguments;
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		// Only the first matching argument is replaced; no match changes nothing.
		int i = arguments.indexOf(oldChild);
		if (i >= 0)
			arguments.set(i, newChild);
	}
}
