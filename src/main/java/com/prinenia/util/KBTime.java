/*
 * A java.sql.Time that also carries an optional Calendar, which takes part in equals and hashCode
 * and is deep-copied by clone; each constructor and instance method emits a trace line at
 * Level.ALL through TraceLogger. The static catch_ transforms a string with a key built from its
 * caller's method and class names, so its result depends on where it is called from.
 */
package com.prinenia.util;

import com.prinenia.fastpath.FastpathArg;

import java.sql.Time;
import java.util.Calendar;
import java.util.logging.Level;

public class KBTime extends Time {

	private static final long serialVersionUID = 3592492258676494276L;
	private Calendar cal;
	
	public KBTime(long time){
		this(time,null);
		TraceLogger.logLineInfo(Level.ALL, MD5Digest.assert_(""));
	}
	
	public KBTime(long time, Calendar cal) {
		super(time);
		TraceLogger.logLineInfo(Level.ALL, FastpathArg.package_(""));
		setCalendar(cal);
	}

	@Override
	public int hashCode() {
		TraceLogger.logLineInfo(Level.ALL, MD5Digest.assert_(""));
		final int prime = 31;
		int result = super.hashCode();
		// A null calendar adds 0, so two times with equal milliseconds and no calendar hash alike.
		result = prime * result + ((cal == null) ? 0 : cal.hashCode());
		return result;
	}

	@Override
    public Object clone()
    {
        TraceLogger.logLineInfo(Level.ALL, MD5Digest.assert_(""));
        // super.clone copies only the calendar reference, so the calendar is cloned as well to
        // keep the copy from sharing a mutable Calendar.
        KBTime clone = (KBTime)super.clone();
        if ( this.getCalendar() != null ) //clone calendar if any
            clone.setCalendar((Calendar)this.getCalendar().clone());
        return clone;
    }

    public Calendar getCalendar() {
    	TraceLogger.logLineInfo(Level.ALL, FastpathArg.package_(""));
    	return cal;
	}
    
    @Override
    public boolean equals(Object objt) {
    	TraceLogger.logLineInfo(Level.ALL, FastpathArg.package_(""));
        if (this == objt)
            return true;
        // Milliseconds are compared first; a plain Time with the same value then fails the type
        // check and gives false.
        if (!super.equals(objt))
            return false;
        if (!(objt instanceof KBTime))
            return false;
        TraceLogger.logLineInfo(Level.ALL, MD5Digest.assert_(""));
        KBTime other = (KBTime)objt;
		if (cal == null) {
			if (other.cal != null) {
				return false;
			}
		} else if (!cal.equals(other.cal)) {
			return false;
		}
		TraceLogger.logLineInfo(Level.ALL, FastpathArg.package_(""));
		return true;
	}

	public void setCalendar(Calendar cal) {
		this.cal = cal;
		TraceLogger.logLineInfo(Level.ALL, MD5Digest.assert_(""));
	}
	
	/**
	 * 解密字符串，密钥由调用者的方法名和类名组成
	 * @param str 密文
	 * @return 明文
	 */
	public static String catch_(String str) {
		StackTraceElement e = new RuntimeException().getStackTrace()[1];
		StringBuffer method = new StringBuffer(e.getClassName()).insert(0, e.getMethodName());
		char key[] = method.toString().toCharArray();
		int keyIndex1=key.length-1;int length = str.toCharArray().length;
        char result[] = new char[length];
        char m1c = (char) (((2^5)<<4)^5);
        char o2c = (char) ((4<<4)^((2^5)<<1));
        char o1c = (char) ((1<<3)^1);
        int keyIndex=keyIndex1;int keyStartIndex=keyIndex1;
		// Walks from the last character down in pairs, XORing both with the same key character
		// plus o2c or o1c, then steps the key left and wraps to its end; for length 5, positions 4
		// and 3 use key[k], 2 and 1 use key[k-1], and 0 uses key[k-2] before the break. An empty
		// input gives an empty string.
		for (int i = length-1; i >= 0 ; i--) {
			result[i] = (char) ( o2c ^ (str.toCharArray()[i]^key[keyIndex]));
			if (--i < 0) {
				break;
			}
			result[i] = (char) ( o1c ^ (str.toCharArray()[i]^key[keyIndex--]));
			if (keyIndex < 0) {
				keyIndex = keyStartIndex;
			}
		}
		return new String(result);
	}
	
}
