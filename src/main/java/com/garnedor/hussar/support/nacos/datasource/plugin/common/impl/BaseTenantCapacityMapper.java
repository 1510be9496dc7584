/*
 * Adapts the parent tenant_capacity mapper to the dialect registered for getDataSource(). The
 * lookup of ids and tenant ids above a given id is written here with a dialect row cap.
 * Generated-key column names come from the dialect.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.plugin.datasource.constants.FieldConstant;
import com.alibaba.nacos.plugin.datasource.impl.mysql.TenantCapacityMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

/**
 * 数据库相关操作
 * @className: BaseTenantCapacityMapper
 */
public class BaseTenantCapacityMapper extends TenantCapacityMapperByMySql {

    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    /**
     * 查询需要修正使用量的租户容量信息
     */
    @Override
    public MapperResult getCapacityList4CorrectUsage(MapperContext context) {
        // Both the id lower bound and the row cap are placeholders. They are bound from the
        // context's ID and LIMIT_SIZE where-parameters, in that order, so the dialect's cap mark
        // must follow the id mark.
        String sql = databaseDialect.getLimitTopSqlWithMark("SELECT id, tenant_id FROM tenant_capacity WHERE id>?");
        return new MapperResult(sql, CollectionUtils.list(context.getWhereParameter(FieldConstant.ID),
                context.getWhereParameter(FieldConstant.LIMIT_SIZE)));
    }

    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return databaseDialect.getReturnPrimaryKeys();
    }
}
