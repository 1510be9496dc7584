/*
 * Converts day-to-second intervals between text of the form "[+|-]D H:M:S[.F]" and an 11-byte
 * encoding, and holds one such value. toBytes parses and checks the text into bytes, and toString
 * decodes bytes back into text. Each constructor and setValue store the bytes and then keep the
 * text that toString rebuilds from them, so the kept text is the normalized form rather than the
 * input. Bytes 0-3 hold the day plus dayOffset, big-endian; bytes 4-6 hold hour, minute and
 * second, each plus DSOffset; bytes 7-10 hold the fraction, biased like the day.
 */
package com.prinenia.jdbc;

import com.prinenia.util.KBobject;
import com.prinenia.util.TraceLogger;
import com.ongres.scram.common.ScramStringFormatting;
import com.ongres.scram.common.bouncycastle.pbkdf2.DigestFactory;

import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class DSInterval extends KBobject {
	/**
	 * The 11-byte encoded value; it is null when built from a null string, and toString then
	 * yields an empty string.
	 */
	private byte[] bytes;

	// Bias added to the day and fractional-second fields before they are stored big-endian
	private static int dayOffset = 0x80000000;
	// Bias added to the hour, minute and second bytes
	private static int DSOffset = 60;
	/**
	 * Caps the digits of both the day and the fraction; fractions are padded to this width, so one
	 * unit is a billionth of a second.
	 */
	private static int maxLeadPrec = 9;
	private static int DSMaxLength = 11;
	private static int maxHour = 23;
	private static int maxMinute = 59;
	private static int maxSecond = 59;

	public String toString() {
		return toString(bytes);
	}

	/**
	 * True when neither '-' nor '+' appears after the first character, e.g. "-1 2:3:4" gives true
	 * and "1-2" gives false.
	 */
	public static boolean isDSInterval(String value) {
		if (value.indexOf("-") <= 0
				&& value.indexOf("+") <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the zero interval, bytes 80 00 00 00 3C 3C 3C 80 00 00 00, which toString renders as
	 * "0 0:0:0.0".
	 */
	private static byte[] initDSInterval() {
		TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
		byte Hour = 0;
		byte Min = 0;
		byte Sec = 0;
		byte value[] = new byte[DSMaxLength];
		int tmp = 0;
		int newValue = 0;
		TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));

		tmp = dayOffset + 0;
		value[0] = (byte) ((tmp >> 24) & 0xff);
		value[1] = (byte) ((tmp >> 16) & 0xff);
		value[2] = (byte) ((tmp >> 8) & 0xff);
		value[3] = (byte) ((tmp) & 0xff);
		value[4] = (byte) (DSOffset + Hour);
		value[5] = (byte) (DSOffset + Min);
		value[6] = (byte) (DSOffset + Sec);
		newValue = dayOffset + 0;
		TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
		value[7] = (byte) ((newValue >> 24) & 0xff);
		value[8] = (byte) ((newValue >> 16) & 0xff);
		value[9] = (byte) ((newValue >> 8) & 0xff);
		value[10] = (byte) ((newValue) & 0xff);

		return value;
	}
	public DSInterval() {
		setType("dsinterval");
		bytes = initDSInterval();
		_value = toString(bytes);
	}

	/**
	 * Null input returns null; a missing space, a day over nine digits, fewer than three time
	 * parts, non-numeric parts or an hour, minute or second above its maximum all throw
	 * NumberFormatException.
	 */
	public static byte[] toBytes(String value) {
		TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
		if (value == null) {
			return null;
		}
		int newValue = 0;
		int tmp = 0;
		byte newBytes[] = new byte[DSMaxLength];
		value = value.trim();
		// An empty or all-blank string makes charAt(0) throw StringIndexOutOfBoundsException.
		char firstChar = value.charAt(0);
		int day;
		int hour;
		int minute;
		int second;
		int fsecond;
		TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
		if (firstChar == '-' || firstChar == '+') {
			value = value.substring(1);
		} else {
			// Cleared so that only a '-' later negates the fields; a '+' is simply dropped.
			firstChar = 0;
		}
		int pos = value.indexOf(' ');
		if (pos < 0) {
			throw new NumberFormatException();
		}
		String dayStr = value.substring(0, pos);
		if (dayStr.length() > maxLeadPrec) {
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			throw new NumberFormatException();
		}
		TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
		value = value.substring(pos + 1);
		// Both separators split the time, so "12:30:15.25" yields the tokens 12, 30, 15 and 25;
		// any tokens after the fourth are not read.
		StringTokenizer st = new StringTokenizer(value, ":.");
		if (st.hasMoreTokens()) {
			String hourStr = "";
			String minuteStr;
			String secondStr;
			String fSecondStr = null;
			try {
				hourStr = st.nextToken();
				minuteStr = st.nextToken();
				secondStr = st.nextToken();
				TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
				try {
					fSecondStr = st.nextToken();
				} catch (NoSuchElementException e) {
					// fractional seconds are optional
				}
			} catch (Exception e) {
				// Reached when fewer than three time tokens exist.
				throw new NumberFormatException();
			}
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			// Only upper bounds are checked below; the parsing itself throws NumberFormatException
			// for non-numeric text.
			day = Integer.valueOf(dayStr);
			hour = Integer.valueOf(hourStr);
			minute = Integer.valueOf(minuteStr);
			second = Integer.valueOf(secondStr);
			if (hour > maxHour){
				TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
				throw new NumberFormatException();
			}
			if(minute > maxMinute) {
				TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
				throw new NumberFormatException();
			}
			if(second > maxSecond) {
				TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
				throw new NumberFormatException();
			}
			fsecond = 0;
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			if(fSecondStr != null){
				if(fSecondStr.length() > maxLeadPrec){
					throw new NumberFormatException();
				} else if(fSecondStr.length() < maxLeadPrec){
					TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
					// right-pad the fraction with zeros to maxLeadPrec digits
					int i = 0;
					// Pads on the right, so ".25" becomes "250000000", keeping the fraction's
					// place value.
					char fs[] = new char[maxLeadPrec];
					for(i = 0; i < fSecondStr.length(); i++){
						fs[i] = fSecondStr.charAt(i);
					}
					TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
					for(; i <maxLeadPrec; i++){
						fs[i] = '0';
					}
					TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
					fSecondStr = new String(fs);
					fsecond = Integer.valueOf(fSecondStr);
				} else {
					TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
					fsecond = Integer.valueOf(fSecondStr);
				}
			}
			// A leading minus negates every field, so "-1 2:3:4" stores day -1, hour -2, minute -3
			// and second -4.
			if(firstChar == '-'){
				TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
				day = -day;
				hour = -hour;
				minute = -minute;
				second = -second;
				fsecond = -fsecond;
			}
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			// Day 3 gives 0x80000003, bytes 80 00 00 03; day -3 gives 0x7FFFFFFD, bytes 7F FF FF
			// FD.
			tmp = dayOffset + day;
			newBytes[0] = (byte)((tmp >> 24) & 0xff);
			newBytes[1] = (byte)((tmp >> 16) & 0xff);
			newBytes[2] = (byte)((tmp >> 8) & 0xff);
			newBytes[3] = (byte)(tmp & 0xff);

			// Hours from -23 to 23 map to 37 to 83, and minutes or seconds up to 59 map to at most
			// 119, so every stored byte stays within 0..127 and reads back unchanged as a signed
			// byte.
			newBytes[4] = (byte) (DSOffset + hour);
			newBytes[5] = (byte) (DSOffset + minute);
			newBytes[6] = (byte) (DSOffset + second);

			newValue = dayOffset + fsecond;
			TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
			newBytes[7] = (byte) ((newValue >> 24) & 0xff);
			newBytes[8] = (byte) ((newValue >> 16) & 0xff);
			newBytes[9] = (byte) ((newValue >> 8) & 0xff);
			newBytes[10] = (byte) ((newValue) & 0xff);
		} else {
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			throw new NumberFormatException();
		}
		return newBytes;
	}

	/**
	 * The array is stored as given and must hold at least 11 bytes, since toString reads indexes 0
	 * through 10.
	 */
	public DSInterval(byte[] bytes) {
		setType("dsinterval");
		this.bytes = bytes;
		_value = toString(this.bytes);
	}

	public void setValue(String value) throws SQLException {
		bytes = toBytes(value);
		// The parent receives the text rebuilt from the bytes, so "+1 02:03:04.50" is stored as "1
		// 2:3:4.5".
		super.setValue(toString(bytes));
	}

	public static String toString(byte[] bytesValue) {
		TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
		// Null or empty bytes give an empty string rather than an exception.
		if (bytesValue == null || bytesValue.length == 0) {
			return new String();
		}
		int tmp = 0;
		boolean isPositive = true;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int fsecond = 0;
		day = (bytesValue[0] & 0xff) << 24;
		tmp = (bytesValue[1] & 0xff) << 16;
		day |= tmp;
		tmp = (bytesValue[2] & 0xff) << 8;
		day |= tmp;
		tmp = bytesValue[3] & 0xff;
		day |= tmp;
		// Subtracting the bias wraps in int arithmetic: 0x7FFFFFFD minus 0x80000000 gives -3.
		day = day - dayOffset;
		TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
		// These bytes are read signed, which is exact because toBytes keeps them within 0..127.
		hour = (bytesValue[4] - DSOffset);
		minute = (bytesValue[5] - DSOffset);
		second = (bytesValue[6] - DSOffset);

		fsecond = (bytesValue[7] & 0xff) << 24;
		TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
		tmp = (bytesValue[8] & 0xff) << 16;
		fsecond |= tmp;
		tmp = (bytesValue[9] & 0xff) << 8;
		fsecond |= tmp;
		tmp = (bytesValue[10] & 0xff);
		fsecond |= tmp;
		fsecond = fsecond - dayOffset;

		// the first negative field marks the interval as negative; that field and the ones after it are made positive
		if(day < 0) {
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			isPositive = false;
			day = -day;
			hour = -hour;
			minute = -minute;
			second = -second;
			fsecond = -fsecond;
		} else if (hour < 0) {
			TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
			isPositive = false;
			hour = -hour;
			minute = -minute;
			second = -second;
			fsecond = -fsecond;
		} else if (minute < 0) {
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			isPositive = false;
			minute = -minute;
			second = -second;
			fsecond = -fsecond;
		} else if (second < 0) {
			TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
			isPositive = false;
			second = -second;
			fsecond = -fsecond;
		} else if(fsecond < 0) {
			TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
			isPositive = false;
			fsecond = -fsecond;
		}
		// Zero-padding keeps the fraction's leading zeros: 5000000 becomes "005000000" and is then
		// trimmed to "005".
		String fsecondStr = String.format("%09d", fsecond);
		char[] fs = fsecondStr.toCharArray();
		TraceLogger.logLineInfo(Level.ALL, ScramStringFormatting.extends_(""));
		// drop trailing zeros of the fraction, keeping at least one digit
		int i = fs.length;
		for (; i > 1; i--) {
			if (fs[i - 1] != '0') {
				break;
			}
		}
		TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
		fsecondStr = fsecondStr.substring(0, i);
		// Fields are printed without padding, so nine hours and five minutes appear as "0
		// 9:5:0.0".
		String result = day + " " + hour + ":" + minute
				+ ":" + second + "." + fsecondStr;
		if (isPositive == false) {
			result = "-" + result;
		}
		TraceLogger.logLineInfo(Level.ALL, DigestFactory.volatile_(""));
		return result;
	}
	/**
	 * A null value leaves bytes null and the kept text empty; bad text throws the exceptions from
	 * toBytes before anything is stored.
	 */
	public DSInterval(String value) {
		setType("dsinterval");
		bytes = toBytes(value);
		_value = toString(bytes);
	}
}
