package RenviLio;

import java.util.List;

/**
 * An expression of a statement: evaluated on a row, typed, and rewritten through its children.
 */
interface Expression extends Node {
	EvaluationResult evaluate(EvaluationContext ctx) throws Exception;

	// The list of values the expression stands for (one, except for an ExpressionArray)
	EvaluationResult evaluateValues(EvaluationContext ctx) throws Exception;

	TypeInfo getType(int trim, int platform);

	boolean isConstant();

	List<Expression> getChildren();

	void replaceChild(Expression oldChild, Expression newChild);
}
