/*
 * Supplies the tag config table's name, its dialect-chosen generated-key columns and a paged dump
 * query, and leaves the other statements to the MySQL parent. The dialect is resolved once per
 * instance when the field is initialized.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.plugin.datasource.constants.TableConstant;
import com.alibaba.nacos.plugin.datasource.impl.mysql.ConfigInfoTagMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

import java.util.Collections;

/**
 * 数据库相关操作
 * @className: BaseConfigInfoTagMapper
 */
public class BaseConfigInfoTagMapper extends ConfigInfoTagMapperByMySql {

    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());


    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return this.databaseDialect.getReturnPrimaryKeys();
    }

    /**
     * 根据分页获取标签信息
     */
    @Override
    public MapperResult findAllConfigInfoTagForDumpAllFetchRows(MapperContext context) {
        final int startRow = context.getStartRow();
        final int pageSize = context.getPageSize();
        //分页查询的sql
        String sqlFetchRows = databaseDialect.getLimitPageSqlWithOffset("SELECT id FROM config_info_tag ORDER BY id", startRow, pageSize);
        String sqlFetchRows2 = " SELECT t.id,data_id,group_id,tenant_id,tag_id,app_name,content,md5,gmt_modified FROM ( " +sqlFetchRows + " ) g, config_info_tag t WHERE g.id = t.id ";
        // The parameter list is empty because the page bounds are written into the generated SQL.
        return new MapperResult(sqlFetchRows2, Collections.emptyList());
    }

    @Override
    public String getTableName() {
        return TableConstant.CONFIG_INFO_TAG;
    }
}
