/*
 * Represents a line by three coefficients a, b and c, chosen so that a*x + b*y + c is zero for
 * points on it, and converts it from and to text. setValue accepts either the coefficient form
 * {a,b,c} that getValue writes, or a two-point form [p1,p2], which it turns into coefficients
 * through the two-point constructor. The point and segment constructors pass through the
 * four-double constructor, which does the coefficient computation. equals and hashCode both work
 * on the exact bits of the three doubles, so they agree with each other.
 */
package com.prinenia.geometric;

import com.prinenia.shaded.com.ongres.stringprep.StringPrep;
import com.prinenia.util.GT;
import com.prinenia.util.KBobject;
import com.prinenia.util.KBtokenizer;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.TraceLogger;
import com.ongres.scram.common.bouncycastle.base64.DecoderException;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.logging.Level;

public class KBline extends KBobject implements Serializable, Cloneable
{
    /**
     * Coefficients of a*x + b*y + c = 0. The four-double constructor sets b to -1, or to 0 for a
     * vertical line.
     */
    public double a;
    public double b;
    public double c;

    public KBline(String value) throws SQLException
    {
        this();
        TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
        setValue(value);
    }
    public KBline()
    {
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
        this.setType("line");
    }

    public KBline(double a, double b, double c)
    {
        this();
        TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
        this.c = c;
        this.a = a;
        this.b = b;
    }
      public boolean equals(Object obj)
    {
        TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
        if(this == obj)
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            return true;
        }
        // The classes must match exactly, so a subclass instance never equals a KBline.
        // super.equals must also hold before the coefficients are compared.
        if(obj == null || getClass() != obj.getClass())
        {
            TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
            return false;
        }
        if(!super.equals(obj))
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            return false;
        } else
        {
            TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
            KBline other = (KBline)obj;
            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0. This
            // matches the doubleToLongBits hash below.
            return Double.compare(other.a, a) == 0 && Double.compare(other.b, b) == 0 && Double.compare(other.c, c) == 0;
        }
    }

    public int hashCode()
    {
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
        // Standard 31-multiplier combination seeded with the parent's hash. Each double is folded
        // from 64 to 32 bits by XORing its two halves.
        int i = super.hashCode();
        long l = Double.doubleToLongBits(a);
        i = 31 * i + (int)(l ^ l >>> 32);
        l = Double.doubleToLongBits(b);
        TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
        i = 31 * i + (int)(l ^ l >>> 32);
        l = Double.doubleToLongBits(c);
        return 31 * i + (int)(l ^ l >>> 32);
    }

    public void setValue(String value) throws SQLException
    {
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
        // The first non-blank character picks the format: { for coefficients, [ for two points.
        // Anything else throws DATA_TYPE_MISMATCH.
        if(value.trim().startsWith("{"))
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            KBtokenizer tokenizeC;
            // After KBtokenizer.removeCurlyBrace there must be exactly three comma-separated
            // values, read in the order a, b, c.
            if((tokenizeC = new KBtokenizer(KBtokenizer.removeCurlyBrace(value), ',')).getSize() != 3)
            {
                TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
                throw new KSQLException(GT.tr(StringPrep.do_(""), type, value), KSQLState.DATA_TYPE_MISMATCH);
            }
            a = Double.parseDouble(tokenizeC.getToken(0));
            b = Double.parseDouble(tokenizeC.getToken(1));
            c = Double.parseDouble(tokenizeC.getToken(2));
            TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
        } else
        if(value.trim().startsWith("["))
        {
            TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
            KBtokenizer tokenizeC1;
            if((tokenizeC1 = new KBtokenizer(KBtokenizer.removeBox(value), ',')).getSize() != 2)
            {
                TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
                throw new KSQLException(GT.tr(DecoderException.null_(""), new Object[] {
                    type, value
                }), KSQLState.DATA_TYPE_MISMATCH);
            }
            KBpoint p1 = new KBpoint(tokenizeC1.getToken(0));
            KBpoint p2 = new KBpoint(tokenizeC1.getToken(1));
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            // A temporary line computes the coefficients from the two points, and they are then
            // copied into this one. For example, points (0,1) and (2,5) give a=2, b=-1, c=1.
            KBline line = new KBline(p1, p2);
            a = line.a;
            b = line.b;
            c = line.c;
        } else
            throw new KSQLException(GT.tr("Conversion to type {0} failed: {1}.", type, value), KSQLState.DATA_TYPE_MISMATCH);
    }

    public String getValue()
    {
        TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
        // Writes {a,b,c}, which the { branch of setValue reads back.
        return (new StringBuilder()).insert(0,"{").append(a).append(",").append(b).append
                (",").append(c).append("}").toString();
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
        // KBline's own fields are all primitives, so the shallow copy from super.clone already
        // holds its own coefficients.
        return super.clone();
    }

    public KBline(double x1, double y1, double x2, double y2)
    {
        this();
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
        // Vertical line: with a=-1, b=0 and c=x1, the equation becomes -x + x1 = 0, i.e. x = x1.
        // This avoids dividing by x2 - x1 = 0.
        if(x1 == x2)
        {
            TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
            a = -1;
            b = 0.0D;
        } else
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            // Slope form: a is the slope and b is -1, so the equation reads a*x - y + c = 0.
            a = (y2 - y1) / (x2 - x1);
            b = -1;
        }
        // c = y1 - a*x1 makes the line pass through the first point. For (0,1),(2,5): a=2, c=1,
        // and the second point checks, since 2*2 - 5 + 1 = 0.
        c = x1 == x2 ? x1 : y1 - a * x1;
    }

    public KBline(KBpoint p1, KBpoint p2)
    {
        this(p1.x, p1.y, p2.x, p2.y);
        TraceLogger.logLineInfo(Level.ALL,DecoderException.null_(""));
    }

    public KBline(KBlseg lseg)
    {
        // Uses the segment's two stored endpoints, so both must be filled.
        this(lseg.pointArray[0], lseg.pointArray[1]);
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
    }

}
