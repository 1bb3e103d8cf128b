/*
 * Registers itself with DriverManager when the class loads, then turns a prefixed URL plus
 * Properties into one connection string for a new connection. connect first checks the prefix. It
 * then copies each URL pair and after them each property into one builder, and hands the result to
 * the connection.
 */
package cdata.jdbc.quickbooksonline;

import RenviLio.ConnectionSettings;
import RenviLio.ConnectionStringBuilder;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: URL jdbc:quickbooksonline:Name=Value;Name=Value. The URL's pairs and then the
 * Properties' pairs make one connection string (a later pair wins).
 */
public class QuickBooksOnlineDriver implements Driver {
  static final String PREFIX = "jdbc:quickbooksonline:";
  static final String PRODUCT_NAME = "QuickBooks Online JDBC Driver";

  static {
    try {
      // Registering in the static initializer lets DriverManager.getConnection find the driver as
      // soon as the class is loaded; a failure becomes ExceptionInInitializerError, so the class
      // does not load at all.
      DriverManager.registerDriver(new QuickBooksOnlineDriver());
    }
    catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null for a URL without the prefix, as the Driver contract asks, lets DriverManager
    // go on to its other drivers.
    if (!acceptsURL(url)) return null;
    ConnectionStringBuilder builder = new ConnectionStringBuilder();
    // Everything after the prefix is read as pairs; for jdbc:quickbooksonline:A=1;B=2 the settings
    // hold A and B, in that order.
    ConnectionSettings pairs = new ConnectionSettings(PRODUCT_NAME, url.substring(PREFIX.length()));
    for (int i = 0; i < pairs.size(); i++) builder.appendPair(pairs.getName(i), pairs.get(i));
    if (info != null) {
      // stringPropertyNames also covers the Properties' defaults, and its set gives no fixed order
      // among the properties.
      for (String name : info.stringPropertyNames()) builder.appendPair(name, info.getProperty(name));
    }
    return new QuickBooksOnlineConnection(PRODUCT_NAME, builder.build());
  }

  @Override
  public boolean acceptsURL(String url) {
    // A plain case-sensitive prefix test; a null URL is refused rather than throwing.
    return url != null && url.startsWith(PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    // No properties are described, so tools that ask get an empty array.
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
