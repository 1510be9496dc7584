/*
 * Builds KingBase paging SQL by appending OFFSET and LIMIT clauses to a query, either with literal
 * numbers computed from a page number and size or with ? marks to bind later.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.dialect;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.PrimaryKeyConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;

/**
 * KingBase数据库方言.
 *
 */
public class KingBaseDatabaseDialect implements DatabaseDialect {

    @Override
    public String getLimitPageSql(String sql, int pageNo, int pageSize) {
        // Page numbers start at 1: page 3 with size 10 appends OFFSET 20 LIMIT 10.
        return sql + " OFFSET " + getPagePrevNum(pageNo, pageSize) + " LIMIT " + getPageLastNum(pageNo, pageSize);
    }

    @Override
    public String getLimitPageSqlWithOffset(String sql, int startRow, int pageSize) {
        return sql + " OFFSET " + startRow + " LIMIT " + pageSize;
    }

    @Override
    public String getLimitPageSqlWithMark(String sql) {
        // Callers bind the offset to the first mark and the row count to the second.
        return sql + " OFFSET ? LIMIT ?";
    }

    @Override
    public String getLimitTopSqlWithMark(String sql) {
        return sql + " LIMIT ?";
    }

    @Override
    public int getPageLastNum(int currentPage, int pageSize) {
        return pageSize;
    }

    @Override
    public int getPagePrevNum(int currentPage, int pageSize) {
        // Page 1 gives offset 0, and page 0 or below gives a negative offset.
        return (currentPage - 1) * pageSize;
    }

    @Override
    public String getType() {
        return DatabaseTypeConstant.KINGBASE;
    }

    @Override
    public String[] getReturnPrimaryKeys() {
        return PrimaryKeyConstant.LOWER_RETURN_PRIMARY_KEYS;
    }
}
