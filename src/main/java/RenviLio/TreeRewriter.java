package RenviLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites expression trees and join chains in place.
 */
final class TreeRewriter {
	// The replacement of expr when the visitor asks for one; else expr, its children rewritten in place
	static Expression rewrite(Expression expr, Expression parent, ReplacementVisitor visitor) {
		if (expr == null)
			return null;
		if (visitor.shouldReplace(expr, parent))
			return visitor.replace(expr, parent);
		List<Expression> children = expr.getChildren();
		if (children != null) {
			for (Expression child : new ArrayList<Expression>(children)) {
				Expression newChild = rewrite(child, expr, visitor);
				if (newChild != child)
					expr.replaceChild(child, newChild);
			}
		}
		return expr;
	}

	// Puts newJoin in the place of oldJoin in the join chain that starts at table; gives the table
	static TableRef replaceJoin(TableRef table, JoinClause oldJoin, JoinClause newJoin) {
		for (TableRef t = table; t != null && t.getJoin() != null; t = t.getJoin().getJoinTable()) {
			if (t.getJoin() == oldJoin) {
				t.setJoin(newJoin);
				break;
			}
		}
		return table;
	}
}
