/*
 * Keeps a java.sql.Blob's content in memory as a byte array plus a logical length. Constructors
 * copy bytes from an array or from another Blob. Reads (getBytes, getBinaryStream, position) and
 * writes (setBytes, truncate) work on 1-based positions within that buffer. After each nonempty
 * write, setBytes hands this blob to the owning result set through insertLob. free() nulls the
 * buffer, and from then on every method that calls checkNotFreed throws.
 */
package com.prinenia.jdbc;

import com.prinenia.core.ConnectionFactory;
import com.prinenia.largeobject.BlobNewOutputStream;
import com.prinenia.shaded.com.ongres.stringprep.StringPrep;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.TraceLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;

public class EsBlob implements Blob
{
	/**
	 * Source Blob when built by the copying constructor, kept only so free() can release it too;
	 * null for the other constructors.
	 */
	private Blob blob;
	/**
	 * Current content; null once free() has run, which is the state checkNotFreed tests for.
	 */
	private byte[] _buf;
	/**
	 * Logical length in bytes; setBytes and truncate resize _buf to match it.
	 */
	private long leng;
	/**
	 * Owning result set, given this blob after each nonempty setBytes; null when built without
	 * one, in which case writes notify nobody.
	 */
	private KbResultSet resultSet;
	private int _columnIndex;

