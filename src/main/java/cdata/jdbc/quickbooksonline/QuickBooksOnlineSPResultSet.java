/*
 * Supplies a JDBC ResultSet type built from a result source and connection, inheriting all
 * behaviour.
 */
package cdata.jdbc.quickbooksonline;

import RenviLio.ResultSource;
import RenviLio.BaseConnection;
import RenviLio.BaseResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QuickBooksOnlineSPResultSet extends BaseResultSet implements ResultSet {

  /**
   * Package-private; code outside this package cannot construct it directly.
   */
  QuickBooksOnlineSPResultSet(ResultSource source, BaseConnection conn) throws SQLException {
    super(source, conn);
  }

}
