/*
 * Holds a circle as a center point and a radius, and converts it to and from the text form
 * <center,radius>. setValue parses that form into the two fields, and getValue writes it back.
 * equals and hashCode combine the radius with the center point's own equals and hashCode. clone
 * copies the center so copies share no point.
 */
package com.prinenia.geometric;

import com.prinenia.dispatcher.parser.ParseException;
import com.prinenia.shaded.com.ongres.stringprep.StringPrep;
import com.prinenia.util.GT;
import com.prinenia.util.KBobject;
import com.prinenia.util.KBtokenizer;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.TraceLogger;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.logging.Level;

public class KBcircle extends KBobject implements Serializable, Cloneable
{
    /**
     * Null after the no-argument constructor. equals and hashCode call methods on it, so it must
     * be set before they are used.
     */
    public KBpoint centerPoint;
    /**
     * Zero until set by setValue or a constructor.
     */
    public double cicleRadius;

    public KBcircle(String value) throws SQLException
    {
      this();
      TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
      setValue(value);
    }
    public void setValue(String value) throws SQLException
    {
        TraceLogger.logLineInfo(Level.ALL,ParseException.double_(""));
        KBtokenizer tokenizerC;
        // The value passes through KBtokenizer.removeAngle and must then split on commas into
        // exactly two tokens: the center first, then the radius.
        if((tokenizerC = new KBtokenizer(KBtokenizer.removeAngle(value), ',')).getSize() != 2)
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            throw new KSQLException(GT.tr(ParseException.double_(""), new Object[] {
                type, value
            }), KSQLState.DATA_TYPE_MISMATCH);
        }
        try
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            centerPoint = new KBpoint(tokenizerC.getToken(0));

            // A radius that Double.parseDouble rejects is caught below and rethrown as
            // DATA_TYPE_MISMATCH, with the original exception kept as the cause.
            cicleRadius = Double.parseDouble(tokenizerC.getToken(1));
        }
        catch(NumberFormatException e)
        {
            TraceLogger.logLineInfo(Level.ALL,ParseException.double_(""));
            throw new KSQLException(GT.tr(StringPrep.do_(""), new Object[] {
                type, value
            }), KSQLState.DATA_TYPE_MISMATCH, e);
        }
    }

    public boolean equals(Object obj)
    {
        TraceLogger.logLineInfo(Level.ALL,ParseException.double_(""));
        if(obj instanceof KBcircle)
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            KBcircle other;
            // The radius is compared with ==, so a NaN radius never matches and 0.0 matches -0.0.
            if((other = (KBcircle)obj).cicleRadius == cicleRadius && other.centerPoint.equals(centerPoint))
                return true;
            else
                return false;
        } else
        {
            return false;
        }
    }

    public int hashCode()
    {
        TraceLogger.logLineInfo(Level.ALL,ParseException.double_(""));
        long l;
        // Folds the 64 radius bits into 32 by XORing the high half into the low half, then mixes
        // in the center's hash.
        int i = (int)((l = Double.doubleToLongBits(cicleRadius)) >>> 32 ^ l);
        return i ^ centerPoint.hashCode();
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        TraceLogger.logLineInfo(Level.ALL,ParseException.double_(""));
        KBcircle copy = (KBcircle)super.clone();
        if(copy.centerPoint != null)
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            // The radius is a primitive already copied by super.clone, so only the center needs
            // its own copy.
            copy.centerPoint = (KBpoint)copy.centerPoint.clone();
        }
        return copy;
    }

    public KBcircle()
    {
        TraceLogger.logLineInfo(Level.ALL,ParseException.double_(""));
        this.setType("circle");
    }

    public KBcircle(KBpoint point, double radius)
    {
        this();
        TraceLogger.logLineInfo(Level.ALL,ParseException.double_(""));
        // The point is stored as given, so later changes to it show in this circle.
        centerPoint = point;
        cicleRadius = radius;
    }

    public KBcircle(double x, double y, double r)
    {
        this(new KBpoint(x, y), r);
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
    }

    public String getValue()
    {
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
        // Writes the form setValue reads. A radius of 3 appears as 3.0, since append(double)
        // always prints a decimal part.
        return (new StringBuilder()).insert(0,"<").append(centerPoint).append(",").append(cicleRadius).
               append(">").toString();
    }



}
