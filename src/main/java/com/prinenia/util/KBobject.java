/*
 * Holds a type name and a string value. Equality and hash code use only the value, so two objects
 * with different types but equal values compare equal.
 */
package com.prinenia.util;

import com.prinenia.jdbc.CompatibleDB;

import java.io.Serializable;
import java.sql.SQLException;

public class KBobject implements Serializable, Cloneable {

    protected String type;
    protected String _value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) throws SQLException {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    public boolean equals(Object obj) {
        if (obj instanceof KBobject) {
            String otherValue = ((KBobject) obj).getValue();
            // A null value equals only another null value. This matches hashCode, which maps null
            // to 0.
            return otherValue == null ? getValue() == null : otherValue.equals(getValue());
        }
        return false;
    }

    public int hashCode() {
        String value = getValue();
        return value == null ? 0 : value.hashCode();
    }

    public static String assert_(String s) { return CompatibleDB.interface_(s); }
}
