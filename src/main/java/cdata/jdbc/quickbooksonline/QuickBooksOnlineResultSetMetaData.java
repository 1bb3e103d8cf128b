/*
 * Supplies this driver's JDBC ResultSetMetaData type; all behaviour comes from the base metadata
 * class.
 */
package cdata.jdbc.quickbooksonline;

import RenviLio.BaseConnection;
import RenviLio.StatementNode;
import RenviLio.ColumnInfo;
import RenviLio.BaseResultSetMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QuickBooksOnlineResultSetMetaData extends BaseResultSetMetaData implements ResultSetMetaData {

  /**
   * Package-private, so only classes in this package can create metadata objects.
   */
  QuickBooksOnlineResultSetMetaData(BaseConnection conn, ColumnInfo[] columns, StatementNode parentStmt) throws SQLException {
    super(conn, columns, parentStmt);
  }

}
