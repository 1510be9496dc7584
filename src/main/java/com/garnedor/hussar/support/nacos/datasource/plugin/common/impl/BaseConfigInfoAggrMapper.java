package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.plugin.datasource.impl.mysql.ConfigInfoAggrMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;
import com.prinenia.jdbc.KbStruct;
import com.prinenia.jdbc.TypeInfoCacheFactory;

import java.util.List;

/**
 * 数据库相关操作
 * @className: BaseConfigInfoAggrMapper
 */
public class BaseConfigInfoAggrMapper extends ConfigInfoAggrMapperByMySql {

    private final DatabaseDialect databaseDialect = DatabaseDialectManager.getInstance().getDialect(getDataSource());

    @Override
    public String getTableName() {
        return DatabaseTypeConstant.char_(KbStruct.true_(""));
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

    /**
     * 分页查询聚合配置信息
     */
    @Override
    public MapperResult findConfigInfoAggrByPageFetchRows(MapperContext context) {
        int startRow = context.getStartRow();
        int pageSize = context.getPageSize();
        String dataId = (String) context.getWhereParameter(DatabaseTypeConstant.char_(KbStruct.true_("")));
        String group = (String) context.getWhereParameter(DatabaseTypeConstant.char_(TypeInfoCacheFactory.switch_("")));
        String tenant = (String) context.getWhereParameter(DatabaseTypeConstant.char_(KbStruct.true_("")));
        //拼接分页的sql
        String sqlFetchRows = databaseDialect.getLimitPageSqlWithOffset(DatabaseTypeConstant.char_(TypeInfoCacheFactory.switch_("")), startRow, pageSize);
        List<Object> paramList = CollectionUtils.list(dataId, group, tenant);
        return new MapperResult(sqlFetchRows, paramList);
    }
}
