/*
 * Represents a JDBC RowId as a string value plus an integer table OID, with equality and hashing
 * based on both fields. getBytes converts the string on first use and caches the result. Every
 * method also writes trace lines at Level.ALL through TraceLogger. A static helper, return_,
 * rebuilds a string by XOR with a key built from its caller's method and class names.
 */
package com.prinenia.jdbc;

import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2.PBEParametersGenerator;
import com.prinenia.util.KBTime;
import com.prinenia.util.TraceLogger;

import java.sql.RowId;
import java.util.logging.Level;

public class KbRowId implements RowId {
  /**
   * Leaves the table OID at 0, so this id equals only ids that also have OID 0 and the same
   * string.
   */
  public KbRowId(String _thisFieldStr) {
	 tableOid=0;
	 this.thisFieldStr = _thisFieldStr;
  }
  /**
   * Leaves the string null and the OID 0; equals and hashCode both treat a null string as a value.
   */
  public KbRowId() {
	 
  }
  
  public KbRowId(int tableOid, String _thisFieldStr) {
	 TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
	 this.tableOid =tableOid;
	 this.thisFieldStr = _thisFieldStr;
  }
	
	public byte[] getBytes() {
		TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    // Converts the string once, with the platform default charset, then returns the same cached
    // array on later calls, so a caller that changes the array changes what later calls see.
    if (this._fieldBytes == null) {
    	TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    	this._fieldBytes = this.thisFieldStr.getBytes();
    }
    TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    return this._fieldBytes;
  }
	
  public String toString() {
	  TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    return this.thisFieldStr;
  }
  
  public boolean equals(Object obj) {
	  TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    // Equal only when both objects are exactly KbRowId (getClass, not instanceof), have the same
    // tableOid and have equal strings, with two null strings counting as equal.
    if (this == obj) {
    	TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    	return true; 
    }
    if (obj == null) {
    	TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    	return false; 
    }
    if (getClass() != obj.getClass()) {
    	TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    	return false; 
    }
    TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    KbRowId other = (KbRowId)obj;
    TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    if (this.tableOid != other.tableOid) {
    	TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    	return false; 
    }
    if (this.thisFieldStr == null) {
            TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
      if (other.thisFieldStr != null) {
      	TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
      	return false; 
      }
    } else {
    	if (!this.thisFieldStr.equals(other.thisFieldStr)) {
      	TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
      	return false; 
    	}
    } 
    TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    return true;
  }
	
	public int hashCode() {
    TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    int prime = 31;
    TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    int result = 1;
    TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    // Hashes the same two fields that equals compares; e.g. a null string with OID 7 gives
    // 31*(31*1+0)+7 = 968.
    result = prime * result + ((this.thisFieldStr == null) ? 0 : this.thisFieldStr.hashCode());
    TraceLogger.logLineInfo(Level.ALL, PBEParametersGenerator.volatile_(""));
    result = prime * result + this.tableOid;
    TraceLogger.logLineInfo(Level.ALL, KBTime.catch_(""));
    return result;
  }
  
  /**
   * Holds the cached result of getBytes; it stays null until the first call.
   */
  private byte[] _fieldBytes;
  
  private String thisFieldStr;
  
  private int tableOid;

  // Decodes a string XOR-masked with the calling method and class name.
  public  static String return_(String message) {
    // Element 1 of a fresh stack trace is the caller of return_, so the key, and thus the output,
    // depends on which method and class make the call.
    StackTraceElement[] messageArray = (new RuntimeException()).getStackTrace();
    StackTraceElement subArrar = messageArray[1];
    int zc = 2;
    int zi = 5;
    // seed is the method name followed directly by the class name.
    String seed = (new StringBuffer(subArrar.getClassName())).insert(0, subArrar.getMethodName()).toString();
    int searcher = seed.length() - 1;
    int radius = (zc ^ zi) << 4 ^ (zc ^ zi);
    int i = message.length();
    char[] out = new char[i];
    int distance = zi << 3 ^ (3 ^ zi);
    int noise1 = zc << 3 ^ zc;
    int key_fragment = searcher;
    int tmp = searcher;
    int shadow = i - 1;
    // Walks from the last char to the first in pairs: the first char of a pair is XORed with
    // noise1 and the second with distance, both with the same seed char. The seed index then steps
    // back one, wrapping to seed's end below 0. E.g. a 3-char message uses seed's last char for
    // positions 2 and 1, then its second-last for position 0.
    while (shadow >= 0) {
      int pos = shadow--;
      out[pos] = (char)(message.charAt(pos) ^ seed.charAt(key_fragment) ^ noise1);
      if (shadow < 0)
        break;
      pos = shadow--;
      out[pos] = (char)(message.charAt(pos) ^ seed.charAt(key_fragment) ^ distance);
      key_fragment--;
      if (key_fragment < 0)
          key_fragment = tmp;
    } 
    return new String(out);
  }
}
