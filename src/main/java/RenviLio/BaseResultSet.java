package RenviLio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import org.h2.tools.SimpleResultSet;

/**
 * A result set over the rows of a ResultSource; its metadata comes from the connection.
 */
public class BaseResultSet extends SimpleResultSet {
	private final ResultSource source;
	private final BaseConnection connection;

	public BaseResultSet(ResultSource source, BaseConnection connection) throws SQLException {
		this.source = source;
		this.connection = connection;
		for (ColumnInfo column : source.columns) addColumn(column.getName(), Types.VARCHAR, 0, 0);
		for (Object[] row : source.rows) addRow(row);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return connection.createMetaData(source.columns, source.statement);
	}
}
