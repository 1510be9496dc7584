/*
 * Rewrites the parent's config_info queries for the dialect that DatabaseDialectManager returns
 * for getDataSource(). Nine paging methods take the parent's SQL, cut it at its last " LIMIT " and
 * let the dialect add paging. The other four (findAllConfigKey, findAllConfigInfoBaseFetchRows,
 * listGroupKeyMd5ByPageFetchRows and findAllConfigInfoFetchRows) build their own SQL. That SQL
 * pages only ids, in id order, inside a subquery, then joins them back to config_info by id. The
 * dialect also supplies the column names reported for generated keys.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.plugin.datasource.constants.FieldConstant;
import com.alibaba.nacos.plugin.datasource.impl.mysql.ConfigInfoMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

import java.util.Collections;

/**
 * 数据库相关操作
 * @className: BaseConfigInfoMapper
 */
public class BaseConfigInfoMapper extends ConfigInfoMapperByMySql {

    /**
     * Set while the object is being built, so getDataSource() runs before any subclass field is
     * initialised and must not depend on one. A type with no registered dialect makes construction
     * fail with IllegalArgumentException.
     */
    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    /**
     * getPrimaryKeyGeneratedKeys
     *
     * @return Returns the generated primary key array.
     */
    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return databaseDialect.getReturnPrimaryKeys();
    }

    @Override
    public MapperResult findConfigInfoByAppFetchRows(MapperContext context) {
        return pageWithOffset(super.findConfigInfoByAppFetchRows(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult getTenantIdList(MapperContext context) {
        return pageWithOffset(super.getTenantIdList(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult getGroupIdList(MapperContext context) {
        return pageWithOffset(super.getGroupIdList(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult findAllConfigKey(MapperContext context) {
        // The start row and page size reach the dialect as plain numbers, so the tenant LIKE
        // pattern is the only bound parameter.
        String sql = " SELECT data_id,group_id,app_name  FROM ( "
                + databaseDialect.getLimitPageSqlWithOffset(" SELECT id FROM config_info WHERE tenant_id LIKE ? ORDER BY id",
                context.getStartRow(), context.getPageSize()) + " )" + " g, config_info t WHERE g.id = t.id  ";
        return new MapperResult(sql, CollectionUtils.list(context.getWhereParameter(FieldConstant.TENANT_ID)));
    }

    @Override
    public MapperResult findAllConfigInfoBaseFetchRows(MapperContext context) {
        String sql = "SELECT t.id,data_id,group_id,content,md5" + " FROM ( "
                + databaseDialect.getLimitPageSqlWithOffset("SELECT id FROM config_info ORDER BY id",
                context.getStartRow(), context.getPageSize()) + " )" + " g, config_info t  WHERE g.id = t.id ";
        // No parameters are passed, so the dialect's paged SQL must carry its offset and size
        // inline.
        return new MapperResult(sql, Collections.emptyList());
    }

    @Override
    public MapperResult findAllConfigInfoFragment(MapperContext context) {
        return pageWithOffset(super.findAllConfigInfoFragment(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult findChangeConfigFetchRows(MapperContext context) {
        // Pages from row 0 with the context's page size, not from context.getStartRow().
        return pageWithOffset(super.findChangeConfigFetchRows(context), 0, context.getPageSize());
    }

    @Override
    public MapperResult listGroupKeyMd5ByPageFetchRows(MapperContext context) {
        String sql = "SELECT t.id,data_id,group_id,tenant_id,app_name,md5,type,gmt_modified,encrypted_data_key FROM ( "
                + databaseDialect.getLimitPageSqlWithOffset("SELECT id FROM config_info ORDER BY id",
                context.getStartRow(), context.getPageSize()) + " ) g, config_info t WHERE g.id = t.id";
        return new MapperResult(sql, Collections.emptyList());
    }

    @Override
    public MapperResult findConfigInfoBaseLikeFetchRows(MapperContext context) {
        return pageWithOffset(super.findConfigInfoBaseLikeFetchRows(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult findConfigInfo4PageFetchRows(MapperContext context) {
        return pageWithOffset(super.findConfigInfo4PageFetchRows(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult findConfigInfoBaseByGroupFetchRows(MapperContext context) {
        return pageWithOffset(super.findConfigInfoBaseByGroupFetchRows(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult findConfigInfoLike4PageFetchRows(MapperContext context) {
        return pageWithOffset(super.findConfigInfoLike4PageFetchRows(context), context.getStartRow(), context.getPageSize());
    }

    @Override
    public MapperResult findAllConfigInfoFetchRows(MapperContext context) {
        // Here paging is left to the placeholders from getLimitPageSqlWithMark. They are bound
        // after the tenant pattern, start row first and then page size, so the dialect's marks
        // must expect that order.
        String sql = "SELECT t.id,data_id,group_id,tenant_id,app_name,content,md5 "
                + " FROM (  " + databaseDialect.getLimitPageSqlWithMark("SELECT id FROM config_info WHERE tenant_id LIKE ? ORDER BY id")
                + " )" + " g, config_info t  WHERE g.id = t.id ";
        return new MapperResult(sql, CollectionUtils.list(context.getWhereParameter(FieldConstant.TENANT_ID),
                context.getStartRow(), context.getPageSize()));
    }

    /**
     * 去掉MySQL的LIMIT, 按方言分页
     */
    private MapperResult pageWithOffset(MapperResult mysqlResult, int startRow, int pageSize) {
        // Keeps only the text before the last " LIMIT ": "SELECT id FROM t ORDER BY id LIMIT 0,10"
        // becomes "SELECT id FROM t ORDER BY id". If that text is absent, lastIndexOf gives -1 and
        // substring throws. The parent's parameter list is passed on unchanged, so it must match
        // only the placeholders left before the cut.
        String sql = mysqlResult.getSql().substring(0, mysqlResult.getSql().lastIndexOf(" LIMIT "));
        return new MapperResult(databaseDialect.getLimitPageSqlWithOffset(sql, startRow, pageSize), mysqlResult.getParamList());
    }
}
