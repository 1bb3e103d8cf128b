/*
 * Executes SQL for a BaseConnection in memory. run parses the text, reads the whole named table
 * through the connection, checks and qualifies its columns, then filters, sorts, pages and
 * projects the rows into a result set the connection builds. Bound values travel as a list where
 * index i answers "?" number i + 1, read through the EvaluationContext that on builds for each
 * row. EXECUTE goes to the private execute, which runs the attachment download operation, and
 * update handles INSERT into a temporary table held by the connection or through the batch sender.
 * The last query result and the last update's records stay in fields for getResultSet and
 * getGeneratedKeys.
 */
package RenviLio;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs SQL on a connection: SELECT items FROM table [WHERE] [ORDER BY] [LIMIT] [OFFSET]. The
 * table's rows are read, the query is flattened and its columns qualified against the columns of
 * those rows; then the WHERE, ORDER BY, LIMIT, OFFSET and select items are applied to them.
 */
public class BaseStatement implements Statement {
	private final BaseConnection connection;
	/**
	 * The current result: replaced by every successful run, SELECT or EXECUTE, and cleared by
	 * getMoreResults.
	 */
	private ResultSet resultSet;
	private boolean closed;

	/**
	 * The kind, type, concurrency and holdability change nothing: results are read-only and
	 * forward-only.
	 */
	public BaseStatement(BaseConnection connection, int kind, int type, int concurrency, int holdability) {
		this.connection = connection;
	}

