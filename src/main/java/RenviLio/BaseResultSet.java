package RenviLio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import org.h2.tools.SimpleResultSet;

/**
 * A result set over the rows of a ResultSource; its metadata comes from the connection.
 */
public class BaseResultSet extends SimpleResultSet {
	private final ResultSetMetaData metaData;

	public BaseResultSet(ResultSource source, BaseConnection connection) throws SQLException {
		for (ColumnInfo column : source.columns) addColumn(column.getName(), column.getDataType(), column.getColumnSize(), 0);
		for (Object[] row : source.rows) addRow(row);
		metaData = connection.createMetaData(source.columns, source.statement);
	}

	@Override
	public ResultSetMetaData getMetaData() {
		return metaData;
	}
}
