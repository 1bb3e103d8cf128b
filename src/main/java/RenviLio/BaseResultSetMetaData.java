package RenviLio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import org.h2.tools.SimpleResultSet;

/**
 * The columns of a result (all text), as h2's SimpleResultSet describes them.
 */
public class BaseResultSetMetaData extends SimpleResultSet implements ResultSetMetaData {
	public BaseResultSetMetaData(BaseConnection connection, ColumnInfo[] columns, StatementNode statement) throws SQLException {
		for (ColumnInfo column : columns) addColumn(column.getName(), column.getDataType(), column.getColumnSize(), 0);
	}
}
