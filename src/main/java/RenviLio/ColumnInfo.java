package RenviLio;

/**
 * A column of a table or a result: its name, SQL type (java.sql.Types) and size.
 */
public class ColumnInfo {
	private final String name;
	private final int dataType;
	private final int columnSize;

	public ColumnInfo(String name, int dataType, int columnSize) {
		this.name = name;
		this.dataType = dataType;
		this.columnSize = columnSize;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}

	public int getColumnSize() {
		return columnSize;
	}
}
