package RenviLio;

import java.util.List;

/**
 * Reads rows one at a time: their columns (each name once, in the order they first come) and the
 * current row's value of a column, by the column's index (null where the row has none).
 */
class ResultReader {
	private final List<DataRecord> rows;
	private final ColumnInfo[] columns;
	private int row = -1;

	ResultReader(List<DataRecord> rows) {
		this.rows = rows;
		columns = BaseConnection.columnsOf(rows);
	}

	ColumnInfo[] getColumns() {
		return columns;
	}

	String[] getColumnNames() {
		String[] names = new String[columns.length];
		for (int i = 0; i < names.length; i++) names[i] = columns[i].getName();
		return names;
	}

	/**
	 * The index of the column, or -1.
	 */
	int getColumnIndex(String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equalsIgnoreCase(name)) return i;
		}
		return -1;
	}

	boolean next() {
		return ++row < rows.size();
	}

	String getValue(int index) {
		return rows.get(row).get(columns[index].getName());
	}
}
