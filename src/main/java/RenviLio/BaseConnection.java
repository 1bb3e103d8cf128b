/*
 * Implements a JDBC connection on top of provider operations rather than a database. The
 * constructor turns the connection string into an options command, and every table read or
 * operation run starts from those options plus the caller's inputs. sys_tables is produced locally
 * from the table definitions; every other table is read by looking up its sys_tables definition
 * and running QueryOperation with it. getColumns reads the table and collects the names its rows
 * carry, so a table with no rows has no columns. prepareStatement wraps a plain statement in a
 * dynamic proxy that collects "?" values and hands them to BaseStatement's run or update; many
 * other JDBC calls throw SQLFeatureNotSupportedException.
 */
package RenviLio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to the service. On open, QuickBooksSettings turns the connection string into the
 * options every operation starts from. It reads tables (sys_tables from QuickBooksTableDefinitions,
 * the others through QueryOperation) and, as the SQL layer's MetaContext, gives a table's columns:
 * those of the rows the service returns for it. Subclasses create the statements, result sets and
 * metadata.
 */
public abstract class BaseConnection implements Connection, DriverConnection, MetaContext {
	/**
	 * The connection's options, filled once by the constructor; execute copies them into each
	 * run's parameters, and getProperty reads them.
	 */
	private final ProviderCommand options = new ProviderCommand();
	/**
	 * Objects shared with every operation run; the constructor puts the connection itself here
	 * under "connection".
	 */
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private boolean closed;

	protected BaseConnection(String productName, String connectionString) throws SQLException {
		objects.put("connection", this);
		try {
			// A JsonException from reading the settings surfaces as an SQLException whose SQL
			// state is the exception's code.
			QuickBooksSettings.configure(options, new ConnectionSettings(productName, connectionString));
		}
		catch (JsonException e) {
			throw toSqlException(e);
		}
	}

	public abstract Statement createStatement(int type, int concurrency, int holdability) throws SQLException;

	public abstract BaseResultSet createResultSet(ResultSource source) throws SQLException;

	public abstract ResultSetMetaData createMetaData(ColumnInfo[] columns, StatementNode statement) throws SQLException;

	/**
	 * Every row of the table, as the service (or, for sys_tables, the table definitions) gives it.
	 */
	List<DataRecord> readTable(String table) throws JsonException {
		ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
		// Rows reach this list through the rows::add callback the context is given.
		ExecutionContext context = new ExecutionContext(options, rows::add, objects);
		// sys_tables is checked first, so the definition lookup below, which reads sys_tables
		// itself, does not recurse again.
		if (table.equalsIgnoreCase("sys_tables")) {
			new QuickBooksTableDefinitions().defineTables(context);
			context.end();
			return rows;
		}
		// Any other table costs two reads: sys_tables for its definition, then the QueryOperation
		// run with that definition as inputs and a fresh object map.
		return execute(new QueryOperation(), definition(table), new HashMap<String, Object>());
	}

	/**
	 * The table's definition: the other: values of its row in sys_tables, without the prefix.
	 */
	DataRecord definition(String table) throws JsonException {
		DataRecord values = new DataRecord();
		for (DataRecord definition : readTable("sys_tables")) {
			// Table names match ignoring case, and every matching row contributes its values.
			if (!definition.get("TableName").equalsIgnoreCase(table)) continue;
			for (int i = 0; i < definition.size(); i++) {
				// Example: a column named other:url with value x becomes url = x, since "other:"
				// is 6 characters, hence substring(6); columns without the prefix are left out.
				if (definition.getName(i).startsWith("other:")) values.put(definition.getName(i).substring(6), definition.get(i));
			}
		}
		// A table with no matching row, or with matching rows but no other: values, is reported as
		// unknown.
		if (values.size() == 0) throw Errors.create("Unknown table", "Unknown table '{0}'.", table);
		return values;
	}

	/**
	 * The columns of the rows, each name once, in the order they first come.
	 */
	static ColumnInfo[] columnsOf(List<DataRecord> rows) {
		DataRecord names = new DataRecord();
		for (DataRecord row : rows) {
			// Names are used as keys of a DataRecord with null values, only to collect them; for
			// example, rows with Id, Name and with Id, Total give Id, Name, Total.
			for (int i = 0; i < row.size(); i++) names.put(row.getName(i), null);
		}
		ColumnInfo[] columns = new ColumnInfo[names.size()];
		// Every column is reported as VARCHAR with size 0, whatever its values hold.
		for (int i = 0; i < columns.length; i++) columns[i] = new ColumnInfo(names.getName(i), Types.VARCHAR, 0);
		return columns;
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
		// Each call reads the table afresh, so its columns are only those present in the rows
		// returned now, and none when it has no rows.
		return columnsOf(readTable(table));
	}

	static SQLException toSqlException(Exception e) {
		// The SQL state is the JsonException's code, and null for any other exception.
		return new SQLException(StringUtils.toMessage(e), e instanceof JsonException ? ((JsonException) e).getCode() : null, e);
	}

