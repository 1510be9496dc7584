/*
 * Implements JDBC PreparedStatement on top of DispatchStatementV2 by wrapping each parameter
 * setter and execution method in an AbstractExecuteCommand, which is handed to the inherited
 * executeTemplet together with getExecuteType(). Each command's execute(Statement) casts the
 * Statement it receives to PreparedStatement and forwards the same arguments unchanged. Its
 * getFunctionName builds a text label, usually from the parameter index and the bound value. The
 * constructors classify the SQL with getExecuteType(_sql) into the inherited dispatchType and
 * store the prepare arguments in createCommand as a PrepareStCommand, PrepareStIncreaseCommand,
 * PrepareStIndexCommand or PrepareStNamesCommand. execute() and executeQuery() also turn an empty
 * result on a connection reporting isSlave and isZeroResend into a NO_DATA exception.
 */
package com.prinenia.dispatcher.executor;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.constant.DatabaseTypeConstant;
import com.prinenia.copy.CopyManager;
import com.prinenia.core.BaseConnection;
import com.prinenia.core.ConnectionFactory;
import com.prinenia.core.JdbcCallParseInfo;
import com.prinenia.core.KBBindException;
import com.prinenia.core.SetupQueryRunner;
import com.prinenia.core.SocketFactoryFactory;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.executor.command.PrepareStCommand;
import com.prinenia.dispatcher.executor.command.PrepareStIncreaseCommand;
import com.prinenia.dispatcher.executor.command.PrepareStIndexCommand;
import com.prinenia.dispatcher.executor.command.PrepareStNamesCommand;
import com.prinenia.dispatcher.sqlParser.sql.SqlParser;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.fastpath.FastpathArg;
import com.prinenia.gss.MakeGSS;
import com.prinenia.hostchooser.CandidateHost;
import com.prinenia.jdbc.AbstractBlobClob;
import com.prinenia.jdbc.AbstractTypeInfoCache;
import com.prinenia.jdbc.CompatibleDB;
import com.prinenia.jdbc.EsClob;
import com.prinenia.jdbc.KSQLSavepoint;
import com.prinenia.jdbc.KbParameterMetaData;
import com.prinenia.jdbc.KbResultSet;
import com.prinenia.jdbc.KbRowId;
import com.prinenia.jdbc.KbSQLXML;
import com.prinenia.jdbc.KbStruct;
import com.prinenia.jdbc.ResultWrapper;
import com.prinenia.largeobject.BlobInputStream;
import com.prinenia.largeobject.BlobNewOutputStream;
import com.prinenia.largeobject.ClobOutputStream;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.ReplicationSlotInfo;
import com.prinenia.shaded.com.ongres.saslprep.SaslPrep;
import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.base64.DecoderException;
import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.base64.EncoderException;
import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2.Arrays;
import com.prinenia.shaded.com.ongres.scram.common.bouncycastle.pbkdf2.PBEParametersGenerator;
import com.prinenia.shaded.com.ongres.scram.common.util.CryptoUtil;
import com.prinenia.shaded.com.ongres.scram.common.util.StringWritableCsv;
import com.prinenia.shaded.com.ongres.stringprep.StringPrep;
import com.prinenia.ukpwd.CertAuthenticator;
import com.prinenia.util.DriverInfo;
import com.prinenia.util.HostSpec;
import com.prinenia.util.JdbcBlackHole;
import com.prinenia.util.KBJDBCMain;
import com.prinenia.util.KBTime;
import com.prinenia.util.KBTimestamp;
import com.prinenia.util.KBbytea;
import com.prinenia.util.KBobject;
import com.prinenia.util.KBtokenizer;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.MD5Digest;
import com.prinenia.util.ObjectFactory;
import com.prinenia.util.StreamWrapper;
import com.prinenia.util.TraceLogger;
import com.prinenia.util.WriterHandler;
import com.ongres.scram.client.ScramSession;
import com.ongres.scram.common.ScramStringFormatting;
import com.ongres.scram.common.bouncycastle.pbkdf2.DigestFactory;
import com.ongres.scram.common.bouncycastle.pbkdf2.Integers;
import com.ongres.scram.common.bouncycastle.pbkdf2.Pack;
import com.ongres.scram.common.bouncycastle.pbkdf2.RuntimeCryptoException;
import com.ongres.scram.common.util.UsAsciiUtils;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Declares no fields of its own. The constructors write the inherited dispatchType and
 * createCommand, and every other public method reaches the database only through executeTemplet.
 * Parameter values are therefore applied to whatever Statement objects executeTemplet passes to
 * the commands, not stored in this object.
 */
