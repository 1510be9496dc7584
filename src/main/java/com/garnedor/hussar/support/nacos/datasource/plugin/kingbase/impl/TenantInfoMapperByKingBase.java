/*
 * Tenant info mapper for KingBase: the data source is reported as the kingbase constant, and
 * function names go through TrustedKingBaseFunctionEnum.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.impl;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.impl.BaseTenantInfoMapper;

/**
 * 实现TenantInfoMapper接口，适配KingBase.
 *
 */
public class TenantInfoMapperByKingBase extends BaseTenantInfoMapper {

    /**
     * 获取数据源.
     * @return 数据源名称.
     */
    public String getDataSource() {
        // The same fixed kingbase string is returned on every call.
        return DatabaseTypeConstant.KINGBASE;
    }

    @Override
    public String getFunction(String functionName) {
        return TrustedKingBaseFunctionEnum.getFunctionByName(functionName);
    }
}
