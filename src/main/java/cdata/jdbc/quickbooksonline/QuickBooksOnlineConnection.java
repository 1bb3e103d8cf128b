/*
 * Acts as the driver's connection: it keeps the base connection's setup and overrides the three
 * factory methods, so that statements, result sets built from a result source, and result-set
 * metadata all come from this package's classes.
 */
package cdata.jdbc.quickbooksonline;

import RenviLio.BaseConnection;
import RenviLio.BaseResultSet;
import RenviLio.ColumnInfo;
import RenviLio.ResultSource;
import RenviLio.StatementNode;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The driver's connection: creates this package's statements, result sets and metadata.
 */
public class QuickBooksOnlineConnection extends BaseConnection {

  /**
   * Package-private, so only code in this package, such as the driver's connect, can create a
   * connection.
   */
  QuickBooksOnlineConnection(String productName, String connectionString) throws SQLException {
    super(productName, connectionString);
  }

  @Override
  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
    return new QuickBooksOnlineStatement(this, type, concurrency, holdability);
  }

  @Override
  public BaseResultSet createResultSet(ResultSource source) throws SQLException {
    return new QuickBooksOnlineSPResultSet(source, this);
  }

  @Override
  public ResultSetMetaData createMetaData(ColumnInfo[] columns, StatementNode statement) throws SQLException {
    return new QuickBooksOnlineResultSetMetaData(this, columns, statement);
  }
}
