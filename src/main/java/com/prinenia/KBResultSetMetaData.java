package com.prinenia;

import java.sql.SQLException;

/**
 * KB-specific result set metadata.
 */
public interface KBResultSetMetaData {

  /**
   * @param column column
   * @return base column name
   * @throws SQLException sqlException
   */
  String getBaseColumnName(int column) throws SQLException;

  /**
   * @param column column
   * @return format code
   * @throws SQLException sqlException
   */
  int getFormat(int column) throws SQLException;

  /**
   * @param column column
   * @return base table name
   * @throws SQLException sqlException
   */
  String getBaseTableName(int column) throws SQLException;

  /**
   * @param column column
   * @return whether the column is invisible
   * @throws SQLException sqlException
   */
  boolean isColumnInvisible(int column) throws SQLException;

  /**
   * @param column column
   * @return base schema name
   * @throws SQLException sqlException
   */
   String getBaseSchemaName(int column) throws SQLException;

}
