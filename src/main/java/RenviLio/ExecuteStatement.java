/*
 * Holds an EXECUTE call's procedure name and named arguments, rebuilds the statement's text, and
 * walks visitors through it.
 */
package RenviLio;

/**
 * EXECUTE procedure name = value, ...: the procedure's name and its named arguments.
 */
class ExecuteStatement extends StatementNode {
	private final String procedureName;
	private final NodeList<ParameterExpression> arguments;

	ExecuteStatement(Node parent, String procedureName, NodeList<ParameterExpression> arguments) {
		super(parent);
		this.procedureName = procedureName;
		this.arguments = arguments;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public NodeList<ParameterExpression> getArguments() {
		return arguments;
	}

	@Override
	public String getText() {
		// An empty argument list leaves no trailing space after the procedure name.
		return "EXECUTE " + procedureName + (arguments.isEmpty() ? "" : " " + arguments.getText());
	}

	@Override
	public void accept(NodeVisitor v) throws Exception {
		// The statement itself is visited first, then the argument list.
		v.visit(this);
		arguments.accept(v);
	}
}
