/*
 * Maps SQL function names through TrustedKingBaseFunctionEnum, so names not listed there throw
 * IllegalArgumentException. Reports DatabaseTypeConstant.KINGBASE as its data source type.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.impl;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.impl.BaseHistoryConfigInfoMapper;

/**
 * 适配KingBase.
 *
 */
public class HistoryConfigInfoMapperByKingBase extends BaseHistoryConfigInfoMapper {

    @Override
    public String getFunction(String functionName) {
        return TrustedKingBaseFunctionEnum.getFunctionByName(functionName);
    }

    @Override
    public String getDataSource() {
        return DatabaseTypeConstant.KINGBASE;
    }
}
