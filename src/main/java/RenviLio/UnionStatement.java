package RenviLio;

/**
 * left UNION [ALL] right.
 */
class UnionStatement extends QueryNode {
	private final Statement2 left;
	private final Statement2 right;
	private final boolean all;

	UnionStatement(Node parent, Statement2 left, Statement2 right, boolean all) {
		super(parent);
		this.left = left;
		this.right = right;
		this.all = all;
	}

	public Statement2 getLeft() {
		return left;
	}

	public Statement2 getRight() {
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
