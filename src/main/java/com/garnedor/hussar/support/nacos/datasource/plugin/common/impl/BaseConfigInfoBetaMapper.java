/*
 * Builds the beta config table's dump-all page query and its primary-key settings through a
 * dialect looked up once per instance, and inherits the other MySQL statements. The public paging
 * helper forwards to that dialect. The dump query uses the helper to page over ids, then joins
 * back to the table for full rows.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.plugin.datasource.constants.TableConstant;
import com.alibaba.nacos.plugin.datasource.impl.mysql.ConfigInfoBetaMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

import java.util.Collections;

/**
 * 数据库相关操作
 * @className: BaseConfigInfoBetaMapper
 */
public class BaseConfigInfoBetaMapper extends ConfigInfoBetaMapperByMySql {

    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    @Override
    public MapperResult findAllConfigInfoBetaForDumpAllFetchRows(MapperContext context) {
        final int startRow = context.getStartRow();
        final int pageSize = context.getPageSize();
        // Paging runs over the narrow query that selects only ids in id order, so the dialect's
        // limit syntax wraps a small result. The outer join then fetches full columns only for
        // that page's ids.
        String sqlFetchRows = getLimitPageSqlWithOffset("SELECT id FROM config_info_beta ORDER BY id", startRow, pageSize);

        String sqlFetchRows2 = " SELECT t.id,data_id,group_id,tenant_id,app_name,content,md5,gmt_modified,beta_ips,encrypted_data_key FROM ( " +
                sqlFetchRows + " ) g, config_info_beta t WHERE g.id = t.id ";

        // No parameters are bound, because the dialect has already written startRow and pageSize
        // into the SQL text.
        return new MapperResult(sqlFetchRows2, Collections.emptyList());
    }

    /**
     * 主键
     */
    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return this.databaseDialect.getReturnPrimaryKeys();
    }

    @Override
    public String getTableName() {
        return TableConstant.CONFIG_INFO_BETA;
    }

    /**
     * 分页查询语句
     */
    public String getLimitPageSqlWithOffset(String sql, int startRow, int pageSize) {
        return databaseDialect.getLimitPageSqlWithOffset(sql, startRow, pageSize);
    }
}
