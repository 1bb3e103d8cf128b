package RenviLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The temporary tables of a connection (Name#TEMP): the rows inserted into each, kept by name
 * (in any letter case) while the connection lives.
 */
class TableEngine {
	private final Map<String, List<DataRecord>> tables = new TreeMap<String, List<DataRecord>>(String.CASE_INSENSITIVE_ORDER);

	void insert(String table, DataRecord row) {
		tables.computeIfAbsent(table, name -> new ArrayList<DataRecord>()).add(row);
	}

	/**
	 * The rows of the table; one nothing was inserted into is unknown.
	 */
	ResultReader query(TableRef table) throws JsonException {
		List<DataRecord> rows = tables.get(table.getName());
		if (rows == null) throw Errors.create("Unknown table", "Unknown table '{0}'.", table.getName());
		return new ResultReader(rows);
	}
}
