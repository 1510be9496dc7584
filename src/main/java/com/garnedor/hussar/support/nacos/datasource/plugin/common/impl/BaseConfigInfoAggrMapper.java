/*
 * Supplies the SQL and key-column settings for the aggregate config table and reuses the MySQL
 * mapper for every statement it does not override. A database dialect is looked up once per
 * instance. That dialect decides how the page query is wrapped for paging and which generated-key
 * columns inserts return.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.plugin.datasource.constants.FieldConstant;
import com.alibaba.nacos.plugin.datasource.constants.TableConstant;
import com.alibaba.nacos.plugin.datasource.impl.mysql.ConfigInfoAggrMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

import java.util.List;

/**
 * 数据库相关操作
 * @className: BaseConfigInfoAggrMapper
 */
public class BaseConfigInfoAggrMapper extends ConfigInfoAggrMapperByMySql {

    /**
     * Resolved while the instance is being built, from whatever name getDataSource() reports, and
     * shared by both methods below.
     */
    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    @Override
    public String getTableName() {
        return TableConstant.CONFIG_INFO_AGGR;
    }

    /**
     * getPrimaryKeyGeneratedKeys
     *
     * @return Returns the generated primary key array.
     */
    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        // Insert callers read these column names back as generated keys, so the dialect chooses
        // them, not the MySQL parent.
        return databaseDialect.getReturnPrimaryKeys();
    }

    /**
     * 分页查询聚合配置信息
     */
    @Override
    public MapperResult findConfigInfoAggrByPageFetchRows(MapperContext context) {
        int startRow = context.getStartRow();
        int pageSize = context.getPageSize();
        String dataId = (String) context.getWhereParameter(FieldConstant.DATA_ID);
        String group = (String) context.getWhereParameter(FieldConstant.GROUP_ID);
        String tenant = (String) context.getWhereParameter(FieldConstant.TENANT_ID);
        //拼接分页的sql
        String sqlFetchRows = databaseDialect.getLimitPageSqlWithOffset("SELECT data_id,group_id,tenant_id,datum_id,app_name,content FROM config_info_aggr WHERE data_id= ? AND group_id= ? AND tenant_id= ? ORDER BY datum_id", startRow, pageSize);
        // The order must match the three WHERE placeholders: data_id, group_id, then tenant_id.
        // Only three values are bound, so the dialect has already written startRow and pageSize
        // into the SQL text.
        List<Object> paramList = CollectionUtils.list(dataId, group, tenant);
        return new MapperResult(sqlFetchRows, paramList);
    }
}
