/*
 * Holds a box as two opposite corner points and converts it between a comma-separated text form, a
 * flat byte layout and Java objects. Text goes in through setValue and comes out through getValue.
 * setByteValue and toBytes read and write the two points back to back in one buffer, sized by
 * lengthInBytes. Both paths need the two-slot point array that the no-argument constructor
 * allocates and every other constructor reaches through this(). equals accepts the same box given
 * by either diagonal in either order, and clone copies the points so the copy shares none with the
 * original.
 */
package com.prinenia.geometric;

import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.base64.EncoderException;
import com.prinenia.util.GT;
import com.prinenia.util.KBBinaryObject;
import com.prinenia.util.KBobject;
import com.prinenia.util.KBtokenizer;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.TraceLogger;
import com.ongres.scram.common.bouncycastle.pbkdf2.PBEParametersGenerator;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.logging.Level;

public class KBbox extends KBobject implements KBBinaryObject, Serializable, Cloneable
{
    /**
     * Corner slots 0 and 1. Methods other than clone read both slots without null checks, so a box
     * built by the no-argument constructor must be filled by setValue or setByteValue first.
     */
    public KBpoint point[];

    public KBbox(String value) throws SQLException
    {
      this();
      TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
      setValue(value);
    }

    public void setValue(String value) throws SQLException
    {
        TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
        KBtokenizer tokenizerC;
        // The input must split on commas into exactly two tokens, one per corner. Any other count
        // throws a KSQLException with DATA_TYPE_MISMATCH, naming the type and the raw value,
        // before either slot is touched.
        if((tokenizerC = new KBtokenizer(value, ',')).getSize() != 2)
           throw new KSQLException(GT.tr(PBEParametersGenerator.package_(""), new Object[] {
                type, value
            }), KSQLState.DATA_TYPE_MISMATCH);
        point[0] = new KBpoint(tokenizerC.getToken(0));
        // If this second parse fails, slot 0 has already been replaced.
        point[1] = new KBpoint(tokenizerC.getToken(1)); 
       
    }
    public String getValue()
    {
        TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
        // Inserting at position 0 of an empty builder is the same as appending. The result is the
        // two point strings joined by one comma, with no outer brackets.
        return (new StringBuilder()).insert(0,point[0].toString()).append(",").append(point[1].toString()).toString();
    }

    public boolean equals(Object obj)
    {
        TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
        if(obj instanceof KBbox)
        {
            KBbox other;
            // Same corners in the same order; the next test accepts them swapped.
            if((other = (KBbox)obj).point[0].equals(point[0]) && other.point[1].equals(point[1]))
                return true;
            TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
            if(other.point[0].equals(point[1]) && other.point[1].equals(point[0]))
                return true;
            // the same box may also be given by its other pair of opposite corners
            TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
            // Example: a box with corners (0,0),(2,3) equals one given as (0,3),(2,0), because
            // other.point[0] takes x from point[0] and y from point[1].
            if(other.point[0].x == point[0].x && other.point[0].y == point[1].y && other.point[1].x == point[1].x && other.point[1].y == point[0].y)
                return true;
            TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
            // Mirror of the previous test with the other diagonal listed the other way round, e.g.
            // (2,0),(0,3) for the same box.
            if(other.point[0].x == point[1].x && other.point[0].y == point[0].y && other.point[1].x == point[0].x && other.point[1].y == point[1].y)
                return true;
        }
        TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
        return false;
    }

    public int hashCode()
    {
        TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
        // XOR does not depend on order, so boxes whose corners are only swapped get the same hash.
        return point[0].hashCode() ^ point[1].hashCode();
    }

    public int lengthInBytes()
    {
        TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
        return point[0].lengthInBytes() + point[1].lengthInBytes();
    }

    public void setByteValue(byte bytes[], int offset)
    {
        TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
        point[0] = new KBpoint();
        // The first point is decoded before its lengthInBytes is used as the start of the second
        // point, so the two calls must stay in this order.
        point[0].setByteValue(bytes, offset);
        point[1] = new KBpoint();
        point[1].setByteValue(bytes, offset + point[0].lengthInBytes());
    }

    public void toBytes(byte bytes[], int offset)
    {
        TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
        // Same layout as setByteValue. The buffer must hold lengthInBytes() bytes from offset.
        point[0].toBytes(bytes, offset);
        point[1].toBytes(bytes, offset + point[0].lengthInBytes());
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
        KBbox copy = (KBbox)super.clone();
        if(copy.point != null)
        {
            // super.clone copies only the array reference, so the array and each non-null point
            // are cloned so the copy shares nothing with the original.
            copy.point = copy.point.clone();
            for(int i = 0; i < copy.point.length; i++)
            {
                TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
                if(copy.point[i] != null)
                    copy.point[i] = (KBpoint)copy.point[i].clone();
            }

        }
        return copy;
    }

    public KBbox()
    {
        // Allocates the two corner slots that setValue, setByteValue and the other constructors
        // fill; both start null.
        point = new KBpoint[2];
        TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
        setType("box");
    }

    public KBbox(KBpoint p1, KBpoint p2)
    {
        this();
        TraceLogger.logLineInfo(Level.ALL,EncoderException.if_(""));
        // Points are stored as given, not copied, so later changes to p1 or p2 show in this box.
        point[0] = p1;
        point[1] = p2;
    }

    public KBbox(double x1, double y1, double x2, double y2)
    {
        this();
        TraceLogger.logLineInfo(Level.ALL,PBEParametersGenerator.package_(""));
        point[0] = new KBpoint(x1, y1);
        point[1] = new KBpoint(x2, y2);
    }
}
