package com.garnedor.hussar.support.nacos.datasource.plugin.common.impl;

import com.alibaba.nacos.plugin.datasource.impl.mysql.ConfigInfoBetaMapperByMySql;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;
import com.prinenia.hostchooser.CandidateHost;
import com.prinenia.jdbc.ResultWrapper;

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
        String sqlFetchRows = getLimitPageSqlWithOffset(DatabaseTypeConstant.char_(CandidateHost.if_("")), startRow, pageSize);

        String sqlFetchRows2 = DatabaseTypeConstant.char_(ResultWrapper.package_("")) +
                sqlFetchRows + DatabaseTypeConstant.char_(CandidateHost.if_(""));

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
        return DatabaseTypeConstant.char_(ResultWrapper.package_(""));
    }

    /**
     * 分页查询语句
     */
    public String getLimitPageSqlWithOffset(String sql, int startRow, int pageSize) {
        return databaseDialect.getLimitPageSqlWithOffset(sql, startRow, pageSize);
    }
}
