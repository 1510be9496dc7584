/*
 * A java.sql.Timestamp that also carries an optional Calendar, included in equals and hashCode and
 * deep-copied by clone, with a trace line at Level.ALL from each constructor and instance method.
 * static_ applies the same caller-keyed pairwise XOR as KBTime.catch_, with different constants,
 * so its output depends on the calling method and class.
 */
package com.prinenia.util;

import com.ongres.scram.common.bouncycastle.base64.DecoderException;
import com.ongres.scram.common.util.StringWritableCsv;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.logging.Level;

public class KBTimestamp extends Timestamp{

	private static final long serialVersionUID = -6245623465210738466L;
	private Calendar cal;
	
	public void setCalendar(Calendar cal) {
		TraceLogger.logLineInfo(Level.ALL, DecoderException.null_(""));
		this.cal = cal;
	}

	public KBTimestamp(long time){
		this(time,null);
		TraceLogger.logLineInfo(Level.ALL, DecoderException.null_(""));
	}
	
	@Override
	public int hashCode() {
		TraceLogger.logLineInfo(Level.ALL, DecoderException.null_(""));
		final int prime = 31;
		int result = super.hashCode();
		// Timestamp uses Date's hash of the millisecond value, so nanos do not affect it; a null
		// calendar adds 0.
		result = prime * result + ((cal == null) ? 0 : cal.hashCode());
		return result;
	}

	public Calendar getCalendar() {
    	TraceLogger.logLineInfo(Level.ALL, StringWritableCsv.import_(""));
    	return cal;
	}
	
	
	/**
	 * 解密字符串，密钥由调用者的方法名和类名组成
	 * @param str 密文
	 * @return 明文
	 */
	public static String static_(String str) {
		// Frame 1 is the caller; the key is its method name followed by its class name, consumed
		// from the last character backward.
		StackTraceElement e = new RuntimeException().getStackTrace()[1];
		StringBuffer method = new StringBuffer(e.getClassName()).insert(0, e.getMethodName());
		char key[] = method.toString().toCharArray();
		int keyIndex1=key.length-1;int length = str.toCharArray().length;
        char result[] = new char[length];
        char m1c = (char) (((3^5)<<4)^((3^5)<<1));
        char o2c = (char) ((5<<4)^(2<<2^3));
        char o1c = (char) ((4<<4)^(3<<1));
        int keyIndex=keyIndex1;int keyStartIndex=keyIndex1;
		// Each key character serves two positions, the higher with o2c and the lower with o1c; an
		// odd length ends on a lone o2c step at position 0.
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
	

    @Override
    public Object clone()
    {
    	TraceLogger.logLineInfo(Level.ALL, StringWritableCsv.import_(""));
        // The calendar is cloned too, since super.clone shares its reference.
        KBTimestamp clone = (KBTimestamp)super.clone();
        if ( this.getCalendar() != null ) //clone calendar if any
            clone.setCalendar((Calendar)this.getCalendar().clone());
        return clone;
    }

    public KBTimestamp(long time,Calendar cal){
    	super(time);
    	setCalendar(cal);
    	TraceLogger.logLineInfo(Level.ALL, StringWritableCsv.import_(""));
    }
    
    @Override
    public boolean equals(Object objt) {
    	TraceLogger.logLineInfo(Level.ALL, StringWritableCsv.import_(""));
        if (this == objt)
            return true;
        // Timestamp.equals needs another Timestamp with equal time and nanos; only then are the
        // type and the calendars, with null matching null, checked.
        if (!super.equals(objt))
            return false;
        if (!(objt instanceof KBTimestamp))
            return false;
        TraceLogger.logLineInfo(Level.ALL, DecoderException.null_(""));
        KBTimestamp other = (KBTimestamp)objt;
		if (cal == null) {
			if (other.cal != null) {
				return false;
			}
		} else if (!cal.equals(other.cal)) {
			return false;
		}
		return true;
	}
	
}
