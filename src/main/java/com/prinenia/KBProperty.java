package com.prinenia;

import java.util.Properties;

/**
 * The driver's connection properties: each one's key is its constant's name.
 */
public enum KBProperty {
    KB_HOST("localhost"),
    KB_PORT("54321"),
    KB_DBNAME(null),
    USER(null),
    PASSWORD(null);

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
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name() + " must be an integer but was: " + value, e);
        }
    }

    public int getIntNoCheck(Properties properties) {
        return Integer.parseInt(get(properties));
    }

    public boolean getBoolean(Properties properties) {
        return Boolean.parseBoolean(get(properties));
    }

    public void set(Properties properties, String value) {
        properties.setProperty(name(), value);
    }
}
