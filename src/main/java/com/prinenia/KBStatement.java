package com.prinenia;

import java.sql.SQLException;

/**
 * Kingbase-specific statement API.
 */
public interface KBStatement {
  // special values for infinite dates
  long DATE_POSITIVE_INFINITY = 9223372036825200000L;
  long DATE_POSITIVE_SMALLER_INFINITY = 185543533774800000L;
  long DATE_NEGATIVE_INFINITY = -9223372036832400000L;
  long DATE_NEGATIVE_SMALLER_INFINITY = -185543533774800000L;

  /**
   * Sets the prepare threshold for the statement.
   *
   * @param newThreshold the new value for the threshold.
   * @throws SQLException if a database error occurs
   */
  void setPrepareThreshold(int newThreshold) throws SQLException;

  /**
   *
   * @return the lastOID.
   * @throws SQLException if a database error occurs
   */
  long getLastOID() throws SQLException;

  /**
   *
   * @return the prepareThreshold.
   */
  int getPrepareThreshold();

  /**
   *
   * @return the useServerPrepare.
   */
  boolean isUseServerPrepare();

  /**
   * Sets whether server-side prepared statements are used.
   *
   * @param flag flag
   * @throws SQLException if a database error occurs
   */
  @Deprecated
  void setUseServerPrepare(boolean flag) throws SQLException;
}
