package RenviLio;

/**
 * How the source rows of INSERT INTO table (columns) SELECT ... FROM source map to the table: for
 * each source column (by its index in the rows) the statement's pair that selects it (mappings),
 * the column and its name, and the target column's name (the source column's own where no pair
 * selects it). A pair naming a column the rows lack is an error.
 */
class ColumnMap {
	final ColumnExpression[] mappings;
	final ColumnInfo[] sourceColumns;
	final String[] sourceNames, targetNames;

	ColumnMap(ResultReader rows, String alias, NodeList<SelectItem> pairs, TableRef source, BaseConnection connection) throws JsonException {
		sourceColumns = rows.getColumns();
		mappings = new ColumnExpression[sourceColumns.length];
		sourceNames = rows.getColumnNames();
		targetNames = rows.getColumnNames();
		for (SelectItem item : pairs) {
			ColumnExpression pair = (ColumnExpression) item;
			if (!(pair.getValue() instanceof ColumnExpression)) continue;
			String name = ((ColumnExpression) pair.getValue()).getColumnName();
			int i = rows.getColumnIndex(name);
			if (i < 0) throw Errors.create("Unknown column", "Unknown column '{0}' in {1}.", name, source.getName());
			mappings[i] = pair;
			targetNames[i] = pair.getColumnName();
		}
	}
}
