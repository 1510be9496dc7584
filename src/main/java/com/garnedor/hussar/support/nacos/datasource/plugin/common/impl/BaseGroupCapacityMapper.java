/*
 * Overrides two MySQL group capacity statements so that the row-limiting syntax and the
 * generated-key columns come from a database dialect resolved once per instance. All other
 * statements are inherited unchanged.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.plugin.datasource.constants.FieldConstant;
import com.alibaba.nacos.plugin.datasource.impl.mysql.GroupCapacityMapperByMysql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;

/**
 * 数据库相关操作
 * @className: BaseGroupCapacityMapper
 */
public class BaseGroupCapacityMapper extends GroupCapacityMapperByMysql {

    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    /**
     * 按页大小查询分组容量信息
     */
    @Override
    public MapperResult selectGroupInfoBySize(MapperContext context) {
        // The shown text has one placeholder, for the id lower bound. Two values are bound below,
        // so the dialect must add a second placeholder for the row limit.
        String sql = databaseDialect.getLimitTopSqlWithMark("SELECT id, group_id FROM group_capacity WHERE id > ?");
        // Values are bound in order: the given id first, then pageSize as the row cap. The result
        // is at most pageSize rows whose id is greater than the given id.
        return new MapperResult(sql, CollectionUtils.list(context.getWhereParameter(FieldConstant.ID),context.getPageSize()));
    }

    /**
     * getPrimaryKeyGeneratedKeys
     *
     * @return Returns the generated primary key array.
     */
    @Override
    public String[] getPrimaryKeyGeneratedKeys() {
        return databaseDialect.getReturnPrimaryKeys();
    }
}
