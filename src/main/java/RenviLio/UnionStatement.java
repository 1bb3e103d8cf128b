/*
 * Combines two statements with UNION or UNION ALL. getText joins their texts, and accept visits
 * the union itself before its left side and then its right.
 */
package RenviLio;

/**
 * left UNION [ALL] right.
 */
class UnionStatement extends QueryNode {
	private final StatementNode left;
	private final StatementNode right;
	private final boolean all;

	UnionStatement(Node parent, StatementNode left, StatementNode right, boolean all) {
		super(parent);
		this.left = left;
		this.right = right;
		this.all = all;
	}

	public StatementNode getLeft() {
		return left;
	}

	public StatementNode getRight() {
		return right;
	}

	public boolean isAll() {
		return all;
	}

	@Override
	public String getText() {
		return left.getText() + (all ? " UNION ALL " : " UNION ") + right.getText();
	}

	@Override
	public void accept(NodeVisitor v) throws Exception {
		v.visit(this);
		left.accept(v);
		right.accept(v);
	}
}