	@Override
	public int setBytes(long position, byte[] theBytes, int offset, int length) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		if(KBLOGGER.isLoggable(Level.WARNING)) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			KBLOGGER.log(Level.WARNING, ConnectionFactory.else_(""), new Object[]{Long.valueOf(position), theBytes, Integer.valueOf(offset), Integer.valueOf(length)}); 
		}
		checkNotFreed();
		int new_len = 0, copylen = 0;
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		if ((offset < 0) || (offset > theBytes.length)) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			throw new SQLException(StringPrep.do_(""));
		}
		if ((length < 0) || (length > Integer.MAX_VALUE)) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			throw new SQLException(StringPrep.do_(""));
		}
		// Clamps the write to the bytes available after offset, e.g. a 10-byte array with offset 8
		// and length 5 writes 2 bytes.
		length = Math.min(length, theBytes.length - offset);
		// Nothing to write: returns before growing the buffer or notifying the result set.
		if (length == 0) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			return 0;
		}
		// Position is 1-based, and the last byte written must still fit an int array index.
		if((position < 1) || ((position+length-1) > Integer.MAX_VALUE))
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			throw new SQLException(ConnectionFactory.else_(""));
		}
		new_len = 0;
		// A write that starts inside the content grows it only by the part past the end, e.g. leng
		// 10, position 8, length 5 gives extra__len 3 and new_len 12; a write past the end gives
		// position+length-1, e.g. leng 4, position 7, length 2 gives 8.
		if (position <= leng) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			long extra__len;
			if ((extra__len = leng-position+1) < length) 
			{
				TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
				new_len = (int)(leng+length-extra__len);
			}
		} 
		else
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			new_len = (int)(position+length-1);
		}
		// Only grows; Arrays.copyOf zero-fills any gap, so in the second example bytes 5 and 6
		// become zero.
		if (new_len > leng)
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			leng = new_len;
			_buf = Arrays.copyOf(_buf, (int)leng);
		}
		copylen = 0;
		if (offset + length > theBytes.length) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			copylen = theBytes.length - offset;
		}
		else
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			copylen = length;
		}
		System.arraycopy(theBytes, offset, _buf, (int)(position - 1), copylen);
		if (resultSet != null)
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			resultSet.insertLob(this);
		}
		// Returns the clamped count, not the requested length.
		return length;
	}

	/**
	 * Same as setBinaryStream(1), so it passes the same freed and range checks and starts at the
	 * first byte.
	 */
	public OutputStream getBinaryOutputStream() throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		return setBinaryStream(1L);
	}
	
	public void setColumnIndex(int columnIndex)
	{
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		this._columnIndex = columnIndex;
	}

	/**
	 * Copies the caller's array, so later changes to it do not reach this blob; a null array gives
	 * an empty blob.
	 */
	public EsBlob(byte[] bytes, KbResultSet res, int columnIndex) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		if (bytes != null) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			leng = bytes.length;
			_buf = new byte[(int)leng];
			System.arraycopy(bytes, 0, _buf, 0, bytes.length);
		} 
		else 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			leng = 0;
			_buf = new byte[(int)leng];
		}
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		this.resultSet = res;
		this._columnIndex = columnIndex;
	}
	
	@Override
	public InputStream getBinaryStream() throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		checkNotFreed();
		// ByteArrayInputStream wraps the array without copying, so the stream sees in-place
		// writes, but a write that grows the buffer replaces the array and the stream keeps the
		// old one.
		return new ByteArrayInputStream(_buf);
	}
	
	@Override
	public long length() throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		checkNotFreed();
		return leng;
	}
	
	/**
	 * Reads the whole source from position 1 into a fresh buffer, casting its length to int, and
	 * keeps the source so free() can release it.
	 */
	public EsBlob(Blob blob) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		if(blob == null)
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			throw new SQLException(ConnectionFactory.else_(""));
		}
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		leng = blob.length();
		_buf = blob.getBytes(1L, (int)leng);
		this.blob = blob;
	}
	
	/**
	 * Equal when lengths match and every byte matches, which stays consistent with hashCode
	 * hashing the same buffer.
	 */
	@Override
	public boolean equals(Object o) 
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		if (this == o) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			return true;
		}
		if (o instanceof EsBlob) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			EsBlob that = (EsBlob)o;
			if (leng == that.leng) 
			{
				TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
				return Arrays.equals(this._buf, that._buf);
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(_buf);
	}

	@Override
	public int setBytes(long position, byte[] theBytes) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		if(KBLOGGER.isLoggable(Level.WARNING)) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			KBLOGGER.log(Level.WARNING, StringPrep.do_(""), new Object[]{Long.valueOf(position), theBytes});
		}
		// Writes the whole array starting at its first byte.
		return setBytes(position, theBytes, 0, theBytes.length);
	}

	private void checkNotFreed() throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		if (_buf == null) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			throw new SQLException(ConnectionFactory.else_(""));
		}
	}
	
	@Override
	public void free() throws SQLException
	{
		// A second call does nothing because _buf is already null, so the source blob is freed at
		// most once.
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		if (_buf != null) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			_buf = null;
			if (blob != null) 
			{
				TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
				blob.free();
			}
			this.blob = null;
		}
	}

	@Override
	public void truncate(long len) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		checkNotFreed();
		// A larger length extends the content with zero bytes.
		if (len > leng) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			leng = len;
			_buf = Arrays.copyOf(_buf, (int)leng);
			return;
		}
		if ((int)len == 0) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			_buf = new byte[0];
			leng = len;
			return;
		}
		if (len == leng) 
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			return;
		}
		// Shrinks by keeping the first len bytes, e.g. leng 10 and len 4 keeps getBytes(1, 4).
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		leng = len;
		_buf = getBytes(1L, (int)leng);
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		checkNotFreed();
		// Clamps the request to the bytes from pos to the end, e.g. leng 10, pos 8, length 5
		// returns 3 bytes.
		if(length > leng - pos + 1)
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			length = (int)(leng - pos + 1);
		}
		// Position 1 is accepted on an empty blob, where the clamp above has already cut the
		// length to 0, so an empty array comes back.
		if((pos < 1) || (pos > leng && leng > 0) || (pos > 1 && leng == 0))
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			throw new SQLException(StringPrep.do_(""));
		}
		pos--;
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		byte[] data = new byte[length];
		System.arraycopy(_buf, (int)pos, data, 0, length);
		return data;
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		checkNotFreed();
		if((pos < 1) || (pos > leng && leng > 0) || (pos > 1 && leng == 0))
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			throw new SQLException(ConnectionFactory.else_(""));
		}
		// Unlike getBytes, a length running past the end throws instead of being clamped, e.g.
		// leng 10, pos 8 accepts 3 but not 4.
		if((length < 0) || (length > (leng-pos+1)))
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			throw new SQLException(ConnectionFactory.else_(""));
		}
		return new ByteArrayInputStream(_buf, (int)pos - 1, (int)length);
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		checkNotFreed();
		// Reads the whole pattern blob, then searches with the byte-array overload, which applies
		// the start checks.
		return position(pattern.getBytes(1L, (int)pattern.length()), start);
	}
	/**
	 * Has no result set, so writes notify nobody, and the column index stays 0.
	 */
	public EsBlob(byte[] bytes) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		leng = bytes.length;
		_buf = new byte[(int)leng];
		System.arraycopy(bytes, 0, _buf, 0, bytes.length);
	}
	
	@Override
	public long position(byte[] pattern, long start) throws SQLException
	{
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		checkNotFreed();
		// A start outside 1..leng gives -1 rather than an exception.
		if((start < 1) || (start > leng))
		{
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
			return -1;
		}
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		// i indexes the buffer from 0 and j indexes the pattern. For buffer [1,2,1,2,3] and
		// pattern [1,2,3] from start 1, the partial match fails at i 2, the search restarts at i 1
		// and then i 2, and the full match ends at i 4, returning 4+1-2 = 3.
		int i = (int)start - 1, j = 0; long lengthOfPat = pattern.length;
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		while ((i < leng)) 
		{
			TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
			if (pattern[j] == _buf[i]) 
			{
				TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
				if (j + 1 == lengthOfPat) 
				{
					TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
					return i + 1 - (lengthOfPat - 1);
				}
				j++; i++;
				continue;
			}
			// restart the match one byte after where the partial match began
			i = i - j + 1;
			j = 0;
			TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		}
		TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
		return -1;
	}
   
	// decodes an obfuscated string, keyed by the calling method and class name
	public static String throws_(String encoded)
	{
		// Frame 1 is the caller, so the key is its method name followed by its class name, and
		// moving a call to another method or class changes the result.
		StackTraceElement caller = new RuntimeException().getStackTrace()[1];
		String key = new StringBuffer(caller.getClassName()).insert(0, caller.getMethodName()).toString();
		int keyLast = key.length() - 1;
		int length = encoded.length();
		char[] chars = new char[length];
		int evenMask = 2 << 3 ^ 3;
		int oddMask = (2 ^ 5) << 3 ^ (3 ^ 5);
		int keyIdx = keyLast;
		int idx = length - 1;
		// Walks from the last character backwards, XOR-ing each character with a key character and
		// a constant that alternates within each pair; the key index steps back once per pair and
		// wraps to the end.
		while (idx >= 0)
		{
			int current = idx;
			idx--;
			chars[current] = (char)(oddMask ^ (encoded.charAt(current) ^ key.charAt(keyIdx)));
			if (idx < 0)
			{
				break;
			}
			int next = idx;
			char c = (char)(evenMask ^ (encoded.charAt(next) ^ key.charAt(keyIdx)));
			idx--;
			keyIdx--;
			chars[next] = c;
			if (keyIdx < 0)
			{
				keyIdx = keyLast;
			}
		}
		return new String(chars);
	}

    @Override
    public OutputStream setBinaryStream(long position) throws SQLException
    {
        TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
        if(KBLOGGER.isLoggable(Level.WARNING)) 
        {
            TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
            KBLOGGER.log(Level.WARNING, ConnectionFactory.else_(""), new Object[]{Long.valueOf(position)}); 
        }
        checkNotFreed();
        // The start position must fit in an int, because the returned stream takes an int position
        // bound to this blob.
        if ((position < 1L) || (position > Integer.MAX_VALUE)) 
        {
            TraceLogger.logLineInfo(Level.ALL, StringPrep.do_(""));
            throw new SQLException(ConnectionFactory.else_(""));
        }
        return new BlobNewOutputStream(this, (int)position);
    }
    
	public int getColumnIndex()
	{
		// Returns the index set by a constructor or by setColumnIndex; 0 when neither set it.
		TraceLogger.logLineInfo(Level.ALL, ConnectionFactory.else_(""));
		return this._columnIndex;
	}
}
