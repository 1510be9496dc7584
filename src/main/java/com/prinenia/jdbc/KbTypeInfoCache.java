/*
 * Maps database type oids and type modifiers to JDBC metadata numbers (precision, scale, display
 * size and column size), and also supplies a fixed table of known types and a map of type name
 * aliases. Each size method first passes the oid through the shared typeInfoCache's
 * convertArrayToBaseOid and then switches on the result. Oids it does not list fall back to
 * typeInfoCache.unknownLength, or to 0 for scale. getColumnSize delegates to getPrecision, which
 * hands several oids, among them the date and time types, to getDisplaySize, so a change to a
 * display width also changes the reported precision.
 */
package com.prinenia.jdbc;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.prinenia.util.KBobject;
import com.prinenia.util.TraceLogger;

import java.sql.Types;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * KbTypeInfoCache is KB implementation for TypeInfoCache.
 */
public class KbTypeInfoCache extends AbstractTypeInfoCache {

	// Each row: type name, oid, java.sql.Types value, array type name, array oid
	private static final Object[][] types = { { "int2", 21, Types.SMALLINT,
			"_int2", 1005 }, { "int4", 23, Types.INTEGER, "_int4", 1007 }, { "oid",
			26, Types.BIGINT, "_oid", 1028 }, { "int8", 20, Types.BIGINT, "_int8", 1016 },
			{ "money", 790, Types.DOUBLE, "_money", 791 },
			{ "numeric", 1700, Types.NUMERIC, "_numeric", 1231 },
			{ "float4", 700, Types.REAL, "_float4", 1021 },
			{ "float8", 701, Types.DOUBLE, "_float8", 1022 },
			{ "char", 18, Types.CHAR, "_char", 1002 },
			{ "bpchar", 1042, Types.CHAR, "_bpchar", 1014 },
			{ "varchar", 1043, Types.VARCHAR, "_varchar", 1015 },
			{ "text", 25, Types.VARCHAR, "_text", 1009 },
			{ "name", 19, Types.VARCHAR, "_name", 1003 },
			{ "bytea", 17, Types.BINARY, "_bytea", 1001 },
			{ "bool", 16, Types.BIT, "_bool", 1000 },
			{ "bit", 1560, Types.BIT, "_bit", 1561 },
			{ "date", 1082, Types.DATE, "_date", 1182 },
			{ "time", 1083, Types.TIME, "_time", 1183 },
			{ "timetz", 1266, Types.TIME, "_timetz", 1270 },
			{ "timestamp", 1114, Types.TIMESTAMP, "_timestamp", 1115 },
			{ "timestamptz", 1184, Types.TIMESTAMP, "_timestamptz", 1185 },
			{ "refcursor", 1790, Types.REF_CURSOR, "_refcursor", 2201 },
			{ "json", 114, Types.OTHER, "_json", 199 },
			{ "point", 600, Types.OTHER, "_point", 1017 } };

	/**
	 * Maps alias names to type names from the first column of types. It is filled once when the
	 * class loads and shared by every instance.
	 */
	private static final HashMap<String, String> typeAliasesMap;

	static {

		TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
		typeAliasesMap = new HashMap<String, String>();
		typeAliasesMap.put("smallint", "int2");
		typeAliasesMap.put("integer", "int4");
		typeAliasesMap.put("int", "int4");
		typeAliasesMap.put("bigint", "int8");
		typeAliasesMap.put("float", "float8");
		typeAliasesMap.put("boolean", "bool");
		typeAliasesMap.put("decimal", "numeric");
	}



	/**
	 * Returns the static alias map itself, so every caller sees the same object.
	 */
	@Override
	public HashMap<String, String> getTypeAliases() {

		TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
		return typeAliasesMap;
	}



	/**
	 * Returns the digits after the decimal point. A typemod of -1 means no modifier was given, and
	 * each case picks its own default for it.
	 */
	@Override
	public int getScale(int oid, int typemod) {

		TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
		// The switch below sees only the value returned here, not the oid the caller passed in.
		oid = typeInfoCache.convertArrayToBaseOid(oid);

		switch (oid) {
		case 700:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 8;
		case 701:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 17;
		case 1083:
		case 1114:
		case 1184:
		case 1266:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			// seconds precision, 6 by default
			if (typemod == -1) {
				return 6;
			}
			// Otherwise the typemod is the fractional-seconds precision itself, so timestamp(3)
			// gives 3.
			return typemod;
		case 1186:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			if (typemod == -1) {
				return 6;
			}
			// Only the low 16 bits carry the scale for this oid. The -1 check comes first because
			// masking -1 would give 65535.
			return typemod & 0xffff;
		case 1700:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			if (typemod == -1) {
				return 0;
			}
			// The typmod holds ((precision << 16) | scale) + 4, so the 4 is removed before
			// masking. For numeric(10,2) the typemod is 655366, and the scale comes out as 2.
			return ((typemod - 4) & 0xffff);
		case 7000:
		case 7002:
			// For these oids the scale is the low byte, and the precision, in getPrecision, is the
			// next byte up. A typemod of 2562 (0x0A02) gives a scale of 2.
			return (typemod & 0xFF);
		default:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 0;
		}
	}