public class DispatchPreparedStatementV2 extends DispatchStatementV2 implements PreparedStatement {

	/**
	 * Forwards the three-argument setNull with the SQL type code and type name. The label carries
	 * only the index and type code. So calls that differ only in typeName, for example index 2
	 * with type 12 and two different names, produce the same label.
	 */
	@Override
	public void setNull(int _paramIndex, int _sqlType, String typeName) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				// The cast requires executeTemplet to pass a PreparedStatement. Any other
				// Statement would fail here with ClassCastException before the null is bound.
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNull(_paramIndex, _sqlType, typeName);
				// A setter has no result, so the command yields null, and the void outer method
				// ignores the value executeTemplet returns.
				return null;
			}

			@Override
			public String getFunctionName() {
				// insert(0, …) on an empty builder acts like append. The label is a helper string,
				// then the index, a second helper string, the SQL type code, and the first helper
				// string again.
				return new StringBuilder().insert(0, AbstractBlobClob.while_("")).append(_paramIndex)
						.append(UsAsciiUtils.implements_("")).append(_sqlType).append(AbstractBlobClob.while_(""))
						.toString();
			}
		}, getExecuteType());
	}

	/**
	 * The int-length setBinaryStream passes length to the driver but leaves it out of the label.
	 * The long-length overload further down appends it.
	 */
	@Override
	public void setBinaryStream(int _parameterIndex, InputStream value, int length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBinaryStream(_parameterIndex, value, length);
				return null;
			}

			@Override
			public String getFunctionName() {
				// Appending the InputStream uses its toString, so the label never reads or
				// consumes any bytes from the stream.
				return new StringBuilder().insert(0, Pack.interface_("")).append(_parameterIndex)
						.append(TraceLogger.package_("")).append(value).append(Pack.interface_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * Runs the prepared statement through executeTemplet and returns its Boolean, which is true
	 * when the statement produced a result set. Only in that true case does the empty-result check
	 * below inspect rows.
	 */
	@Override
	public boolean execute() throws SQLException {
		return executeTemplet(new AbstractExecuteCommand<Boolean>() {
			@Override
			public Boolean execute(Statement statement) throws SQLException {
				// The connection is taken from the statement that executeTemplet supplied, so the
				// slave and zero-resend flags belong to the connection that actually ran the SQL.
				// The cast requires it to be a BaseConnection.
				BaseConnection con = (BaseConnection) statement.getConnection();
				Boolean result = ((PreparedStatement) statement).execute();
				// The empty-result rule applies only when the connection reports isSlave and has
				// isZeroResend on; otherwise the result passes through unchanged. For example, on
				// a slave with zero-resend on, a SELECT returning 0 rows is closed and raises
				// NO_DATA, while one returning 3 rows returns true.
				if (con.isSlave()) {
					if (con.isZeroResend() && result) {
						// getResultSet is cast to KbResultSet because getTupleCount, the row count
						// checked next, is defined there rather than on java.sql.ResultSet.
						KbResultSet rs = (KbResultSet) statement.getResultSet();
						if (rs.getTupleCount() == 0) {
							// The empty result set is closed before the exception is thrown,
							// because the caller never receives it and could not close it
							// afterwards.
							rs.close();
							// The exception leaves the command and propagates into executeTemplet
							// with KSQLState.NO_DATA as its state. The message comes from a static
							// helper.
							throw new KSQLException(
									com.prinenia.shaded.com.ongres.scram.common.util.UsAsciiUtils.byte_(""),
									KSQLState.NO_DATA);
						}
					}
				}
				// Reached for non-slave connections, for zero-resend being off, for a false
				// result, and for result sets holding one or more rows.
				return result;
			}

			// Flags this command as an execution rather than a parameter setter. The setter
			// commands do not override isExecuteFunction and keep the inherited value.
			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public String getFunctionName() {
				// The label is a fixed literal because execute() takes no arguments to include.
				return "execute()";
			}
		}, getExecuteType());
	}

	/**
	 * The int-length setAsciiStream forwards length to the driver but, like the other int-length
	 * stream setters, omits it from the label.
	 */
	@Override
	public void setAsciiStream(int _parameterIndex, InputStream value, int length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, EncoderException.if_("")).append(_parameterIndex)
						.append(DatabaseTypeConstant.try_("")).append(value).append(EncoderException.if_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setAsciiStream(_parameterIndex, value, length);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * With no length argument, the driver reads the Reader until it ends, as the JDBC contract for
	 * this overload specifies. The label holds only the index and the Reader's toString.
	 */
	@Override
	public void setNCharacterStream(int _parameterIndex, Reader _value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, RuntimeCryptoException.byte_("")).append(_parameterIndex)
						.append(StreamWrapper.final_("")).append(_value).append(RuntimeCryptoException.byte_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNCharacterStream(_parameterIndex, _value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * The Date is appended through toString. A null value appends the text null instead of
	 * failing, and the driver then decides how to bind the null.
	 */
	@Override
	public void setDate(int _parameterIndex, Date value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ObjectFactory.volatile_("")).append(_parameterIndex)
						.append(KbSQLXML.null_("")).append(value).append(ObjectFactory.volatile_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setDate(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * setNString forwards the national-character string unchanged. The whole string value, however
	 * long, is copied into the label.
	 */
	@Override
	public void setNString(int _parameterIndex, String _value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, PBEParametersGenerator.volatile_("")).append(_parameterIndex)
						.append(BlobInputStream.transient_("")).append(_value).append(PBEParametersGenerator.volatile_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNString(_parameterIndex, _value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Forwards the deprecated JDBC setUnicodeStream as is. Whether the driver supports it is left
	 * to the PreparedStatement that executeTemplet supplies.
	 */
	@Override
	public void setUnicodeStream(int _parameterIndex, InputStream value, int length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ScramStringFormatting.extends_("")).append(_parameterIndex)
						.append(CertAuthenticator.throw_("")).append(value).append(ScramStringFormatting.extends_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setUnicodeStream(_parameterIndex, value, length);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Binds an NClob object, as opposed to the Reader-based setNClob overloads further down. The
	 * label shows the NClob's toString, not its contents.
	 */
	@Override
	public void setNClob(int _parameterIndex, NClob _value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNClob(_parameterIndex, _value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, LargeObjectManager.continue_("")).append(_parameterIndex)
						.append(KbStruct.true_("")).append(_value).append(LargeObjectManager.continue_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The Calendar reaches the driver so the time can be interpreted in that calendar's zone. It
	 * is not part of the label, so calls with different calendars share a label.
	 */
	@Override
	public void setTime(int _parameterIndex, Time value, Calendar calendar) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, Arrays.true_("")).append(_parameterIndex)
						.append(DecoderException.enum_("")).append(value).append(Arrays.true_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setTime(_parameterIndex, value, calendar);
				return null;
			}
		}, getExecuteType());
	}

	public DispatchPreparedStatementV2(DispatchConnection connection, String _sql, int autoGeneratedKeys) {
		super(connection);
		// dispatchType depends only on the SQL text, so it is fixed once here, before any
		// parameter is bound.
		this.dispatchType = getExecuteType(_sql);
		createCommand = new PrepareStIncreaseCommand(_sql, autoGeneratedKeys);
	}

	/**
	 * Sets neither dispatchType nor createCommand, leaving both as the superclass constructor left
	 * them.
	 */
	public DispatchPreparedStatementV2(DispatchConnection _conn) {
		super(_conn);
	}

	/**
	 * The RowId is appended through toString; a null RowId appends the text null.
	 */
	@Override
	public void setRowId(int _parameterIndex, RowId value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KSQLSavepoint.long_("")).append(_parameterIndex)
						.append(DispatchAbstractStatement.boolean_("")).append(value).append(KSQLSavepoint.long_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setRowId(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Appending a byte[] to a StringBuilder uses the array's identity string, not its bytes. Two
	 * arrays with equal contents therefore get different labels.
	 */
	@Override
	public void setBytes(int _parameterIndex, byte[] value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBytes(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, UsAsciiUtils.implements_("")).append(_parameterIndex)
						.append(AbstractBlobClob.while_("")).append(value).append(UsAsciiUtils.implements_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The full string is appended to the label, so the label's length grows with the bound value.
	 * A null string appends the text null.
	 */
	@Override
	public void setString(int _parameterIndex, String value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setString(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder()
						.insert(0,
								com.prinenia.shaded.com.ongres.scram.common.ScramStringFormatting.continue_(""))
						.append(_parameterIndex).append(CopyManager.double_("")).append(value)
						.append(com.prinenia.shaded.com.ongres.scram.common.ScramStringFormatting.continue_(""))
						.toString();
			}
		}, getExecuteType());
	}

	/**
	 * The float is appended in Java's decimal form; for example, 1.5f appears as 1.5 between the
	 * separators.
	 */
	@Override
	public void setFloat(int _parameterIndex, float value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, DispatchAbstractStatement.boolean_("")).append(_parameterIndex)
						.append(JdbcCallParseInfo.final_("")).append(value).append(DispatchAbstractStatement.boolean_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setFloat(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * The two-argument setNull puts the SQL type code into the label, for example 4 for
	 * Types.INTEGER.
	 */
	@Override
	public void setNull(int _parameterIndex, int _sqlType) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNull(_parameterIndex, _sqlType);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, Pack.interface_("")).append(_parameterIndex)
						.append(KBTimestamp.static_("")).append(_sqlType).append(Pack.interface_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * targetSqlType is forwarded to the driver but not written into the label, which holds only
	 * the index and the value's toString.
	 */
	@Override
	public void setObject(int _parameterIndex, Object value, int targetSqlType) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setObject(_parameterIndex, value, targetSqlType);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, FastpathArg.package_("")).append(_parameterIndex)
						.append(KBbytea.void_("")).append(value).append(FastpathArg.package_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The length-taking setNCharacterStream passes length to the driver and also records it in the
	 * label.
	 */
	@Override
	public void setNCharacterStream(int _parameterIndex, Reader _value, long length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				// After the value, the label repeats the first helper string, then appends length
				// and the second helper string again. A length of 100 therefore appears after the
				// Reader's text.
				return new StringBuilder().insert(0, SetupQueryRunner.interface_("")).append(_parameterIndex)
						.append(com.ongres.scram.common.bouncycastle.pbkdf2.Arrays.strictfp_("")).append(_value)
						.append(SetupQueryRunner.interface_("")).append(length)
						.append(com.ongres.scram.common.bouncycastle.pbkdf2.Arrays.strictfp_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNCharacterStream(_parameterIndex, _value, length);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * A boolean is appended as true or false, so the label distinguishes the two bindings.
	 */
	@Override
	public void setBoolean(int _parameterIndex, boolean value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBoolean(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ScramStringFormatting.extends_("")).append(_parameterIndex)
						.append(DriverInfo.do_("")).append(value).append(ScramStringFormatting.extends_(""))
						.toString();
			}
		}, getExecuteType());
	}

	/**
	 * The long-length setCharacterStream records length in the label, unlike the int-length
	 * overload that appears later.
	 */
	@Override
	public void setCharacterStream(int _parameterIndex, Reader reader, long length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setCharacterStream(_parameterIndex, reader, length);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, WriterHandler.interface_("")).append(_parameterIndex)
						.append(KSQLException.finally_("")).append(reader).append(WriterHandler.interface_(""))
						.append(length).append(KSQLException.finally_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * Clears the bound parameters on the statement executeTemplet supplies. The label is a single
	 * helper string because there are no arguments.
	 */
	@Override
	public void clearParameters() throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return BlobNewOutputStream.float_("");
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.clearParameters();
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Binds a java.sql.Array; the label shows the Array object's toString rather than its
	 * elements.
	 */
	@Override
	public void setArray(int _parameterIndex, Array value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KBobject.assert_("")).append(_parameterIndex)
						.append(CompatibleDB.interface_("")).append(value).append(KBobject.assert_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setArray(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Both targetSqlType and scale reach the driver, but neither appears in the label. Two calls
	 * binding the same value with scales 2 and 4 therefore share a label.
	 */
	@Override
	public void setObject(int _parameterIndex, Object value, int targetSqlType, int scale) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, SqlParser.protected_("")).append(_parameterIndex)
						.append(FastpathArg.package_("")).append(value).append(SqlParser.protected_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setObject(_parameterIndex, value, targetSqlType, scale);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Stores the result set type and concurrency alongside the SQL in a PrepareStCommand.
	 * Holdability is left to PrepareStCommand's own handling.
	 */
	public DispatchPreparedStatementV2(DispatchConnection connection, String _sql, int _resultSetType, int _resultSetConcurrency) {
		super(connection);
		this.dispatchType = getExecuteType(_sql);
		createCommand = new PrepareStCommand(_sql, _resultSetType, _resultSetConcurrency);
	}

	/**
	 * A byte is appended as its signed decimal value, for example -1 for 0xFF.
	 */
	@Override
	public void setByte(int _parameterIndex, byte value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setByte(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, CompatibleDB.interface_("")).append(_parameterIndex)
						.append(KbParameterMetaData.break_("")).append(value).append(CompatibleDB.interface_(""))
						.toString();
			}
		}, getExecuteType());
	}

	/**
	 * Binds a Clob object; the Reader-based setClob overloads follow further down.
	 */
	@Override
	public void setClob(int _parameterIndex, Clob value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setClob(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ResultWrapper.package_("")).append(_parameterIndex)
						.append(StringWritableCsv.instanceof_("")).append(value).append(ResultWrapper.package_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The Reader-only setNClob has the driver read until the end of the Reader, since no length is
	 * given.
	 */
	@Override
	public void setNClob(int _parameterIndex, Reader reader) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, AbstractTypeInfoCache.extends_("")).append(_parameterIndex)
						.append(ScramSession.char_("")).append(reader).append(AbstractTypeInfoCache.extends_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNClob(_parameterIndex, reader);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Runs the batch on the statement executeTemplet supplies and returns that statement's
	 * update-count array directly. There is no empty-result check, unlike execute() and
	 * executeQuery().
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		return executeTemplet(new AbstractExecuteCommand<int[]>() {
			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public String getFunctionName() {
				return "executeBatch()";
			}

			// The entries run are those queued on that same statement by earlier addBatch
			// commands.
			@Override
			public int[] execute(Statement statement) throws SQLException {
				return ((PreparedStatement) statement).executeBatch();
			}
		}, getExecuteType());
	}

	/**
	 * The lengthless setAsciiStream leaves the driver to read the stream to its end.
	 */
	@Override
	public void setAsciiStream(int _parameterIndex, InputStream value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setAsciiStream(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, WriterHandler.interface_("")).append(_parameterIndex)
						.append(com.ongres.scram.common.bouncycastle.base64.EncoderException.package_(""))
						.append(value).append(WriterHandler.interface_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * A long is appended in decimal, so values beyond the int range, such as 5000000000, appear in
	 * full.
	 */
	@Override
	public void setLong(int _parameterIndex, long value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setLong(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KBBindException.class_("")).append(_parameterIndex)
						.append(Integers.import_("")).append(value).append(KBBindException.class_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The lengthless setBlob lets the driver read inputStream to its end. The label holds only the
	 * stream's toString.
	 */
	@Override
	public void setBlob(int _parameterIndex, InputStream inputStream) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ClobOutputStream.enum_("")).append(_parameterIndex)
						.append(MD5Digest.assert_("")).append(inputStream).append(ClobOutputStream.enum_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBlob(_parameterIndex, inputStream);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * The int-length setCharacterStream forwards length but omits it from the label, unlike the
	 * long-length overload.
	 */
	@Override
	public void setCharacterStream(int _parameterIndex, Reader reader, int length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ObjectFactory.volatile_("")).append(_parameterIndex)
						.append(KbStruct.true_("")).append(reader).append(ObjectFactory.volatile_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setCharacterStream(_parameterIndex, reader, length);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Returns whatever ParameterMetaData the supplied statement reports, as the value
	 * executeTemplet hands back. No execution flag is set, because describing parameters does not
	 * run the SQL.
	 */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return executeTemplet(new AbstractExecuteCommand<ParameterMetaData>() {
			@Override
			public String getFunctionName() {
				return KBobject.assert_("");
			}

			@Override
			public ParameterMetaData execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;

				return preparedStatement.getParameterMetaData();
			}
		}, getExecuteType());
	}

	/**
	 * The Calendar is forwarded for date interpretation but is not labelled.
	 */
	@Override
	public void setDate(int _parameterIndex, Date value, Calendar calendar) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KSQLSavepoint.long_("")).append(_parameterIndex).append(Fastpath.case_(""))
						.append(value).append(KSQLSavepoint.long_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setDate(_parameterIndex, value, calendar);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * BigDecimal.toString can use exponent notation, so new BigDecimal("1E+3") appears as 1E+3 in
	 * the label rather than 1000.
	 */
	@Override
	public void setBigDecimal(int _parameterIndex, BigDecimal value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBigDecimal(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder()
						.insert(0,
								com.prinenia.shaded.com.ongres.scram.client.ScramSession.implements_(""))
						.append(_parameterIndex).append(CandidateHost.if_("")).append(value)
						.append(com.prinenia.shaded.com.ongres.scram.client.ScramSession.implements_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * A double is appended in Java's decimal form, so NaN and Infinity appear as those words.
	 */
	@Override
	public void setDouble(int _parameterIndex, double value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, HostSpec.package_("")).append(_parameterIndex)
						.append(CryptoUtil.char_("")).append(value).append(HostSpec.package_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setDouble(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * The lengthless setBinaryStream lets the driver consume value until it ends.
	 */
	@Override
	public void setBinaryStream(int _parameterIndex, InputStream value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KbParameterMetaData.break_("")).append(_parameterIndex)
						.append(MakeGSS.synchronized_("")).append(value).append(KbParameterMetaData.break_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBinaryStream(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * The Reader-only setClob reads to the end of the Reader. Its label shows the Reader object,
	 * not the characters.
	 */
	@Override
	public void setClob(int _parameterIndex, Reader reader) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, Pack.interface_("")).append(_parameterIndex)
						.append(FastpathArg.package_("")).append(reader).append(Pack.interface_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setClob(_parameterIndex, reader);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * The four-argument form also passes result set holdability into the PrepareStCommand.
	 */
	public DispatchPreparedStatementV2(DispatchConnection connection, String _sql, int _resultSetType, int _resultSetConcurrency,
			int _resultSetHoldability) {
		super(connection);
		this.dispatchType = getExecuteType(_sql);
		createCommand = new PrepareStCommand(_sql, _resultSetType, _resultSetConcurrency, _resultSetHoldability);
	}

	/**
	 * Binds a Timestamp with a Calendar. The Calendar affects only the driver's conversion, not
	 * the label.
	 */
	@Override
	public void setTimestamp(int _parameterIndex, Timestamp value, Calendar calendar) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, BlobInputStream.transient_("")).append(_parameterIndex)
						.append(StringWritableCsv.instanceof_("")).append(value).append(BlobInputStream.transient_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setTimestamp(_parameterIndex, value, calendar);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Timestamp.toString gives nanosecond precision, so fractional seconds appear in the label.
	 */
	@Override
	public void setTimestamp(int _parameterIndex, Timestamp value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setTimestamp(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, DigestFactory.volatile_("")).append(_parameterIndex)
						.append(JdbcBlackHole.transient_("")).append(value).append(DigestFactory.volatile_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * Queues the current parameter set on the supplied statement, then calls the inherited add.
	 */
	@Override
	public void addBatch() throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Object execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.addBatch();
				return null;
			}

			@Override
			public String getFunctionName() {
				return DecoderException.enum_("");
			}
		}, getExecuteType());
		// add(1) runs only after executeTemplet returns normally. If the wrapped addBatch throws,
		// add is never reached; otherwise it receives 1 per call.
		add(1);
	}

	/**
	 * Stores the SQL with the column indexes whose generated keys are requested, in a
	 * PrepareStIndexCommand.
	 */
	public DispatchPreparedStatementV2(DispatchConnection connection, String _sql, int[] _columnIndexes) {
		super(connection);
		this.dispatchType = getExecuteType(_sql);
		createCommand = new PrepareStIndexCommand(_sql, _columnIndexes);
	}

	/**
	 * Returns the driver's long update count, so counts above Integer.MAX_VALUE (2147483647) are
	 * not truncated as an int would be. No empty-result rule applies here.
	 */
	@Override
	public long executeLargeUpdate() throws SQLException {
		return executeTemplet(new AbstractExecuteCommand<Long>() {
			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public String getFunctionName() {
				return "executeLargeUpdate()";
			}

			@Override
			public Long execute(Statement statement) throws SQLException {
				return ((PreparedStatement) statement).executeLargeUpdate();
			}
		}, getExecuteType());
	}

	/**
	 * The lengthless setCharacterStream has the driver read the Reader to its end.
	 */
	@Override
	public void setCharacterStream(int _parameterIndex, Reader reader) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ObjectFactory.volatile_("")).append(_parameterIndex)
						.append(SocketFactoryFactory.final_("")).append(reader).append(ObjectFactory.volatile_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setCharacterStream(_parameterIndex, reader);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Lets the driver infer the SQL type from the value's Java class. A null value appends the
	 * text null to the label.
	 */
	@Override
	public void setObject(int _parameterIndex, Object value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setObject(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KBtokenizer.false_("")).append(_parameterIndex)
						.append(ConnectionFactory.else_("")).append(value).append(KBtokenizer.false_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * An int is appended in decimal, for example 42 for a bound 42.
	 */
	@Override
	public void setInt(int _parameterIndex, int value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setInt(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, JdbcCallParseInfo.final_("")).append(_parameterIndex)
						.append(KBtokenizer.false_("")).append(value).append(JdbcCallParseInfo.final_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The long-length setAsciiStream records length in the label, after a repeated first helper
	 * string.
	 */
	@Override
	public void setAsciiStream(int _parameterIndex, InputStream inputStream, long length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KbRowId.return_("")).append(_parameterIndex)
						.append(com.ongres.scram.common.util.StringWritableCsv.import_("")).append(inputStream)
						.append(KbRowId.return_("")).append(length)
						.append(com.ongres.scram.common.util.StringWritableCsv.import_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setAsciiStream(_parameterIndex, inputStream, length);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * The simplest form stores only the SQL in a PrepareStCommand, leaving result set options to
	 * that command's defaults.
	 */
	public DispatchPreparedStatementV2(DispatchConnection connection, String _sql) {
		super(connection);
		this.dispatchType = getExecuteType(_sql);
		createCommand = new PrepareStCommand(_sql);
	}

	/**
	 * The long-length setBinaryStream label is ordered index, separator, stream, first string,
	 * length and separator. For example, index 1 and length 2048 place 1 before the stream and
	 * 2048 after it.
	 */
	@Override
	public void setBinaryStream(int _parameterIndex, InputStream value, long length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBinaryStream(_parameterIndex, value, length);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder()
						.insert(0, com.ongres.scram.common.bouncycastle.base64.DecoderException.null_(""))
						.append(_parameterIndex)
						.append(com.ongres.scram.common.bouncycastle.base64.EncoderException.package_(""))
						.append(value)
						.append(com.ongres.scram.common.bouncycastle.base64.DecoderException.null_(""))
						.append(length)
						.append(com.ongres.scram.common.bouncycastle.base64.EncoderException.package_(""))
						.toString();
			}
		}, getExecuteType());
	}

	/**
	 * The length is forwarded and appended to the label after the Reader and a repeated first
	 * helper string.
	 */
	@Override
	public void setClob(int _parameterIndex, Reader reader, long length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setClob(_parameterIndex, reader, length);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KBbytea.void_("")).append(_parameterIndex)
						.append(AbstractTypeInfoCache.extends_("")).append(reader).append(KBbytea.void_("")).append(length)
						.append(AbstractTypeInfoCache.extends_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * Returns isConnectionError(e), so the outcome depends only on the exception. mainSt and
	 * slaveSt are part of the overridden signature, but the result does not depend on them.
	 */
	@Override
	protected boolean expectionHandler(SQLException e, Statement mainSt, Statement slaveSt) throws SQLException {
		return isConnectionError(e);
	}

	/**
	 * The length-taking setNClob records length in the label, so a length of 10 and one of 20
	 * yield different labels.
	 */
	@Override
	public void setNClob(int _parameterIndex, Reader reader, long length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, BlobInputStream.transient_("")).append(_parameterIndex)
						.append(DigestFactory.volatile_("")).append(reader).append(BlobInputStream.transient_(""))
						.append(length).append(DigestFactory.volatile_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setNClob(_parameterIndex, reader, length);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Returns the result set metadata the supplied statement reports. As with
	 * getParameterMetaData, isExecuteFunction is not overridden.
	 */
	@Override
	public ResultSetMetaData getMetaData()
			throws SQLException {
		return executeTemplet(new AbstractExecuteCommand<ResultSetMetaData>() {
			@Override
			public String getFunctionName() {
				return StringPrep.do_("");
			}

			@Override
			public ResultSetMetaData execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				return preparedStatement.getMetaData();
			}
		}, getExecuteType());
	}

	/**
	 * Binds a SQLXML object; its toString, not its XML content, goes into the label.
	 */
	@Override
	public void setSQLXML(int _parameterIndex, SQLXML xmlObject) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, ReplicationSlotInfo.protected_("")).append(_parameterIndex)
						.append(DriverInfo.do_("")).append(xmlObject).append(ReplicationSlotInfo.protected_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setSQLXML(_parameterIndex, xmlObject);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Returns the int update count from the supplied statement. Counts that need more than an int
	 * are served by executeLargeUpdate.
	 */
	@Override
	public int executeUpdate() throws SQLException {
		return executeTemplet(new AbstractExecuteCommand<Integer>() {
			@Override
			public String getFunctionName() {
				return "executeUpdate()";
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				return ((PreparedStatement) statement).executeUpdate();
			}

			@Override
			public boolean isExecuteFunction() {
				return true;
			}
		}, getExecuteType());
	}

	/**
	 * A short is appended in decimal; the label layout matches setInt and setLong.
	 */
	@Override
	public void setShort(int _parameterIndex, short value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setShort(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, DriverInfo.do_("")).append(_parameterIndex)
						.append(KBtokenizer.false_("")).append(value).append(DriverInfo.do_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The length-taking setBlob appends length last, after a repeated helper string.
	 */
	@Override
	public void setBlob(int _parameterIndex, InputStream inputStream, long length) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBlob(_parameterIndex, inputStream, length);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, SaslPrep.catch_("")).append(_parameterIndex)
						.append(TraceLogger.package_("")).append(inputStream).append(SaslPrep.catch_("")).append(length)
						.append(TraceLogger.package_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * The zone-less setTime forwards the value only, letting the driver apply its default time
	 * zone.
	 */
	@Override
	public void setTime(int _parameterIndex, Time value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setTime(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, MD5Digest.assert_("")).append(_parameterIndex).append(EsClob.if_(""))
						.append(value).append(MD5Digest.assert_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * Binds a Blob object rather than a stream. The InputStream-based setBlob overloads appear
	 * earlier.
	 */
	@Override
	public void setBlob(int _parameterIndex, Blob value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder()
						.insert(0, com.ongres.scram.common.bouncycastle.pbkdf2.PBEParametersGenerator.package_(""))
						.append(_parameterIndex).append(KSQLException.finally_("")).append(value)
						.append(com.ongres.scram.common.bouncycastle.pbkdf2.PBEParametersGenerator.package_(""))
						.toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setBlob(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * @exception SQLException if a database-access error occurs.
	 */
	@Override
	public void setURL(int _parameterIndex, URL value) throws SQLException {
		// The URL's full text, from its toString, is written into the label.
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, KBTime.catch_("")).append(_parameterIndex)
						.append(KBJDBCMain.native_("")).append(value).append(KBTime.catch_("")).toString();
			}

			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setURL(_parameterIndex, value);
				return null;
			}
		}, getExecuteType());
	}

	/**
	 * Binds a Ref; the label contains the Ref object's toString.
	 */
	@Override
	public void setRef(int _parameterIndex, Ref value) throws SQLException {
		executeTemplet(new AbstractExecuteCommand<Object>() {
			@Override
			public Integer execute(Statement statement) throws SQLException {
				PreparedStatement preparedStatement = (PreparedStatement) statement;
				preparedStatement.setRef(_parameterIndex, value);
				return null;
			}

			@Override
			public String getFunctionName() {
				return new StringBuilder().insert(0, BlobNewOutputStream.float_("")).append(_parameterIndex)
						.append(ScramSession.char_("")).append(value).append(BlobNewOutputStream.float_("")).toString();
			}
		}, getExecuteType());
	}

	/**
	 * Runs the query and returns its ResultSet, applying the same empty-result rule as execute().
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
		return executeTemplet(new AbstractExecuteCommand<ResultSet>() {
			@Override
			public boolean isExecuteFunction() {
				return true;
			}

			@Override
			public ResultSet execute(Statement statement) throws SQLException {
				BaseConnection con = (BaseConnection) statement.getConnection();
				ResultSet result = ((PreparedStatement) statement).executeQuery();
				// Unlike execute(), there is no Boolean to test, because executeQuery always
				// yields a ResultSet. The check goes straight to the slave and zero-resend flags.
				if (con.isSlave()) {
					if (con.isZeroResend()) {
						// rs and result refer to the same object. The cast only exposes
						// getTupleCount, and close is then called through result.
						KbResultSet rs = (KbResultSet) result;
						if (rs.getTupleCount() == 0) {
							result.close();
							// As in execute(), the empty result set is closed before NO_DATA is
							// raised, with a message from a static helper.
							throw new KSQLException(KbParameterMetaData.break_(""), KSQLState.NO_DATA);
						}
					}
				}
				return result;
			}

			@Override
			public String getFunctionName() {
				return "executeQuery()";
			}
		}, getExecuteType());
	}

	/**
	 * Stores the SQL with the column names whose generated keys are requested, in a
	 * PrepareStNamesCommand.
	 */
	public DispatchPreparedStatementV2(DispatchConnection connection, String _sql, String[] _columnNames) {
		super(connection);
		this.dispatchType = getExecuteType(_sql);
		createCommand = new PrepareStNamesCommand(_sql, _columnNames);
	}
}
