/*
 * Gives expression nodes default behaviour for each Expression method. Evaluation and typing go
 * through hooks (doEvaluate, resolveType) that subclasses override. A node counts as constant when
 * every child is. accept walks the tree depth first, visiting each node before its children.
 */
package RenviLio;

import java.sql.Types;
import java.util.Collections;
import java.util.List;

/**
 * Base of the expression nodes. evaluate and getType call the hooks doEvaluate and resolveType;
 * a node without children keeps the empty child list.
 */
abstract class AbstractNode implements Expression {
	private final String name;
	private final Node parent;

	protected AbstractNode(String name, Node parent) {
		this.name = name;
		this.parent = parent;
	}

	public Node getParent() {
		return parent;
	}

	public EvaluationResult evaluate(EvaluationContext ctx) throws Exception {
		return doEvaluate(ctx);
	}

	protected EvaluationResult doEvaluate(EvaluationContext ctx) throws Exception {
		// Unless a subclass overrides doEvaluate, evaluating fails with an error naming the node's
		// kind and its text.
		throw Errors.create("Evaluation Exception", "Cannot evaluate the {0} {1}.", name, getText());
	}

	public EvaluationResult evaluateValues(EvaluationContext ctx) throws Exception {
		return evaluate(ctx);
	}

	public TypeInfo getType(int trim, int platform) {
		return resolveType(trim, platform);
	}

	protected TypeInfo resolveType(int trim, int platform) {
		return defaultType(trim);
	}

	// Text of the given size
	protected TypeInfo defaultType(int trim) {
		return new TypeInfo(Types.VARCHAR, trim);
	}

	/**
	 * A node with no children is constant, since the loop has nothing to reject.
	 */
	public boolean isConstant() {
		for (Expression child : getChildren())
			if (!child.isConstant())
				return false;
		return true;
	}

	public List<Expression> getChildren() {
		return Collections.emptyList();
	}

	public void replaceChild(Expression oldChild, Expression newChild) {
	}

	/**
	 * Pre-order walk: the visitor sees this node before any child, and each child passes the
	 * visitor on to its own children.
	 */
	public void accept(NodeVisitor v) throws Exception {
		v.visit(this);
		List<Expression> children = getChildren();
		if (children != null)
			for (Expression child : children)
				child.accept(v);
	}
}
