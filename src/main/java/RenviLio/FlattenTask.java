package RenviLio;

import java.util.List;

/**
 * A rewrite of one kind over a statement; failures go to errors. run applies it to a statement
 * the task accepts.
 */
abstract class FlattenTask {
	protected final TaskKind kind;
	protected final MetaContext meta;
	protected final List<Exception> errors;

	protected FlattenTask(TaskKind kind, MetaContext meta, List<Exception> errors) {
		this.kind = kind;
		this.meta = meta;
		this.errors = errors;
	}

	// Only queries hold what is flattened
	protected boolean canFlatten(StatementNode stmt) {
		return stmt instanceof QueryNode;
	}

	protected abstract boolean accepts(StatementNode stmt);

	protected abstract void apply(StatementNode stmt);

	public void run(StatementNode stmt) {
		if (accepts(stmt))
			apply(stmt);
	}
}
