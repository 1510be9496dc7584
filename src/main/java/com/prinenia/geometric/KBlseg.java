/*
 * Holds a line segment as two endpoints and converts it to and from the text form [p1,p2].
 * setValue fills the two-slot pointArray that the no-argument constructor allocates, and getValue
 * writes it back in the same bracketed form. equals ignores endpoint order, and hashCode uses an
 * order-independent XOR, so the two agree. clone copies each endpoint so copies share no points
 * with the original.
 */
package com.prinenia.geometric;

import com.prinenia.core.SocketFactoryFactory;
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

public class KBlseg extends KBobject
    implements Serializable, Cloneable
{

    public KBlseg(String value) throws SQLException
    {
        this();
        // this() must run first, because setValue writes into the array it allocates.
        setValue(value);
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
    }
    public void setValue(String value) throws SQLException
    {
        TraceLogger.logLineInfo(Level.ALL,SocketFactoryFactory.final_(""));
        KBtokenizer tokenizeC;
        // After KBtokenizer.removeBox the value must split on commas into exactly two endpoint
        // tokens. Any other count throws DATA_TYPE_MISMATCH, naming the type and the raw value.
        if((tokenizeC = new KBtokenizer(KBtokenizer.removeBox(value), ',')).getSize() != 2)
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            throw new KSQLException(GT.tr(SocketFactoryFactory.final_(""), new Object[] {
                type, value
            }), KSQLState.DATA_TYPE_MISMATCH);
        } else
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            pointArray[0] = new KBpoint(tokenizeC.getToken(0));
            // If this second parse fails, the first endpoint has already been replaced.
            pointArray[1] = new KBpoint(tokenizeC.getToken(1));
            return;
        }
    }

    public String getValue()
    {
        TraceLogger.logLineInfo(Level.ALL,SocketFactoryFactory.final_(""));
        // append(Object) uses each point's toString, and a null endpoint prints as null.
        return (new StringBuilder()).insert(0,"[").append(pointArray[0]).append(",").append
                (pointArray[1]).append("]").toString();
    }

    public boolean equals(Object obj)
    {
        TraceLogger.logLineInfo(Level.ALL,SocketFactoryFactory.final_(""));
        if(obj instanceof KBlseg)
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            KBlseg lseg = (KBlseg)obj;
            // True for the same endpoints in either order, so [A,B] equals [B,A].
            return lseg.pointArray[0].equals(pointArray[0]) && lseg.pointArray[1].equals(pointArray[1]) || lseg.pointArray[0].equals(pointArray[1]) &&
                   lseg.pointArray[1].equals(pointArray[0]);
        } else
        {
            return false;
        }
    }

    public int hashCode()
    {
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
        // XOR is symmetric, so segments that are equal with reversed endpoints still get the same
        // hash, as equals requires.
        return pointArray[0].hashCode() ^ pointArray[1].hashCode();
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        TraceLogger.logLineInfo(Level.ALL,SocketFactoryFactory.final_(""));
        KBlseg lseg = (KBlseg)super.clone();
        if(lseg.pointArray != null)
        {
            TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
            // super.clone shares the array, so both the array and each non-null endpoint are
            // cloned.
            lseg.pointArray = lseg.pointArray.clone();
            for(int i = 0; i < lseg.pointArray.length; i++)
                if(lseg.pointArray[i] != null)
                {
                    TraceLogger.logLineInfo(Level.ALL,SocketFactoryFactory.final_(""));
                    lseg.pointArray[i] = (KBpoint)lseg.pointArray[i].clone();
                }

        }
        return lseg;
    }

    public KBlseg()
    {
        // Allocates the two endpoint slots; both stay null until setValue or a two-point
        // constructor fills them.
        pointArray = new KBpoint[2];
        TraceLogger.logLineInfo(Level.ALL,SocketFactoryFactory.final_(""));
        setType("lseg");
    }

    public KBlseg(KBpoint point1, KBpoint point2)
    {
        this();
        // Points are stored as given, not copied, so later changes to them show in this segment.
        pointArray[0] = point1;
        pointArray[1] = point2;
        TraceLogger.logLineInfo(Level.ALL,SocketFactoryFactory.final_(""));
    }

    public KBlseg(double x1, double y1, double x2, double y2)
    {
        this(new KBpoint(x1, y1), new KBpoint(x2, y2));
        TraceLogger.logLineInfo(Level.ALL,StringPrep.do_(""));
    }

    /**
     * Endpoints at index 0 and 1. getValue prints them without checks, while equals and hashCode
     * call methods on both, so they must be set first.
     */
    public KBpoint pointArray[];
}
