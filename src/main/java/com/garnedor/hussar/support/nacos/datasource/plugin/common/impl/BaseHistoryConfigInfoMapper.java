/*
 * Keeps the inherited MySQL history config SQL but takes the generated-key column names from a
 * database dialect. The dialect is looked up once, at construction, from the value getDataSource()
 * returns.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.plugin.datasource.impl.mysql.HistoryConfigInfoMapperByMySql;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

/**
 * 历史配置信息 Mapper 基类.
 */
public class BaseHistoryConfigInfoMapper extends HistoryConfigInfoMapperByMySql {

    /**
     * The Database dialect.
     */
    private final DatabaseDialect databaseDialect;

    /**
     * Instantiates a new Base history config info mapper.
     */
    public BaseHistoryConfigInfoMapper() {
        // This runs inside the constructor, so any subclass override of getDataSource() runs
        // before that subclass's own fields are set and must return its value without them.
        this.databaseDialect = DatabaseDialectManager.getInstance().getDialect(this.getDataSource());
    }

    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return this.databaseDialect.getReturnPrimaryKeys();
    }
}