	/**
	 * Fixed-width types return constants, while the character, bit and numeric types read their
	 * precision from typemod.
	 */
	@Override
	public int getPrecision(int oid, int typemod) {

		TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
		oid = typeInfoCache.convertArrayToBaseOid(oid);

		switch (oid) {
		case 16:
		case 18:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 1;
		case 20:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 19;
		case 21:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 5;
		case 23:
		case 26:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 10;
		case 27:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 18;
		case 700:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 8;
		case 701:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 17;
		case 1042:
		case 1043:
		case 8016:
		case 8018:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			// Lengths arrive with 4 added, so varchar(20) has a typemod of 24 and returns 20.
			return ((typemod == -1) ? typeInfoCache.unknownLength : typemod - 4);
		case 1082:
		case 1083:
		case 1114:
		case 1184:
		case 1186:
		case 1266:
		case 8020:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			// For these oids the precision is the character width from getDisplaySize, for example
			// 26 for timestamp(3).
			return getDisplaySize(oid, typemod);
		case 1560:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return typemod;
		case 1562:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return ((typemod == -1) ? typeInfoCache.unknownLength : typemod);
		case 1700:
			// For numeric(10,2), 655366 minus 4 is 655362; keeping the high half and shifting
			// right by 16 gives 10.
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			// precision is kept in the upper 16 bits of the typmod
			return ((typemod == -1) ? 0 : (((typemod - 4) & 0xffff0000) >> 16));
		case 6123:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 23;
		case 7000:
		case 7002:
			// Uses the same byte layout as getScale, so 2562 (0x0A02) gives a precision of 10.
			return ((typemod >> 8) & 0xFF);
		case 7014:
		case 8100:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 3;
		case 7015:
		case 7016:
		case 7017:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 7;
		default:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return typeInfoCache.unknownLength;
		}
	}



	/**
	 * Constructor of KbTypeInfoCache
	 *
	 * @param typeInfoCache type info cache this instance works with
	 */
	public KbTypeInfoCache(TypeInfoCache typeInfoCache) {

		super(typeInfoCache);
		TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
	}



	/**
	 * Returns the most characters a value can need. How a typemod of -1 is handled depends on the
	 * oid: some cases return unknownLength, some use a default fractional width, and some use a
	 * fixed width.
	 */
	@Override
	public int getDisplaySize(int oid, int typemod) {

		TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
		oid = typeInfoCache.convertArrayToBaseOid(oid);

		switch (oid) {
		case 16:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 1;
		case 17:
		case 25:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return typeInfoCache.unknownLength;
		case 18:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 1;
		case 20:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 20; /* -9223372036854775808 to +9223372036854775807 */
		case 21:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 6; /* -32768 to +32767 */
		case 23:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 11; /* -2147483648 to +2147483647 */
		case 26:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 10; /* 0 to +4294967295 */
		case 27:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 18;
		case 700:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 15;
		case 701:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 25;
		case 1042:
		case 1043:
		case 8016:
		case 8018: {
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			if (typemod == -1) {
				return typeInfoCache.unknownLength;
			}
			return typemod - 4;
		}
		case 1082:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 13;
		case 1083:
		case 1114:
		case 1184:
		case 1266:
		case 8020: {
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			int secondSize;
			// secondSize is the width of the fractional-seconds part including the dot. It is 7
			// for -1, 0 for 0, 3 for 1, and typemod + 1 otherwise, so a typemod of 3 gives 4.
			switch (typemod) {
			case -1: // default precision
				TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
				secondSize = 7; // '.'+6 = 7
				break;
			case 0: // no second precision got zero
				TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
				secondSize = 0; // no '.'
				break;
			case 1:
				TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
				secondSize = 3; // '.'+1 = 3
				break;
			default:
				TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
				secondSize = typemod + 1; // '.'+precision
			}

			// Adds the fixed date and time width to secondSize. With a typemod of 3, timestamp
			// gives 22 + 4 = 26, timestamptz 32, time 12 and timetz 18.
			switch (oid) {
			case 1083:
				TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
				return 8 + secondSize;
			case 1114:
			case 8020:
				TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
				return 22 + secondSize;
			case 1184:
				// 6 extra characters for the time zone offset
				TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
				return 22 + secondSize + 6;
			case 1266:
				// 6 extra characters for the time zone offset
				TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
				return 8 + secondSize + 6;
			default:
				TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
				return 49;
			}
		}
		// This oid leaves the switch and gets 49 from the end of the method.
		case 1186:
			break;
		case 1560:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return typemod;
		case 1562:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			if (typemod == -1) {
				return typeInfoCache.unknownLength;
			}
			return typemod;
		case 1700: {
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			if (typemod == -1) {
				// Used when numeric has no precision or scale given.
				return 131089;
			}
			// After the 4 is removed, precision sits in the high 16 bits and scale in the low 16
			// bits. For numeric(10,2) the result is 1 + 10 + 1 = 12.
			int precision = (typemod - 4) >> 16 & 0xffff;
			int scale = (typemod - 4) & 0xffff;
			// sign + digits + decimal point when there is a scale
			return 1 + precision + (scale != 0 ? 1 : 0);
		}
		case 6123:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 23;
		case 7000:
			return 11;
		case 7002:
			return 5;
		case 7014:
		case 8100:
			TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
			return 4;
		case 7015:
		case 7016:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return 8;
		default:
			TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
			return typeInfoCache.unknownLength;
		}
		// Reached only through the break above, because every other case returns inside the
		// switch.
		TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
		return 49;
	}



	/**
	 * Column size is the same as precision, so every rule in getPrecision applies here, including
	 * the display widths used for date and time oids.
	 */
	@Override
	public int getColumnSize(int oid, int typemod) {

		TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
		return getPrecision(oid, typemod);
	}



	/**
	 * Returns the static types array itself, so all instances and callers share it.
	 */
	@Override
	public Object[][] getTypes() {

		TraceLogger.logLineInfo(Level.ALL, DatabaseTypeConstant.try_(""));
		return types;
	}
}
