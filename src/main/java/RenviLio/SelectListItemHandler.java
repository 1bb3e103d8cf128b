package RenviLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A select list item: SELECT what it needs FROM the statement's table. Also holds the source
 * queries the other handlers build on.
 */
class SelectListItemHandler extends ClauseHandler {
	SelectListItemHandler(QueryContext context) {
		super(context);
	}

	@Override
	protected QueryNode createQuery(QueryContext info, RequestInfo ri) throws Exception {
		SelectQuery q = select(info, new NodeList<SelectItem>());
		collectColumns(info.getExpression(), null, q.getColumns(), info, true);
		return q;
	}

	// SELECT the statement's items and what the clause's expression reads (its columns and the
	// values computed from them, not its conditions or constants) FROM the statement's table
	static SelectQuery clauseSource(QueryContext info) throws Exception {
		NodeList<SelectItem> columns = new NodeList<SelectItem>();
		columns.addAll(((SelectQuery) info.getStatement()).getColumns());
		Expression e = info.getExpression();
		List<Object> exclude = new ArrayList<Object>();
		if (e != null)
			e.accept(n -> {
				if (n instanceof Condition || n instanceof Literal)
					exclude.add(n);
			});
		collectColumns(e, exclude, columns, info, true);
		return select(info, columns);
	}

	private static SelectQuery select(QueryContext info, NodeList<SelectItem> columns) {
		SelectQuery stmt = (SelectQuery) info.getStatement();
		SelectQuery q = new SelectQuery(stmt.getParent());
		q.setColumns(columns);
		q.setTable(stmt.getTable());
		return q;
	}
}