	/**
	 * Runs the statement with the values of its "?" parameters, in order; the result becomes the
	 * current one.
	 */
	ResultSet run(String sql, List<Object> parameters) throws SQLException {
		try {
			// The SQL is parsed afresh on each call, so one statement object can run different
			// texts.
			StatementNode statement = SqlParser.parse(sql);
			// EXECUTE is handled before the SELECT check, so it is the only other statement kind
			// run accepts.
			if (statement instanceof ExecuteStatement) return resultSet = execute((ExecuteStatement) statement, parameters);
			if (!(statement instanceof SelectQuery)) throw new SQLFeatureNotSupportedException("Only SELECT statements can run here.");
			SelectQuery query = (SelectQuery) statement;
			String name = query.getTable().getTableName();
			// The whole table is read from the connection; filtering, sorting and paging below all
			// happen in memory on these rows, and rows collects the ones the WHERE keeps.
			List<DataRecord> table = connection.readTable(name), rows = new ArrayList<DataRecord>();
			// The table is read once: its rows give the columns the query is checked against.
			MetaContext meta = (catalog, schema, other) -> other.equalsIgnoreCase(name) ? BaseConnection.columnsOf(table) : connection.getColumns(catalog, schema, other);
			// The flattening and qualifying passes share this list, and run looks at it only after
			// both are done.
			List<Exception> errors = new ArrayList<Exception>();
			new ConcatFlattenTask(meta, errors).run(query);
			// With no rows the table gives no columns to check against: the query gives no rows.
			if (table.isEmpty()) query.written = false;
			new ColumnQualifier(null, errors).visit(query, meta);
			// Only the first error is thrown, and none at all when the table had no rows, since
			// then there were no columns to check against.
			if (!errors.isEmpty() && !table.isEmpty()) throw errors.get(0);

			for (DataRecord row : table) {
				// A row is kept only when the WHERE gives exactly Boolean.TRUE; false, null or any
				// other value drops it.
				if (query.getWhere() == null || Boolean.TRUE.equals(query.getWhere().evaluate(on(row, parameters)).getValue())) rows.add(row);
			}
			NodeList<OrderItem> order = query.getOrderBy();
			if (order != null && order.size() > 0) {
				Expression[] by = new Expression[order.size()];
				// ORDER BY t, where t is the alias of a select item such as Total AS t, sorts by
				// that item's expression.
				for (int i = 0; i < by.length; i++) by[i] = byAlias(order.get(i).getExpression(), query);
				// Each row's sort keys are evaluated once, before sorting, not on every
				// comparison. The map works by identity, so rows keep their own keys even if
				// DataRecord equality would treat two of them as equal.
				Map<DataRecord, Object[]> keys = new IdentityHashMap<DataRecord, Object[]>();
				for (DataRecord row : rows) {
					Object[] key = new Object[by.length];
					for (int i = 0; i < key.length; i++) key[i] = by[i].evaluate(on(row, parameters)).getValue();
					keys.put(row, key);
				}
				// List.sort is stable, so rows that tie on every key keep the order the WHERE pass
				// left them in; a DESC item negates only its own comparison.
				rows.sort((a, b) -> {
					for (int i = 0; i < order.size(); i++) {
						int c = compare(keys.get(a)[i], keys.get(b)[i]);
						if (c != 0) return "DESC".equalsIgnoreCase(order.get(i).getSortOrder()) ? -c : c;
					}
					return 0;
				});
			}
			// Example with 10 rows: OFFSET 8 LIMIT 5 gives offset 8 and end min(10, 13) = 10, so
			// rows 8 and 9. OFFSET 12 makes offset >= end, so the result is empty. Without LIMIT
			// the range ends at the row count.
			int offset = query.getOffset() == null ? 0 : number(query.getOffset(), parameters);
			int end = query.getLimit() == null ? rows.size() : Math.min(rows.size(), offset + number(query.getLimit(), parameters));
			rows = offset >= end ? Collections.<DataRecord>emptyList() : rows.subList(offset, end);

			List<Expression> items = new ArrayList<Expression>();
			List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
			for (SelectItem item : query.getColumns()) {
				// A star expands to every column of the table's rows, in the order columnsOf
				// gives, each read as a plain column reference.
				if (item instanceof StarExpression) {
					for (ColumnInfo column : BaseConnection.columnsOf(table)) {
						items.add(new ColumnExpression(column.getName()));
						columns.add(column);
					}
					continue;
				}
				items.add(item);
				// A result column is named by the item's alias, else by its column name for a
				// plain column, else by the item's SQL text; every result column is VARCHAR with
				// size 0.
				columns.add(new ColumnInfo(item.hasAlias() ? item.getAlias() : item instanceof ColumnExpression ? ((ColumnExpression) item).getColumnName() : item.getText(), Types.VARCHAR, 0));
			}
			List<Object[]> values = new ArrayList<Object[]>();
			for (DataRecord row : rows) {
				Object[] value = new Object[items.size()];
				// Select items are evaluated only for the rows left after paging.
				for (int i = 0; i < value.length; i++) value[i] = items.get(i).evaluate(on(row, parameters)).getValue();
				values.add(value);
			}
			// The connection's subclass builds the result set, and it becomes the current result.
			resultSet = connection.createResultSet(new ResultSource(columns.toArray(new ColumnInfo[0]), values, query));
			return resultSet;
		}
		catch (SQLException e) {
			throw e;
		}
		catch (Exception e) {
			throw BaseConnection.toSqlException(e);
		}
	}

	/**
	 * The row and parameters an expression is evaluated on.
	 */
	private static EvaluationContext on(DataRecord row, List<Object> parameters) {
		// Evaluation sees the row's values by column name and the bound parameters. number and
		// execute pass a null row, so expressions evaluated there must not read a column.
		return new EvaluationContext() {
			public Object getColumnValue(String name) {
				return row.get(name);
			}

			public Object getParameter(int index) throws JsonException {
				// Parameters count from 1: with two values bound, ?1 and ?2 resolve and ?3 fails
				// with this error.
				if (index > parameters.size()) throw Errors.create("Parameter Exception", "No value is bound to parameter {0}.", index);
				return parameters.get(index - 1);
			}
		};
	}

	/**
	 * An ORDER BY column that names the alias of a select item sorts by that item.
	 */
	private static Expression byAlias(Expression expression, SelectQuery query) {
		// Only an unqualified column can name an alias, and the first select item whose alias
		// matches, ignoring case, wins. A qualified column or any other expression is returned
		// unchanged.
		if (expression instanceof ColumnExpression && ((ColumnExpression) expression).getTable() == null)
			for (SelectItem item : query.getColumns())
				if (item.hasAlias() && item.getAlias().equalsIgnoreCase(((ColumnExpression) expression).getColumnName())) return item;
		return expression;
	}