	static SQLException unsupported() {
		return new SQLFeatureNotSupportedException();
	}

	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	public Statement createStatement(int type, int concurrency) throws SQLException {
		return createStatement(type, concurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	/**
	 * A statement whose "?" parameters are bound with the set methods before it runs.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// The cast holds only while createStatement gives a BaseStatement; the proxy below needs
		// its run and update methods.
		BaseStatement statement = (BaseStatement) createStatement();
		// Bound values, where list index i holds parameter i + 1.
		ArrayList<Object> values = new ArrayList<Object>();
		return (PreparedStatement) Proxy.newProxyInstance(BaseConnection.class.getClassLoader(), new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
			String name = method.getName();
			// Methods that PreparedStatement inherits, such as close or the Statement execute
			// methods taking SQL, go straight to the wrapped statement; InvocationTargetException
			// is unwrapped so callers see the original exception.
			if (method.getDeclaringClass() != PreparedStatement.class) {
				try {
					return method.invoke(statement, args);
				}
				catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			// Any setX(index, value, ...) binds by position. The list grows with nulls up to the
			// index, so setting parameter 3 first leaves 1 and 2 null. setNull stores null because
			// its second argument is a type code, not a value, and extra arguments such as a
			// length are ignored.
			if (name.startsWith("set") && args.length >= 2 && args[0] instanceof Integer) {
				int index = (Integer) args[0];
				while (values.size() < index) values.add(null);
				values.set(index - 1, name.equals("setNull") ? null : args[1]);
				return null;
			}
			// clearParameters forgets every bound value. The execute methods run the SQL given to
			// prepareStatement with the values bound so far, and execute reports true when run
			// gives a non-null result. Any other PreparedStatement method is unsupported.
			if (name.equals("clearParameters")) values.clear();
			else if (name.equals("executeQuery")) return statement.run(sql, values);
			else if (name.equals("execute")) return statement.run(sql, values) != null;
			else if (name.equals("executeUpdate")) return statement.update(sql, values);
			else throw unsupported();
			return null;
		});
	}

	public void close() {
		// Closing only marks the connection; isClosed reports the mark.
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public String getCatalog() {
		return "QuickBooksOnline";
	}

	public String getSchema() {
		return "QuickBooksOnline";
	}

	public String nativeSQL(String sql) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
	public void setAutoCommit(boolean autoCommit) throws SQLException { throw unsupported(); }
	public boolean getAutoCommit() throws SQLException { throw unsupported(); }
	public void commit() throws SQLException { throw unsupported(); }
	public void rollback() throws SQLException { throw unsupported(); }
	public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
	public void setReadOnly(boolean readOnly) throws SQLException { throw unsupported(); }
	public boolean isReadOnly() throws SQLException { throw unsupported(); }
	public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
	public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
	public int getTransactionIsolation() throws SQLException { throw unsupported(); }
	public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
	public int getHoldability() throws SQLException { throw unsupported(); }
	public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
	public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
	public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	public Clob createClob() throws SQLException { throw unsupported(); }
	public Blob createBlob() throws SQLException { throw unsupported(); }
	public NClob createNClob() throws SQLException { throw unsupported(); }
	public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
	public boolean isValid(int timeout) throws SQLException { throw unsupported(); }
	public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public String getClientInfo(String name) throws SQLException { throw unsupported(); }
	public Properties getClientInfo() throws SQLException { throw unsupported(); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
	public void setSchema(String schema) throws SQLException { throw unsupported(); }
	public void abort(Executor executor) throws SQLException { throw unsupported(); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
	public int getNetworkTimeout() throws SQLException { throw unsupported(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }

	/**
	 * Every permission is granted: operations may write to disk.
	 */
	public void checkPermission(String permission, String operation) {
	}

	/**
	 * Runs the operation on the connection's options and the inputs, with the objects beside the
	 * shared ones; gives the rows it writes.
	 */
	List<DataRecord> execute(Operation operation, DataRecord inputs, Map<String, Object> objects) throws JsonException {
		DataRecord parameters = new DataRecord();
		// Options are copied first and the inputs after them, into a record made for this run
		// only.
		StringUtils.copyTo(options, parameters, true);
		StringUtils.copyTo(inputs, parameters, true);
		// The shared objects are added to the caller's map, which is changed in place; on a clash
		// of names the shared object replaces the caller's.
		objects.putAll(this.objects);
		ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
		// Rows written through either callback land in the same list.
		new ExecutionContext(options, rows::add, objects).execute(operation, parameters, rows::add);
		return rows;
	}

	/**
	 * One table engine per connection object, so temporary tables inserted by one statement are
	 * visible to the other statements of this connection.
	 */
	private final TableEngine engine = new TableEngine();

	/**
	 * The temporary tables (Name#TEMP) of the connection.
	 */
	public TableEngine getEngine() {
		return engine;
	}

	/**
	 * The value of a connection option, or null.
	 */
	public String getProperty(String name) {
		return options.get(name);
	}
}
