/*
 * Holds a geometric point as two doubles and converts it to and from the text form (x,y) and a
 * 16-byte binary form. setValue parses the text, getValue and toString print it, and setByteValue
 * and toBytes read and write the binary layout at a given offset.
 */
package com.prinenia.geometric;

import com.prinenia.util.GT;
import com.prinenia.util.KBBinaryObject;
import com.prinenia.util.KBobject;
import com.prinenia.util.KBtokenizer;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.sql.SQLException;

public class KBpoint extends KBobject implements KBBinaryObject, Serializable, Cloneable
{
    public double x;
    public double y;

    public KBpoint()
    {
        // The type name set here fills {0} in setValue's conversion error.
        setType("point");
    }

    public KBpoint(double x, double y)
    {
        this();
        this.x = x;
        this.y = y;
    }

    public KBpoint(String value) throws SQLException
    {
        this();
        setValue(value);
    }

    public void setValue(String value) throws SQLException
    {
        String s = value.trim();
        // Parentheses are stripped only as a pair, so both "(1.5,2)" and "1.5,2" parse to x 1.5
        // and y 2.
        if(s.startsWith("(") && s.endsWith(")"))
            s = s.substring(1, s.length() - 1);
        KBtokenizer tokenizerC = new KBtokenizer(s, ',');
        try
        {
            // Any token count other than two goes through NumberFormatException, so it reports the
            // same conversion error as a bad number.
            if(tokenizerC.getSize() != 2)
                throw new NumberFormatException();
            x = Double.parseDouble(tokenizerC.getToken(0));
            y = Double.parseDouble(tokenizerC.getToken(1));
        }
        catch(NumberFormatException e)
        {
            throw new KSQLException(GT.tr("Conversion to type {0} failed: {1}.", type, value), KSQLState.DATA_TYPE_MISMATCH, e);
        }
    }

    public String getValue()
    {
        return "(" + x + "," + y + ")";
    }

    public String toString()
    {
        return getValue();
    }

    public boolean equals(Object obj)
    {
        if(obj instanceof KBpoint)
        {
            KBpoint other = (KBpoint)obj;
            return other.x == x && other.y == y;
        }
        return false;
    }

    public int hashCode()
    {
        long v1 = Double.doubleToLongBits(x);
        long v2 = Double.doubleToLongBits(y);
        return (int)(v1 ^ v2 ^ v1 >>> 32 ^ v2 >>> 32);
    }

    public int lengthInBytes()
    {
        return 2 * Double.BYTES;
    }

    public void setByteValue(byte bytes[], int offset)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // ByteBuffer reads big-endian by default: x comes from offset to offset+7 and y from
        // offset+8 to offset+15, so the array must hold offset+16 bytes.
        x = buffer.getDouble(offset);
        y = buffer.getDouble(offset + Double.BYTES);
    }

    public void toBytes(byte bytes[], int offset)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.putDouble(offset, x);
        buffer.putDouble(offset + Double.BYTES, y);
    }

    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
