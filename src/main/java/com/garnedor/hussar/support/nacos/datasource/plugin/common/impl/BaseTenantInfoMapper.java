/*
 * Keeps the parent tenant_info mapper's queries and only takes generated-key column names from the
 * dialect registered for getDataSource(). An unregistered type makes construction throw
 * IllegalArgumentException.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.plugin.datasource.impl.mysql.TenantInfoMapperByMySql;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

/**
 * 数据库相关操作
 * @className: BaseTenantInfoMapper
 */
public class BaseTenantInfoMapper extends TenantInfoMapperByMySql {

    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return databaseDialect.getReturnPrimaryKeys();
    }
}
