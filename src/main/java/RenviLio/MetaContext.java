package RenviLio;

/**
 * Gives the columns of a table, for the visitors that check and qualify columns.
 */
interface MetaContext {
	ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
