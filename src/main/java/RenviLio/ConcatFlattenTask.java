/*
 * A flattening task of kind ConcatFlatten that accepts statements that canFlatten approves and
 * runs a ConcatFlattener on each one as a QueryNode.
 */
package RenviLio;

import java.util.List;

final class ConcatFlattenTask extends FlattenTask {

	@Override
	protected boolean accepts(StatementNode aStatement) {
		return canFlatten(aStatement);
	}

	public ConcatFlattenTask(MetaContext metaContext, List<Exception> errors) {
		super(TaskKind.ConcatFlatten, metaContext, errors);
	}

	@Override
	protected void apply(StatementNode aStatement) {
		new ConcatFlattener(null, errors).run((QueryNode)aStatement, meta);
	}
}