	private static int number(Expression expression, List<Object> parameters) throws Exception {
		// The value goes through its text into BigDecimal, then intValue: 5 and "5" both give 5,
		// and 2.9 gives 2. A null value becomes the text null and fails to parse.
		return new BigDecimal(String.valueOf(expression.evaluate(on(null, parameters)).getValue())).intValue();
	}

	/**
	 * Nulls first; numbers by value, other text as text.
	 */
	private static int compare(Object a, Object b) {
		// Example: null against null is 0, and null against "3" is -1, so nulls sort first
		// ascending and last under DESC. "10" against "9" compares as numbers, putting 10 after 9
		// where text order would put it before.
		return a == null || b == null ? (a == null ? (b == null ? 0 : -1) : 1) : BinaryExpression.compare(numeric(a), numeric(b));
	}

	private static Object numeric(Object value) {
		try {
			// Text that parses as a number, such as "007" or "1.5", is compared as a BigDecimal;
			// anything that fails to parse is compared as it is.
			return new BigDecimal(value.toString());
		}
		catch (NumberFormatException e) {
			return value;
		}
	}

	private static SQLException unsupported() {
		return BaseConnection.unsupported();
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		// Without bound values, any ? in the SQL fails with the unbound-parameter error when
		// evaluated.
		return run(sql, Collections.emptyList());
	}

