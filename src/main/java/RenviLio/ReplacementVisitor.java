package RenviLio;

/**
 * Tells TreeRewriter which expressions to replace, and with what.
 */
interface ReplacementVisitor {
	boolean shouldReplace(Expression expr, Expression parent);

	Expression replace(Expression expr, Expression parent);
}
