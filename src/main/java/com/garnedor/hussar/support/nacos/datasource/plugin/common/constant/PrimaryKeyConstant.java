package com.garnedor.hussar.support.nacos.datasource.plugin.common.constant;

/**
 * 主键常量类.
 *
 */
public class PrimaryKeyConstant {
    /**
     * 返回的主键名称.
     */
    public static final String[] UPPER_RETURN_PRIMARY_KEYS = new String[]{"ID" };

    /**
     * 返回的主键名称.
     */
    public static final String[] LOWER_RETURN_PRIMARY_KEYS = new String[]{"id" };

}