	public boolean execute(String sql) throws SQLException {
		return run(sql, Collections.emptyList()) != null;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public int getUpdateCount() {
		// -1 tells JDBC callers there is no update count for the current result.
		return -1;
	}

	public boolean getMoreResults() {
		// Per JDBC, false means no further result; the current one is dropped, so getResultSet
		// then gives null.
		resultSet = null;
		return false;
	}

	public Connection getConnection() {
		return connection;
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public int executeUpdate(String sql) throws SQLException { return update(sql, Collections.emptyList()); }
	public int getMaxFieldSize() throws SQLException { throw unsupported(); }
	public void setMaxFieldSize(int max) throws SQLException { throw unsupported(); }
	public int getMaxRows() throws SQLException { throw unsupported(); }
	public void setMaxRows(int max) throws SQLException { throw unsupported(); }
	public void setEscapeProcessing(boolean enable) throws SQLException { throw unsupported(); }
	public int getQueryTimeout() throws SQLException { throw unsupported(); }
	public void setQueryTimeout(int seconds) throws SQLException { throw unsupported(); }
	public void cancel() throws SQLException { throw unsupported(); }
	public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public void setCursorName(String name) throws SQLException { throw unsupported(); }
	public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public void setFetchSize(int rows) throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	public int getResultSetConcurrency() throws SQLException { throw unsupported(); }
	public int getResultSetType() throws SQLException { throw unsupported(); }
	public void addBatch(String sql) throws SQLException { throw unsupported(); }
	public void clearBatch() throws SQLException { throw unsupported(); }
	public int[] executeBatch() throws SQLException { throw unsupported(); }
	public boolean getMoreResults(int current) throws SQLException { throw unsupported(); }
	/**
	 * The records returned by the last update, or null before any update has run.
	 */
	public ResultSet getGeneratedKeys() { return generatedKeys; }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	public int getResultSetHoldability() throws SQLException { throw unsupported(); }
	public void setPoolable(boolean poolable) throws SQLException { throw unsupported(); }
	public boolean isPoolable() throws SQLException { throw unsupported(); }
	public void closeOnCompletion() throws SQLException { throw unsupported(); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }

	/**
	 * EXECUTE DownloadAttachment name = value, ...: the arguments are the operation's inputs, an
	 * OutputStream given as the object "stream:" + its name; its outputs are the result's rows.
	 */
	private ResultSet execute(ExecuteStatement statement, List<Object> parameters) throws Exception {
		// Only one procedure name is accepted, compared ignoring case; any other name is an
		// Unknown procedure error.
		if (!statement.getProcedureName().equalsIgnoreCase("DownloadAttachment")) throw Errors.create("Unknown procedure", "Unknown stored procedure '{0}'.", statement.getProcedureName());
		DataRecord inputs = new DataRecord();
		Map<String, Object> objects = new java.util.HashMap<String, Object>();
		for (ParameterExpression argument : statement.getArguments()) {
			// Arguments are evaluated with no row, so they can be literals or bound parameters. An
			// OutputStream is passed as an object, any other value as text, and null stays null.
			Object value = argument.evaluate(on(null, parameters)).getValue();
			if (value instanceof java.io.OutputStream) objects.put("stream:" + argument.getName(), value);
			else inputs.put(argument.getName(), value == null ? null : value.toString());
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		// Each output row of the download becomes a result row of its FileName and
		// Base64EncodedData values.
		for (DataRecord row : connection.execute(new AttachmentDownloader(), inputs, objects)) rows.add(new Object[] {row.get("FileName"), row.get("Base64EncodedData")});
		ColumnInfo[] columns = {new ColumnInfo("FileName", Types.VARCHAR, 0), new ColumnInfo("Base64EncodedData", Types.VARCHAR, 0)};
		return connection.createResultSet(new ResultSource(columns, rows, statement));
	}

	/**
	 * Replaced by each successful update.
	 */
	private ResultSet generatedKeys;

	/**
	 * INSERT with the values of its "?" parameters: a row into Table#TEMP is kept in the connection;
	 * into a table BatchRequestSender sends it, or with SELECT ... FROM Table#TEMP the rows kept.
	 * Gives the count of records that went in; the result records become the generated keys.
	 */
	int update(String sql, List<Object> parameters) throws SQLException {
		try {
			StatementNode parsed = SqlParser.parse(sql);
			// Any parsed statement other than SqlStatement, a SELECT included, is refused here.
			if (!(parsed instanceof SqlStatement)) throw new SQLFeatureNotSupportedException("Only INSERT statements can update.");
			SqlStatement statement = (SqlStatement) parsed;
			DataRecord row = new DataRecord();
			for (SelectItem item : statement.getSelect().getColumns()) {
				// Each item of the INSERT is a column = value pair. A ? value is evaluated now and
				// swapped for a literal holding the bound value as text, or a NULL literal.
				ColumnExpression pair = (ColumnExpression) item;
				if (pair.getValue() instanceof PlaceholderExpression) {
					Object value = pair.evaluate(on(null, parameters)).getValue();
					pair.replaceChild(pair.getValue(), new PlaceholderExpression(new Literal(value == null ? LiteralType.NULL : LiteralType.STRING, value == null ? null : value.toString())));
				}
				// Only pairs whose value is constant go into the row; the others are left out of
				// it.
				if (pair.isConstant()) row.put(pair.getColumnName(), SelectItemValues.value(pair));
			}
			String table = statement.getTable().getName();
			// Example: Invoice#TEMP or invoice#temp is kept in the connection's engine. Invoice is
			// sent through BatchRequestSender, with its sys_tables definition as inputs and the
			// parsed statement as the object "statement".
			boolean temporary = table.toUpperCase().endsWith("#TEMP");
			List<DataRecord> records = new ArrayList<DataRecord>();
			if (temporary) connection.getEngine().insert(table, row);
			else records = connection.execute(new BatchRequestSender(), connection.definition(table), new java.util.HashMap<String, Object>(Map.of("statement", statement)));
			ColumnInfo[] columns = BaseConnection.columnsOf(records);
			List<Object[]> values = new ArrayList<Object[]>();
			// A temporary insert counts 1. A sent insert counts each returned record whose Success
			// is not the text false, so records with true, false and no Success give 2.
			int count = temporary ? 1 : 0;
			for (DataRecord record : records) {
				Object[] value = new Object[columns.length];
				for (int i = 0; i < value.length; i++) value[i] = record.get(columns[i].getName());
				values.add(value);
				if (!"false".equals(record.get("Success"))) count++;
			}
			// The returned records, with the columns columnsOf finds in them, become the generated
			// keys; a temporary insert leaves an empty result with no columns.
			generatedKeys = connection.createResultSet(new ResultSource(columns, values, statement));
			return count;
		}
		catch (SQLException e) {
			throw e;
		}
		catch (Exception e) {
			throw BaseConnection.toSqlException(e);
		}
	}
}
