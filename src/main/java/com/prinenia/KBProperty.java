/*
 * Reads and writes driver settings in a Properties object, falling back to the default given here
 * when a key is absent. The typed getters parse that string as an int or a boolean.
 */
package com.prinenia;

import java.util.Properties;

/**
 * The driver's connection properties: each one's key is its constant's name.
 */
public enum KBProperty {
    KB_HOST("localhost"),
    KB_PORT("54321"),
    /**
     * A null default means an unset key reads as null.
     */
    KB_DBNAME(null),
    USER(null),
    PASSWORD(null),
    SOCKET_TIMEOUT("0"),
    REPLICATION(null),
    // read/write dispatching over a master (KB_HOST/KB_PORT) and its standbys (SLAVE_ADD/SLAVE_PORT), lists comma-separated
    USEDISPATCH("false"),
    SLAVE_ADD(null),
    SLAVE_PORT(null),
    NODE_LIST(null),
    MASTER_CHECK("false"),
    MONITORINTERVAL("5"),
    MONITOR_SOCKET_TIMEOUT("5"),
    READ_LIST_STRATEGY("1"),
    DIFFERENT_LSN("0"),
    HOSTLOADRATE("0"),
    LOADBALANCE_STRATEGY("1"),
    STABLE_SLAVE("false"),
    RETRYTIMES("5"),
    RETRYINTERVAL("5"),
    WRITE_IS_RETRY("false"),
    TRANSACTIONDISPATCHSTRATEGY("2"),
    WHITELIST(null),
    BLACKLIST(null),
    MASTERFUNCTIONLIST(null),
    ALL_SEND_FUNCTION_LIST(null),
    TEMPTABLE(null),
    MASTER_KEYWORD(null);

    private final String defaultValue;

    KBProperty(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String get(Properties properties) {
        return properties.getProperty(name(), defaultValue);
    }

    public int getInt(Properties properties) {
        String value = get(properties);
        try {
            // An unset key with a null default reaches parseInt as null, which fails too. An unset
            // KB_PORT reads as 54321, but an unset SLAVE_PORT gives IllegalArgumentException
            // ending "was: null".
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name() + " must be an integer but was: " + value, e);
        }
    }

    public int getIntNoCheck(Properties properties) {
        // Same parse without the wrapping, so a bad value surfaces as NumberFormatException.
        return Integer.parseInt(get(properties));
    }

    public boolean getBoolean(Properties properties) {
        // Only "true", in any case, gives true; null or any other text gives false.
        return Boolean.parseBoolean(get(properties));
    }

    public void set(Properties properties, String value) {
        properties.setProperty(name(), value);
    }
}
