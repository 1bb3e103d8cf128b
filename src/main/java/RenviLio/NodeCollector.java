package RenviLio;

/**
 * Collects nodes of a statement.
 */
final class NodeCollector {
	// The statement's tables in order: its sources only, or every table it holds (see ParseOptions)
	static NodeList<TableRef> collectTables(StatementNode stmt, ParseOptions options) throws Exception {
		NodeList<TableRef> tables = new NodeList<TableRef>();
		if (!options.isSourcesOnly()) {
			stmt.accept(n -> {
				if (n instanceof TableRef)
					tables.add((TableRef) n);
			});
		} else if (stmt instanceof SelectQuery) {
			for (TableRef t = ((SelectQuery) stmt).getTable(); t != null; t = t.getJoin() == null ? null : t.getJoin().getJoinTable())
				tables.add(t);
		}
		return tables;
	}
}
