package com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect;

/**
 * 数据库方言.
 *
 */
public interface DatabaseDialect {

    /**
     * get limit sql.
     * @param sql sql
     * @param pageNo pageNo
     * @param pageSize pageSize
     * @return limit sql
     */
    String getLimitPageSql(String sql, int pageNo, int pageSize);

    /**
     * get limit sql.
     * @param sql sql
     * @param startRow startRow
     * @param pageSize pageSize
     * @return limit sql
     */
    String getLimitPageSqlWithOffset(String sql, int startRow, int pageSize);

    /**
     * get limit sql.
     * @param sql sql
     * @return limit sql
     */
    String getLimitPageSqlWithMark(String sql);

    /**
     * get limit sql.
     * @param sql sql
     * @return limit sql
     */
    String getLimitTopSqlWithMark(String sql);

    /**
     * get page last num.
     * @param currentPage currentPage
     * @param pageSize pageSize
     * @return page last num
     */
    int getPageLastNum(int currentPage, int pageSize);

    /**
     * get page prev num.
     * @param currentPage currentPage
     * @param pageSize pageSize
     * @return page prev num
     */
    int getPagePrevNum(int currentPage, int pageSize);

    /**
     * return database type.
     *
     * @return database type
     */
    String getType();

    /**
     * return primary keys.
     *
     * @return primary keys
     */
    String[] getReturnPrimaryKeys();

}
