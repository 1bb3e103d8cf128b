package RenviLio;

import java.util.List;

/**
 * The rows of a result, its columns and the statement that gave it.
 */
public class ResultSource {
	final ColumnInfo[] columns;
	final List<Object[]> rows;
	final StatementNode statement;

	ResultSource(ColumnInfo[] columns, List<Object[]> rows, StatementNode statement) {
		this.columns = columns;
		this.rows = rows;
		this.statement = statement;
	}
}
