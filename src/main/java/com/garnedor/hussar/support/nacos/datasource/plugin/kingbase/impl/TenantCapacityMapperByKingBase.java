/*
 * Tenant capacity mapper that reports the kingbase data source and turns SQL function names into
 * KingBase ones via TrustedKingBaseFunctionEnum.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.impl;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.impl.BaseTenantCapacityMapper;

/**
 * 适配KingBase.
 *
 */
public class TenantCapacityMapperByKingBase extends BaseTenantCapacityMapper {
    @Override
    public String getDataSource() {
        return DatabaseTypeConstant.KINGBASE;
    }

    @Override
    public String getFunction(String functionName) {
        // The enum result is returned without change.
        return TrustedKingBaseFunctionEnum.getFunctionByName(functionName);
    }
}
