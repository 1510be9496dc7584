/*
 * Keeps character large-object content in memory as a char array and implements java.sql.Clob over
 * it. Each constructor fills _buf and leng. It either copies a given array or reads another Clob's
 * character stream up to that Clob's reported length. Reads such as substrings, readers, the ASCII
 * stream and searches use 1-based positions into that array. setString resizes and overwrites the
 * array in place, and when a KbResultSet was supplied it passes this object to insertLob. After
 * free() nulls the array, every method that calls checkNotFreed throws SQLException.
 */
package com.prinenia.jdbc;

import com.prinenia.largeobject.ClobOutputStream;
import com.prinenia.largeobject.ClobWriter;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.TraceLogger;
import com.ongres.saslprep.SaslPrep;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;

public class EsClob
  implements Clob
{
  /**
   * Holds the content; null only after free(), which is what checkNotFreed tests.
   */
  private char[] _buf = null;
  /**
   * Character count; setString and truncate set it together with _buf, keeping it equal to
   * _buf.length.
   */
  private long leng;
  /**
   * Set only by the four-argument constructor; when non-null, each setString that writes
   * characters hands this object to it.
   */
  private KbResultSet resultSet;
  private int _columnIndex;
  /**
   * Starts as the JVM file.encoding property; the encoding constructors replace it and
   * setAsciiStream passes it on, while getAsciiStream ignores it.
   */
  private String _encoding = System.getProperty("file.encoding");
  
  /**
   * Called first by the public read and write methods.
   */
  private void checkNotFreed()
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    if (this._buf == null)
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      throw new SQLException(if_(""));
    }
  }
  
  /**
   * Copies chr one element at a time, so later changes to the caller's array do not reach this
   * object; a null chr fails on chr.length.
   */
  public EsClob(char[] chr)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    this.leng = chr.length;
    int i = 0;
    this._buf = new char[(int)this.leng];
    while (i < this.leng)
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      this._buf[i] = chr[i];
      i++;
    }
    this.clob = null;
  }
  
  public EsClob(char[] chr, String _encoding)
    throws SQLException
  {
    this(chr);
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    this._encoding = _encoding;
  }
  
  /**
   * Source Clob kept so free() can release it too; null for array-based instances.
   */
  private Clob clob = null;
  
  /**
   * Snapshots another Clob, sizing _buf from clob.length() cast to int.
   */
  public EsClob(Clob clob)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    if (clob == null)
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    this.leng = clob.length();
    this.clob = clob;
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    this._buf = new char[(int)this.leng];
    int totalCount = 0;int readCount = 0;
    try
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      Reader reader = clob.getCharacterStream();
      if (reader == null)
      {
        TraceLogger.logLineInfo(Level.ALL, if_(""));
        throw new SQLException(SaslPrep.case_(""));
      }
      // The ASCII stream is fetched only to check it is non-null, then closed at once.
      InputStream ascii = clob.getAsciiStream();
      if (ascii == null)
      {
        TraceLogger.logLineInfo(Level.ALL, if_(""));
        throw new SQLException(SaslPrep.case_(""));
      }
      ascii.close();
      reader = new BufferedReader(reader);
      // Each read fills the slice from totalCount to leng; the loop ends once a read returns zero
      // or less. Example: leng 10, the first read returns 10, and the next asks for 0 chars and
      // gets 0.
      do
      {
        TraceLogger.logLineInfo(Level.ALL, if_(""));
        totalCount += (readCount = reader.read(this._buf, totalCount, (int)(this.leng - totalCount)));
      } while (readCount > 0);
      reader.close();
      return;
    }
    catch (IOException ie)
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      // The IOException message is appended to the SQLException text.
      throw new SQLException(if_("") + ie.getMessage());
    }
  }
  
  /**
   * A null chr gives an empty Clob (leng 0) that is not freed, so later writes still work; unlike
   * the other constructors, it declares no SQLException.
   */
  public EsClob(char[] chr, KbResultSet resultSet, int _columnIndex, String _encoding)
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    if (chr != null)
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      this.leng = chr.length;
      int i = 0;
      this._buf = new char[(int)this.leng];
      while (i < this.leng)
      {
        TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
        this._buf[i] = chr[i];
        i++;
      }
    }
    else
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      this.leng = 0L;
      this._buf = new char[(int)this.leng];
    }
    this.clob = null;
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    this.resultSet = resultSet;
    this._columnIndex = _columnIndex;
    this._encoding = _encoding;
  }
  
  public EsClob(Clob clob, String _encoding)
    throws SQLException
  {
    this(clob);
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    this._encoding = _encoding;
  }
  
  public long length()
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    checkNotFreed();
    return this.leng;
  }
  
  /**
   * pos must lie in 1..length, except that an empty Clob accepts pos 1, and pos-1+length must not
   * pass length(). Example: leng 10, pos 8, length 3 gives 10 and returns indexes 7..9; length 4
   * gives 11 and throws.
   */
  public String getSubString(long pos, int length)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    checkNotFreed();
    if (((pos < 1L) || ((pos > length()) && (length() > 0L))) || ((pos > 1L) && (length() == 0L)))
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    if (pos - 1L + length > length())
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    try
    {
      // A negative length passes the checks above; the String constructor then throws
      // StringIndexOutOfBoundsException, which becomes SQLException.
      return new String(this._buf, (int)pos - 1, length);
    }
    catch (StringIndexOutOfBoundsException sio)
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_("") + sio.getMessage());
    }
  }
  
  /**
   * Uses the same position rules as getSubString, plus an explicit negative-length check.
   */
  public Reader getCharacterStream(long pos, long length)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    checkNotFreed();
    if (((pos < 1L) || (pos > length() && length() > 0L)) || (pos > 1L && length() == 0L))
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    if (pos - 1L + length > length())
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    if (length < 0L)
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    return new CharArrayReader(this._buf, (int)pos - 1, (int)length);
  }
  
  public Reader getCharacterStream()
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    checkNotFreed();
    return new CharArrayReader(this._buf);
  }
  
  public InputStream getAsciiStream()
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    checkNotFreed();
    // Encodes with String.getBytes(), the platform default charset; an empty Clob yields an empty
    // stream because getSubString(1, 0) passes its checks.
    return new ByteArrayInputStream(getSubString(1L, (int)length()).getBytes());
  }
  
  /**
   * Plain search that returns the 1-based start of the first match at or after start, or -1. A
   * start outside 1..leng returns -1 even for an empty search string. Example: content "aab",
   * search "ab", start 1: the match fails at index 1 and restarts there, then completes at j 2,
   * returning 2.
   */
  public long position(String searchstr, long start)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    checkNotFreed();
    if ((start < 1L) || (start > this.leng))
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      return -1L;
    }
    if (searchstr.isEmpty()) {
      return start;
    }
    char[] sub = searchstr.toCharArray();int j = (int)start - 1;int d = 0;
    long subcount = sub.length;
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    while (j < this.leng)
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      if (sub[d] == this._buf[j])
      {
        TraceLogger.logLineInfo(Level.ALL, if_(""));
        if (d + 1 == subcount)
        {
          TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
          // j indexes the last matched char, so the match begins at j-(subcount-1), and adding 1
          // makes it 1-based.
          return j + 1 - (subcount - 1L);
        }
        d++;
        j++;
      }
      else if (sub[d] != this._buf[j]) {
        // restart the match one character after where it began
        j = j - d + 1;
        d = 0;
        TraceLogger.logLineInfo(Level.ALL, if_(""));
      }
    }
    return -1L;
  }
  
  public long position(Clob searchstr, long start)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    checkNotFreed();
    // Copies the whole search Clob into a String and delegates.
    return position(searchstr.getSubString(1L, (int)searchstr.length()), start);
  }
  
  public int setString(long pos, String str)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    if (KBLOGGER.isLoggable(Level.WARNING)) {
      KBLOGGER.log(Level.WARNING, SaslPrep.case_(""), new Object[] { Long.valueOf(pos), str });
    }
    // Writes the whole string through the four-argument form.
    return setString(pos, str, 0, str.length());
  }
  
  public Writer setCharacterStream(long pos)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    if (KBLOGGER.isLoggable(Level.WARNING)) {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      KBLOGGER.log(Level.WARNING, SaslPrep.case_(""), new Object[] { Long.valueOf(pos) });
    }
    checkNotFreed();
    // pos must fit in an int because the writer takes an int start.
    if ((pos < 1L) || (pos > Integer.MAX_VALUE))
    {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    return new ClobWriter(this, (int)pos);
  }
  
  public OutputStream setAsciiStream(long pos)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    if (KBLOGGER.isLoggable(Level.WARNING)) {
      TraceLogger.logLineInfo(Level.ALL, if_(""));
      KBLOGGER.log(Level.WARNING, SaslPrep.case_(""), new Object[] { Long.valueOf(pos) });
    }
    checkNotFreed();
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    if ((pos < 1L) || (pos > Integer.MAX_VALUE))
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      throw new SQLException(if_(""));
    }
    return new ClobOutputStream(this, (int)pos, this._encoding);
  }
  
  public void truncate(long len)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    checkNotFreed();
    if (len > this.leng)
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      this.leng = len;
      this._buf = Arrays.copyOf(this._buf, (int)this.leng);
      return;
    }
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    this.leng = len;
    if (this.leng == 0L)
    {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      this._buf = new char[0];
      return;
    }
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    // leng is already the new length here, so getSubString(1, len) passes its bounds check: 1-1+2
    // = 2 is not above 2.
    this._buf = getSubString(1L, (int)this.leng).toCharArray();
  }
  
  public int setString(long pos, String str, int offset, int len)
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    if (KBLOGGER.isLoggable(Level.WARNING)) {
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      KBLOGGER.log(Level.WARNING, if_(""), new Object[] { Long.valueOf(pos), str, Integer.valueOf(offset), Integer.valueOf(len) });
    }
    checkNotFreed();
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    if (offset < 0 || offset > str.length())
    {
    	TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    // theChars begins at offset, so the copy below reads from index 0.
    char[] theChars = str.substring(offset).toCharArray();
    if (len < 0 || len > Integer.MAX_VALUE)
    {
    	TraceLogger.logLineInfo(Level.ALL, if_(""));
      throw new SQLException(SaslPrep.case_(""));
    }
    // Clamps len to the characters left after offset. Example: "abcdef" with offset 4 and len 10
    // gives len 2.
    len = Math.min(len, str.length() - offset);
    // Returns before the pos check, so an invalid pos is not reported when nothing would be
    // written.
    if (len == 0)
    {
    	TraceLogger.logLineInfo(Level.ALL, if_(""));
      return 0;
    }
    // The last written position, pos+len-1, must fit in an int index.
    if ((pos < 1L) || (pos + len - 1L > Integer.MAX_VALUE))
    {
    	TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      throw new SQLException(if_(""));
    }
    
    int newSublen = 0;
    if (pos <= this.leng)
    {
        TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      long lenToEndOfString = this.leng - pos + 1L;
      if (lenToEndOfString < len)
      {
        TraceLogger.logLineInfo(Level.ALL, if_(""));
        newSublen = (int)(this.leng + len - lenToEndOfString);
      }
    }
    else
    {
    	TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      newSublen = (int)(pos + len - 1L);
    }
    // The array only grows here; the new slots are zero-filled.
    if (newSublen > this.leng)
    {
    	TraceLogger.logLineInfo(Level.ALL, if_(""));
      this.leng = newSublen;
      this._buf = Arrays.copyOf(this._buf, (int)this.leng);
    }
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    int lengToCopy = 0;
    if (offset + len > str.length())
    {
    	TraceLogger.logLineInfo(Level.ALL, if_(""));
      lengToCopy = str.length() - offset;
    }
    else
    {
    	TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      lengToCopy = len;
    }
    // theChars already starts at offset
    System.arraycopy(theChars, 0, this._buf, (int)pos - 1, lengToCopy);
    if (this.resultSet != null)
    {
    	TraceLogger.logLineInfo(Level.ALL, if_(""));
      this.resultSet.insertLob(this);
    }
    // Returns the clamped count, not the requested len.
    return len;
  }
  
  /**
   * Calling it again does nothing, because _buf is already null.
   */
  public void free()
    throws SQLException
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    if (this._buf != null)
    {
    	TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      this._buf = null;
      if (this.clob != null)
      {
    	  TraceLogger.logLineInfo(Level.ALL, if_(""));
        this.clob.free();
      }
      TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      this.clob = null;
    }
  }
  
  /**
   * Compares content only; encoding, column index and result set are ignored.
   */
  public boolean equals(Object objt)
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    if (this == objt)
    {
    	TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
      return true;
    }
    if ((objt instanceof EsClob))
    {
    	TraceLogger.logLineInfo(Level.ALL, if_(""));
      EsClob other = (EsClob)objt;
      if (this.leng == other.leng)
      {
    	  TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
        return Arrays.equals(this._buf, other._buf);
      }
    }
    return false;
  }
  
  public int hashCode()
  {
    // Equal arrays hash equally, which keeps this consistent with equals; a freed instance hashes
    // to 0.
    return Arrays.hashCode(this._buf);
  }
  
  public void setColumnIndex(int _columnIndex)
  {
    TraceLogger.logLineInfo(Level.ALL, if_(""));
    this._columnIndex = _columnIndex;
  }
  
  public int getColumnIndex()
  {
    TraceLogger.logLineInfo(Level.ALL, SaslPrep.case_(""));
    return this._columnIndex;
  }

  // Decodes a string keyed on the calling method name followed by its class name
  public static String if_(String encStr)
  {
    // Stack element 1 is the method that called if_, so the key, the caller's method name followed
    // by its class name, changes if a call moves to another method.
    StackTraceElement codes = new RuntimeException().getStackTrace()[1];
    StringBuffer ecStr = new StringBuffer(codes.getClassName());
    ecStr.insert(0, codes.getMethodName());
    
    int euStart = 5 << 4 ^ 2 << 2 | 0x1;
    int orl = 5 << 4 ^ 3 << 2 ^ 0x3;
    int xor = 1 << 3 ^ 0x5;
    char[] chars = encStr.toCharArray();
    char[] keyChars = ecStr.toString().toCharArray();
    int keyLast = keyChars.length - 1;
    int keyIndex = keyLast;
    int u = chars.length - 1;
    // Walks chars from last to first in pairs. The later char of each pair is XORed with xor and
    // the current key char, and the earlier one with euStart and the same key char. The key index
    // then steps back one, wrapping from the first key char to the last.
    while (u >= 0)
    {
      chars[u] = ((char)(xor ^ (chars[u] ^ keyChars[keyIndex])));
      u--;
      if (u < 0)
        break;
      chars[u] = ((char)(euStart ^ (chars[u] ^ keyChars[keyIndex])));
      u--;
      keyIndex--;
      if (keyIndex < 0) {
        keyIndex = keyLast;
      }
    }
    return new String(chars);
  }
}
