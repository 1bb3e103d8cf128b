package RenviLio;

import java.util.List;

/**
 * The rows of a result, its columns and the statement that gave it.
 */
public class ResultSource {
	final ColumnInfo[] columns;
	final List<Object[]> rows;
	final Statement2 statement;

	ResultSource(ColumnInfo[] columns, List<Object[]> rows, Statement2 statement) {
		this.columns = columns;
		this.rows = rows;
		this.statement = statement;
	}
}
