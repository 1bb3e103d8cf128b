package RenviLio;

import java.util.List;

/**
 * Base of the visitors that work over a whole query. visit throws its failure; run records it in
 * errors instead, for the caller to read after the run.
 */
abstract class QueryVisitor {
	// The visitor that started this one, null at the top
	protected final QueryVisitor parent;
	protected final List<Exception> errors;

	protected QueryVisitor(QueryVisitor parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	public abstract void visit(StatementNode stmt, MetaContext meta) throws Exception;

	public void run(QueryNode stmt, MetaContext meta) {
		try {
			visit(stmt, meta);
		} catch (Exception e) {
			errors.add(e);
		}
	}
}
