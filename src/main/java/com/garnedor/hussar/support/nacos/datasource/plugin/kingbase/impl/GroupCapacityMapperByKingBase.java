/*
 * Group capacity mapper for KingBase: its data source name is the kingbase constant, and its
 * function names are resolved by TrustedKingBaseFunctionEnum.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.impl;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.impl.BaseGroupCapacityMapper;

/**
 * 适配KingBase.
 *
 */
public class GroupCapacityMapperByKingBase extends BaseGroupCapacityMapper {

    /**
     * 获取数据源名称.
     *
     * @return 数据库名称
     */
    @Override
    public String getDataSource() {
        // A constant is returned, so every instance reports the same data source.
        return DatabaseTypeConstant.KINGBASE;
    }

    @Override
    public String getFunction(String functionName) {
        return TrustedKingBaseFunctionEnum.getFunctionByName(functionName);
    }
}
