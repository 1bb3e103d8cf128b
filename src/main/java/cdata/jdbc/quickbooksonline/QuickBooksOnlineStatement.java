/*
 * Supplies this driver's public JDBC Statement type, forwarding the connection and result-set
 * options unchanged to the base statement.
 */
package cdata.jdbc.quickbooksonline;

import RenviLio.BaseConnection;
import RenviLio.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class QuickBooksOnlineStatement extends BaseStatement implements Statement {

  public QuickBooksOnlineStatement(BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // A fixed 2 goes to the base constructor ahead of the caller's three result-set arguments.
    super(conn, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

}
