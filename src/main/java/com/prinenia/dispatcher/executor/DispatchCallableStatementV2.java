/*
 * Wraps a callable statement so that most JDBC CallableStatement calls are packaged as anonymous
 * AbstractExecuteCommand objects and handed to the inherited executeTemplet together with
 * this.getExecuteType(). Each command receives a Statement, casts it to CallableStatement (or to
 * KbCallableStatement in one case), and makes the same call with the captured arguments. The
 * constructors first record a dispatch type derived from the SQL text, then a CallableStCommand
 * holding the SQL and any result-set options. Getters return executeTemplet's result, cast or
 * typed to the declared type, while setters and OUT registrations discard it. Many by-name stream,
 * LOB, NString, RowId and SQLXML methods forward nothing and throw what Driver.notImplemented
 * builds.
 */
package com.prinenia.dispatcher.executor;

import com.prinenia.Driver;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.executor.command.CallableStCommand;
import com.prinenia.jdbc.KbCallableStatement;
import com.prinenia.replication.ReplicationSlotInfo;
import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2.DigestFactory;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Index-based setters and the execute methods are not declared here, so as a concrete
 * CallableStatement this class must inherit them from DispatchPreparedStatementV2 or its
 * ancestors; this class adds OUT registration, OUT reads and by-name setters.
 */
