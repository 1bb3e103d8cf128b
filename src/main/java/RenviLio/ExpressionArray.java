/*
 * Holds the items of a parenthesized expression list and evaluates them, in item order, to a list
 * of values. The items also serve as the node's children for rewriting.
 */
package RenviLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A parenthesized list of expressions, the right side of IN; evaluateValues gives each item's value.
 */
class ExpressionArray extends AbstractNode {
	private final NodeList<Expression> items;

	ExpressionArray(NodeList<Expression> items) {
		super("list", null);
		this.items = items;
	}

	public NodeList<Expression> getItems() {
		return items;
	}

	@Override
	public String getText() {
		return "(" + items.getText() + ")";
	}

	@Override
	public EvaluationResult evaluateValues(EvaluationContext ctx) throws Exception {
		// Each item is evaluated on the same row. An empty list gives a null first value through
		// ofValues.
		List<Object> values = new ArrayList<Object>();
		for (Expression e : items)
			values.add(e.evaluate(ctx).getValue());
		return EvaluationResult.ofValues(values);
	}

	@Override
	public List<Expression> getChildren() {
		return items;
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		// Only the first matching item is replaced, and a child not in the list changes nothing.
		int i = items.indexOf(oldChild);
		if (i >= 0)
			items.set(i, newChild);
	}
}
