/*
 * Adapts the parent tag-relation mapper to the dialect registered for getDataSource(). The two
 * paged config lookups keep the parent's SQL up to its last " LIMIT " and let the dialect page it
 * from the context's start row and page size. Generated-key column names also come from the
 * dialect.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.plugin.datasource.impl.mysql.ConfigTagsRelationMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

/**
 * 数据库相关操作
 * @className: BaseConfigTagsRelationMapper
 */
public class BaseConfigTagsRelationMapper extends ConfigTagsRelationMapperByMySql {

    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return databaseDialect.getReturnPrimaryKeys();
    }

    @Override
    public MapperResult findConfigInfo4PageFetchRows(MapperContext context) {
        return pageWithOffset(super.findConfigInfo4PageFetchRows(context), context);
    }

    @Override
    public MapperResult findConfigInfoLike4PageFetchRows(MapperContext context) {
        return pageWithOffset(super.findConfigInfoLike4PageFetchRows(context), context);
    }

    /**
     * 去掉MySQL的LIMIT, 按方言分页
     */
    private MapperResult pageWithOffset(MapperResult mysqlResult, MapperContext context) {
        // Parent SQL without " LIMIT " makes substring throw. The parent's parameters are reused
        // unchanged, so they must fit the SQL left before the cut.
        String sql = mysqlResult.getSql().substring(0, mysqlResult.getSql().lastIndexOf(" LIMIT "));
        return new MapperResult(databaseDialect.getLimitPageSqlWithOffset(sql, context.getStartRow(), context.getPageSize()),
                mysqlResult.getParamList());
    }
}