public class DispatchCallableStatementV2 extends DispatchPreparedStatementV2
        implements CallableStatement {

    /**
     * Type and concurrency go to CallableStCommand unchecked; holdability is left to that
     * command's own default in this overload.
     */
    public DispatchCallableStatementV2(DispatchConnection connection, String _sql,
                                       int _resultSetType, int _resultSetConcurrency) {
        super(connection);
        // getExecuteType(_sql) runs only after super(connection), so any parent state it reads
        // already exists; the wrappers below call the no-argument getExecuteType(), a separate
        // overload.
        this.dispatchType = getExecuteType(_sql);
        // The SQL and both result-set options reach CallableStCommand exactly as given; nothing is
        // validated or normalised in this constructor.
        this.createCommand = new CallableStCommand(_sql, _resultSetType, _resultSetConcurrency);
    }

    public DispatchCallableStatementV2(DispatchConnection connection, String _sql,
                                       int _resultSetType, int _resultSetConcurrency,
                                       int _resultSetHoldability) {
        // Same order as the first constructor: parent setup, then dispatchType from the SQL, then
        // the command.
        super(connection);
        this.dispatchType = getExecuteType(_sql);
        // Holdability is the one argument added over the previous constructor and goes straight to
        // the four-argument CallableStCommand constructor.
        this.createCommand = new CallableStCommand(_sql, _resultSetType, _resultSetConcurrency,
                _resultSetHoldability);
    }

    public DispatchCallableStatementV2(DispatchConnection connection, String _sql) {
        super(connection);
        this.dispatchType = getExecuteType(_sql);
        // With only the SQL, any result-set defaults come from the one-argument CallableStCommand
        // constructor.
        this.createCommand = new CallableStCommand(_sql);
    }

    /**
     * Per JDBC an OUT parameter must be registered before the call runs for a value to be read
     * later; the null returned from execute only fills its Object result, and executeTemplet's
     * answer is dropped.
     */
    @Override
    public void registerOutParameter(final int _parameterIndex, final int _sqlType)
            throws SQLException {
        // The parameters are final so the anonymous command can capture them; execute may run
        // after this method has built the command.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).registerOutParameter(_parameterIndex, _sqlType);
                return null;
            }
        }, this.getExecuteType());
    }

    /**
     * scale is passed on here, unlike in the scaled getBigDecimal read; JDBC uses it for DECIMAL
     * and NUMERIC outputs.
     */
    @Override
    public void registerOutParameter(final int _parameterIndex, final int _sqlType,
                                     final int scale) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).registerOutParameter(_parameterIndex, _sqlType, scale);
                return null;
            }
        }, this.getExecuteType());
    }

    /**
     * wasNull answers for whichever statement the command is handed, so it is meaningful only when
     * that is the same statement the preceding getter read from.
     */
    @Override
    public boolean wasNull() throws SQLException {
        // The delegate's boolean is boxed inside execute and unboxed after the cast; a null coming
        // back from executeTemplet would throw NullPointerException here instead of yielding
        // false.
        return (Boolean) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).wasNull();
            }
        }, this.getExecuteType());
    }

    /**
     * A reference cast lets null through, so an SQL NULL OUT value comes back as null rather than
     * an empty string.
     */
    @Override
    public String getString(final int _parameterIndex) throws SQLException {
        return (String) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getString(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * The cast type must match the boxing done in execute: boolean boxes to Boolean, so casting to
     * anything else would throw ClassCastException.
     */
    @Override
    public boolean getBoolean(final int _parameterIndex) throws SQLException {
        return (Boolean) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBoolean(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * Per JDBC an SQL NULL reads as 0 through this primitive getter, so callers need wasNull to
     * tell NULL from a real zero.
     */
    @Override
    public byte getByte(final int _parameterIndex) throws SQLException {
        return (Byte) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getByte(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * Same box, cast and unbox path as getByte, with Short as the box type.
     */
    @Override
    public short getShort(final int _parameterIndex) throws SQLException {
        return (Short) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getShort(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * Worked case: an OUT value of 42 is boxed to Integer 42 in execute, comes back as Object, is
     * cast to Integer and unboxed to 42.
     */
    @Override
    public int getInt(final int _parameterIndex) throws SQLException {
        return (Integer) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getInt(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * A long boxes to Long, so the cast must stay Long; an Integer cast would fail at run time
     * even for small values such as 7.
     */
    @Override
    public long getLong(final int _parameterIndex) throws SQLException {
        return (Long) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getLong(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * float boxes to Float inside execute; the outer cast relies on that exact box type.
     */
    @Override
    public float getFloat(final int _parameterIndex) throws SQLException {
        return (Float) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getFloat(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * double boxes to Double; as with the other primitive getters, an SQL NULL reads as 0.0 per
     * JDBC.
     */
    @Override
    public double getDouble(final int _parameterIndex) throws SQLException {
        return (Double) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getDouble(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    // The scale argument is not passed on; the value comes back unscaled.
    @Override
    public BigDecimal getBigDecimal(final int _parameterIndex,
                                    final int scale) throws SQLException {
        return (BigDecimal) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBigDecimal(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * The byte[] cast only checks the type; a null for an SQL NULL passes through unchanged.
     */
    @Override
    public byte[] getBytes(final int _parameterIndex) throws SQLException {
        return (byte[]) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBytes(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * Returns java.sql.Date, as imported; without a Calendar, JDBC leaves the time zone used to
     * the delegate's default.
     */
    @Override
    public Date getDate(final int _parameterIndex) throws SQLException {
        return (Date) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getDate(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public Time getTime(final int _parameterIndex) throws SQLException {
        // Like getDate, no Calendar is supplied, so the delegate chooses the zone.
        return (Time) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTime(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public Timestamp getTimestamp(final int _parameterIndex) throws SQLException {
        // Timestamp keeps any fractional seconds the delegate returns, since the value is only
        // cast.
        return (Timestamp) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTimestamp(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public Object getObject(final int _parameterIndex) throws SQLException {
        // No cast is needed because the command's execute already returns Object.
        return executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getObject(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public BigDecimal getBigDecimal(final int _parameterIndex) throws SQLException {
        return (BigDecimal) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBigDecimal(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public Object getObject(final int _parameterIndex, final Map<String, Class<?>> map) throws SQLException {
        // The type map is captured and handed on as given; a null or empty map is not checked
        // here.
        return executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getObject(_parameterIndex, map);
            }
        }, this.getExecuteType());
    }

    /**
     * Ref, Blob, Clob and Array handles below are returned exactly as the delegate produced them,
     * only cast to their interface type.
     */
    @Override
    public Ref getRef(final int _parameterIndex) throws SQLException {
        return (Ref) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getRef(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public Blob getBlob(final int _parameterIndex) throws SQLException {
        return (Blob) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBlob(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public Clob getClob(final int _parameterIndex) throws SQLException {
        return (Clob) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getClob(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    @Override
    public Array getArray(final int _parameterIndex) throws SQLException {
        return (Array) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getArray(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * cal is forwarded untouched for the delegate to use when building the Date; a null cal is not
     * checked here.
     */
    @Override
    public Date getDate(final int _parameterIndex, final Calendar cal) throws SQLException {
        return (Date) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getDate(_parameterIndex, cal);
            }
        }, this.getExecuteType());
    }

    @Override
    public Time getTime(final int _parameterIndex, final Calendar cal) throws SQLException {
        return (Time) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTime(_parameterIndex, cal);
            }
        }, this.getExecuteType());
    }

    @Override
    public Timestamp getTimestamp(final int _parameterIndex,
                                  final Calendar cal) throws SQLException {
        // Same pattern as the Calendar overloads of getDate and getTime, with Timestamp as the
        // result type.
        return (Timestamp) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTimestamp(_parameterIndex, cal);
            }
        }, this.getExecuteType());
    }

    /**
     * typeName names a user-defined or REF type in JDBC terms; it is forwarded without any check.
     */
    @Override
    public void registerOutParameter(final int _parameterIndex, final int _sqlType,
                                     final String typeName) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).registerOutParameter(_parameterIndex, _sqlType, typeName);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * Registration by name takes the same path as by index; JDBC lets a driver reject mixing names
     * and indexes on one statement, and that decision stays with the delegate.
     */
    @Override
    public void registerOutParameter(final String parameterName, final int _sqlType)
            throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).registerOutParameter(parameterName, _sqlType);
                return null;
            }
        }, this.getExecuteType());
    }

    /**
     * Mirrors the indexed scale overload above, keyed by parameter name.
     */
    @Override
    public void registerOutParameter(final String parameterName, final int _sqlType,
                                     final int scale) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).registerOutParameter(parameterName, _sqlType, scale);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * The by-name counterpart of the typeName registration; both strings reach the delegate
     * unchanged.
     */
    @Override
    public void registerOutParameter(final String parameterName, final int _sqlType,
                                     final String typeName) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).registerOutParameter(parameterName, _sqlType, typeName);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public URL getURL(final int _parameterIndex) throws SQLException {
        // A java.net.URL result is cast like the other references; null passes through.
        return (URL) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getURL(_parameterIndex);
            }
        }, this.getExecuteType());
    }

    /**
     * By-name setters share one shape: the value is applied inside execute and the null result is
     * thrown away, so these methods return nothing to the caller.
     */
    @Override
    public void setObject(final String parameterName, final Object x)
            throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setObject(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setString(final String parameterName, final String x)
            throws SQLException {
        // A null x is forwarded as is; how it is stored is up to the delegate under JDBC rules.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setString(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setBoolean(final String parameterName, final boolean x)
            throws SQLException {
        // Primitive arguments are copied into the captured final parameters when the command is
        // built.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setBoolean(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setByte(final String parameterName, final byte x)
            throws SQLException {
        // Same forwarding as setBoolean, for a byte value.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setByte(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setShort(final String parameterName, final short x)
            throws SQLException {
        // Same forwarding, for a short value.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setShort(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setInt(final String parameterName, final int x)
            throws SQLException {
        // Same forwarding, for an int value.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setInt(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setLong(final String parameterName, final long x)
            throws SQLException {
        // Same forwarding, for a long value.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setLong(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setFloat(final String parameterName, final float x)
            throws SQLException {
        // Same forwarding, for a float value.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setFloat(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setDouble(final String parameterName, final double x)
            throws SQLException {
        // Same forwarding, for a double value.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setDouble(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setBigDecimal(final String parameterName,
                              final BigDecimal x) throws SQLException {
        // The BigDecimal reaches the delegate with its own scale; no rounding is applied here.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setBigDecimal(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setBytes(final String parameterName, final byte[] x)
            throws SQLException {
        // The array reference is what gets captured and passed on.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setBytes(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setDate(final String parameterName, final Date x)
            throws SQLException {
        // Without a Calendar, JDBC leaves zone handling to the delegate, as in getDate.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setDate(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setTime(final String parameterName, final Time x)
            throws SQLException {
        // Same as setDate for a Time value; the Calendar overload appears further down.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setTime(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public void setTimestamp(final String parameterName,
                             final Timestamp x) throws SQLException {
        // Same as setTime for a Timestamp value, without a Calendar.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setTimestamp(parameterName, x);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * _sqlType is a java.sql.Types code; it is forwarded in every case even though JDBC permits a
     * driver to ignore it.
     */
    @Override
    public void setNull(final String parameterName, final int _sqlType)
            throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setNull(parameterName, _sqlType);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * typeName is meant for user-defined and REF types; for other types JDBC lets the driver
     * ignore it.
     */
    @Override
    public void setNull(final String parameterName, final int _sqlType,
                        final String typeName) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setNull(parameterName, _sqlType, typeName);
                return null;
            }
        }, this.getExecuteType());

    }

    @Override
    public String getString(final String parameterName) throws SQLException {
        // Name-based getters mirror the index-based ones above; the primitive ones keep the raw
        // command and a cast.
        return (String) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getString(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public boolean getBoolean(final String parameterName) throws SQLException {
        // As with the indexed getBoolean, a null from executeTemplet would fail at unboxing.
        return (Boolean) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBoolean(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public byte getByte(final String parameterName) throws SQLException {
        // An SQL NULL reads as 0 here too, so wasNull is the way to detect it.
        return (Byte) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getByte(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public short getShort(final String parameterName) throws SQLException {
        // Short box type; a Short cast is the only one that matches.
        return (Short) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getShort(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public int getInt(final String parameterName) throws SQLException {
        // Integer box type; same path as the indexed getInt.
        return (Integer) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getInt(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public long getLong(final String parameterName) throws SQLException {
        // Long box type; same path as the indexed getLong.
        return (Long) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getLong(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public float getFloat(final String parameterName) throws SQLException {
        // Float box type; same path as the indexed getFloat.
        return (Float) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getFloat(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public double getDouble(final String parameterName) throws SQLException {
        // Double box type; same path as the indexed getDouble.
        return (Double) executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getDouble(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public byte[] getBytes(final String parameterName) throws SQLException {
        // From here the command is parameterised, so the result compiles as byte[] with no cast;
        // this relies on executeTemplet returning the command's type parameter.
        return executeTemplet(new AbstractExecuteCommand<byte[]>() {
            @Override
            public byte[] execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBytes(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Date getDate(final String parameterName) throws SQLException {
        // Typed command for Date; a null still passes straight through.
        return executeTemplet(new AbstractExecuteCommand<Date>() {
            @Override
            public Date execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getDate(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Time getTime(final String parameterName) throws SQLException {
        // Typed command for Time, no Calendar.
        return executeTemplet(new AbstractExecuteCommand<Time>() {
            @Override
            public Time execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTime(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Timestamp getTimestamp(final String parameterName) throws SQLException {
        // Typed command for Timestamp, no Calendar.
        return executeTemplet(new AbstractExecuteCommand<Timestamp>() {
            @Override
            public Timestamp execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTimestamp(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Object getObject(final String parameterName) throws SQLException {
        // Typed as Object, giving the same result as the raw form used by the indexed getObject.
        return executeTemplet(new AbstractExecuteCommand<Object>() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getObject(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public BigDecimal getBigDecimal(final String parameterName) throws SQLException {
        // No scale overload exists by name, so this always asks the delegate for the full value.
        return executeTemplet(new AbstractExecuteCommand<BigDecimal>() {
            @Override
            public BigDecimal execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBigDecimal(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Object getObject(final String parameterName, final Map<String, Class<?>> map)
            throws SQLException {
        // The map is captured and forwarded by reference, as in the indexed overload.
        return executeTemplet(new AbstractExecuteCommand<Object>() {
            @Override
            public Object execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getObject(parameterName, map);
            }
        }, this.getExecuteType());
    }

    @Override
    public Ref getRef(final String parameterName) throws SQLException {
        // Typed command for Ref; the delegate's handle is returned directly.
        return executeTemplet(new AbstractExecuteCommand<Ref>() {
            @Override
            public Ref execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getRef(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Blob getBlob(final String parameterName) throws SQLException {
        // Typed command for Blob.
        return executeTemplet(new AbstractExecuteCommand<Blob>() {
            @Override
            public Blob execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getBlob(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Clob getClob(final String parameterName) throws SQLException {
        // Typed command for Clob.
        return executeTemplet(new AbstractExecuteCommand<Clob>() {
            @Override
            public Clob execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getClob(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Array getArray(final String parameterName) throws SQLException {
        // Typed command for Array.
        return executeTemplet(new AbstractExecuteCommand<Array>() {
            @Override
            public Array execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getArray(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public Date getDate(final String parameterName, final Calendar cal)
            throws SQLException {
        // cal is captured and forwarded with the name, like the indexed Calendar getters.
        return executeTemplet(new AbstractExecuteCommand<Date>() {
            @Override
            public Date execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getDate(parameterName, cal);
            }
        }, this.getExecuteType());
    }

    @Override
    public Time getTime(final String parameterName, final Calendar cal)
            throws SQLException {
        // Time counterpart of the by-name Calendar getDate.
        return executeTemplet(new AbstractExecuteCommand<Time>() {
            @Override
            public Time execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTime(parameterName, cal);
            }
        }, this.getExecuteType());
    }

    @Override
    public Timestamp getTimestamp(final String parameterName,
                                  final Calendar cal) throws SQLException {
        // Timestamp counterpart of the by-name Calendar getDate.
        return executeTemplet(new AbstractExecuteCommand<Timestamp>() {
            @Override
            public Timestamp execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getTimestamp(parameterName, cal);
            }
        }, this.getExecuteType());
    }

    @Override
    public URL getURL(final String parameterName) throws SQLException {
        // Typed command for URL.
        return executeTemplet(new AbstractExecuteCommand<URL>() {
            @Override
            public URL execute(Statement t) throws SQLException {
                return ((CallableStatement) t).getURL(parameterName);
            }
        }, this.getExecuteType());
    }

    @Override
    public void setURL(final String parameterName, final URL value)
            throws SQLException {
        // Only the by-name URL setter is declared here; the value is forwarded unchanged.
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setURL(parameterName, value);
                return null;
            }
        }, this.getExecuteType());
    }

    /**
     * Only this int-length overload is forwarded by name; the no-length and long-length overloads
     * below throw instead. Per JDBC the stream is read as needed, so the caller keeps it open
     * until the statement has run.
     */
    @Override
    public void setBinaryStream(final String parameterName, final InputStream x,
                                final int length) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setBinaryStream(parameterName, x, length);
                return null;
            }
        }, this.getExecuteType());
    }

    /**
     * Same as setBinaryStream, for ASCII data; the long-length and no-length forms are not
     * forwarded.
     */
    @Override
    public void setAsciiStream(final String parameterName, final InputStream x,
                               final int length) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setAsciiStream(parameterName, x, length);
                return null;
            }
        }, this.getExecuteType());
    }

    /**
     * The int-length Reader form is the by-name text stream that gets forwarded; the other
     * setCharacterStream overloads throw.
     */
    @Override
    public void setCharacterStream(final String parameterName, final Reader reader,
                                   final int length) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setCharacterStream(parameterName, reader, length);
                return null;
            }
        }, this.getExecuteType());
    }

    /**
     * The Calendar lets the delegate interpret x in that calendar's zone, per JDBC.
     */
    @Override
    public void setTime(final String parameterName, final Time x,
                        final Calendar cal) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setTime(parameterName, x, cal);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * Calendar form of setTimestamp; x and cal are both forwarded.
     */
    @Override
    public void setTimestamp(final String parameterName, final Timestamp x,
                             final Calendar cal) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setTimestamp(parameterName, x, cal);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * Calendar form of setDate, matching setTime and setTimestamp above.
     */
    @Override
    public void setDate(final String parameterName, final Date x,
                        final Calendar cal) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setDate(parameterName, x, cal);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * Per JDBC, scale counts digits after the decimal point for DECIMAL and NUMERIC targets and is
     * ignored otherwise; for example x = 1.5 with scale 2 targets 1.50.
     */
    @Override
    public void setObject(final String parameterName, final Object x,
                          final int targetSqlType, final int scale)
            throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setObject(parameterName, x, targetSqlType, scale);
                return null;
            }
        }, this.getExecuteType());

    }

    /**
     * Same as above without a scale; targetSqlType is a java.sql.Types code.
     */
    @Override
    public void setObject(final String parameterName, final Object x,
                          final int targetSqlType) throws SQLException {
        executeTemplet(new AbstractExecuteCommand() {
            @Override
            public Object execute(Statement t) throws SQLException {
                ((CallableStatement) t).setObject(parameterName, x, targetSqlType);
                return null;
            }
        }, this.getExecuteType());

    }

    // Not supported; always yields null instead of throwing.
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return null;
    }

    /**
     * Unlike the indexed overload above, the name overload throws whatever Driver.notImplemented
     * builds from this class and its second argument.
     */
    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Nothing is forwarded to a delegate statement; the call fails at once.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * These parameters are not final because nothing captures them; only the int-length
     * setAsciiStream reaches the delegate.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * A long length is not narrowed to the forwarded int overload; the call throws.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Binary data by name must go through the int-length setBinaryStream to be forwarded.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * Fails regardless of the length value, including 0.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * By-name Blob setting is not forwarded in any form, stream or object.
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Same as the stream-only setBlob, with a length that is never read.
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * By-name Clob setting from a Reader fails; the int-length setCharacterStream is the forwarded
     * route for text.
     */
    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * Same as the Reader-only setClob; the length is ignored.
     */
    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * No by-name NClob setter is forwarded in any form.
     */
    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Length variant; fails the same way.
     */
    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * National character streams by name are not forwarded.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * Length variant; fails the same way.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Only the int-length setCharacterStream above is forwarded; this no-length form throws.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * A long length is not converted to the int overload; the call throws.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * The by-name typed getObject throws, while the indexed form below is forwarded.
     */
    @Override
    public <T> T getObject(final String parameterName, final Class<T> type)
            throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * Casts to KbCallableStatement rather than CallableStatement, so it works only when the
     * statement handed to execute is that class; any other type throws ClassCastException. The
     * typed command lets T come back without a cast.
     */
    @Override
    public <T> T getObject(final int parameterIndex, final Class<T> type)
            throws SQLException {
        return executeTemplet(new AbstractExecuteCommand<T>() {
            @Override
            public T execute(Statement t) throws SQLException {
                return ((KbCallableStatement) t).getObject(parameterIndex, type);
            }
        }, this.getExecuteType());
    }

    /**
     * Row ids cannot be read by name; the indexed form below fails as well.
     */
    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * value is final but nothing captures it; the call throws before any forwarding.
     */
    @Override
    public void setRowId(String parameterName, final RowId value)
            throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * setString by name above is the forwarded by-name text setter; this national variant throws.
     */
    @Override
    public void setNString(String parameterName, final String value)
            throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Index-based reads of national strings, row ids, NClobs and character streams are unsupported
     * too, so these calls fail by index as well as by name.
     */
    @Override
    public String getNString(int parameterIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * Indexed row id read; fails like the by-name form.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * NClob reads fail by name; getClob by name is forwarded.
     */
    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Indexed NClob read; fails like the by-name form.
     */
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * Even a ready Blob object is not forwarded by name; the int-length setBinaryStream is the
     * forwarded by-name binary route.
     */
    @Override
    public void setBlob(String parameterName, Blob value) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * A ready Clob object is not forwarded either; text by name goes through setString or the
     * int-length setCharacterStream.
     */
    @Override
    public void setClob(String parameterName, final Clob value)
            throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * By-name national string read; getString by name is the forwarded read.
     */
    @Override
    public String getNString(String parameterName) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Indexed national character stream read; fails at once.
     */
    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * By-name national character stream read; fails at once.
     */
    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * Character-stream reads fail, so text OUT values can only be read through forwarded getters
     * such as getString or getClob.
     */
    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

    /**
     * By-name counterpart of the indexed character-stream read; it also throws.
     */
    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                DigestFactory.for_(""));
    }

    /**
     * An NClob object by name is not forwarded, consistent with the Reader-based setNClob
     * overloads.
     */
    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
        throw Driver.notImplemented(this.getClass(),
                ReplicationSlotInfo.protected_(""));
    }

}
