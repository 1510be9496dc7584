/*
 * Routes JDBC statement calls across one main connection and any number of slave connections held
 * by a DispatchConnection. getExecuteType parses the SQL into a write, read or all-nodes type and
 * chooses a dispatch type; for reads, changeExecuteType uses per-URL counters to keep a configured
 * share on main. executeTemplet then runs an ExecuteCommand on the main statement, a slave
 * statement, every statement, or the statements already open. On connection errors it retries on
 * main, reconnecting the cluster if needed and copying the settings of the statement that was
 * closed onto the new one. Lazily created statements and the last SQL type are shared state that
 * later calls on the same connection depend on.
 */
package com.prinenia.dispatcher.executor;

import com.prinenia.KBProperty;
import com.prinenia.core.ParameterList;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.entity.FakeConnection;
import com.prinenia.dispatcher.executor.command.StatementCreateCommand;
import com.prinenia.dispatcher.sqlParser.sql.SqlParser;
import com.prinenia.jdbc.KbCallableStatement;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.KbPreparedStatement;
import com.prinenia.jdbc.KbStatement;
import com.prinenia.util.DriverInfo;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.ongres.scram.common.bouncycastle.base64.DecoderException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

public abstract class DispatchAbstractStatement {
    /**
     * Value of _sqlType for reads. A failed read may be retried on main even when WRITE_IS_RETRY
     * is off.
     */
    private static final String TYPE_SELECT = "select";
    /**
     * Dispatch codes passed to executeTemplet: MAIN 0, SLAVE 1, ALL 2 (main plus every slave) and
     * ALL_CURRENT 3 (only the statements already open).
     */
    public static final int DISPATCH_TYPE_SLAVE = 1;
    /**
     * poolable, fetchSize, maxFieldSize, maxRows, escapeProcessing, queryTimeout, cursorName,
     * fetchDirection and closeOnCompletion hold the settings that resetStatement applies to
     * whichever physical statement runs an execute call.
     */
    protected boolean poolable;
    protected int fetchSize;
    /**
     * Created lazily by getMainStatement on the main connection. cleanStatement nulls it, which
     * makes the next call build a fresh one.
     */
    protected Statement mainStatement;
    protected int maxFieldSize;
    /**
     * Slave statement last closed by cleanStatement, or the main statement when the slave path
     * fell back to main. Replacement statements copy their info from it through resetStmtInfo.
     */
    Statement record_slave_stm;
    /**
     * Factory that builds a statement of this object's kind on a given connection. It is used for
     * main and slave alike, so resetStmtInfo can cast the recorded statement to the new one's
     * type.
     */
    StatementCreateCommand<? extends Statement> createCommand;
    /**
     * Dispatch type actually in effect for the current call. executeTemplet sets it on entry and
     * drops it to MAIN when it falls back, and the slave retry logic reads it to tell which side
     * failed.
     */
    protected volatile int currentDispatchType;
    /**
     * Parse result from getExecuteType; its command text is logged when a write is marked as part
     * of an open transaction.
     */
    com.prinenia.dispatcher.parser.statement.Statement _sqlStmt;
    protected boolean escapeProcessing;
    protected DispatchConnection dispatchConnection;
    ParameterList record_slave_prepl;
    /**
     * Chosen lazily by getSlaveStatement. It may also hold the main statement when no slave was
     * usable, which makes later slave calls reuse main.
     */
    protected Statement slaveStatement;
    /**
     * Fetch size is pushed to statements only when this flag is set, so the statement's own fetch
     * size stands otherwise.
     */
    protected boolean fetchSizeModify;
    private boolean slaveConnectionDisable;
    protected int maxRows;
    ParameterList record_main_prepl;
    protected String cursorName;
    Statement record_main_stm;
    public static final int DISPATCH_TYPE_ALL = 2;
    private static final String TYPE_SET = "set";
    /**
     * Dispatch type reported by getExecuteType(). executeTemplet resets it to MAIN whenever a call
     * is moved to main after a failure.
     */
    protected volatile int dispatchType;
    protected int fetchDirection;
    /**
     * Key of the slave chosen by the latest getSlaveStatement lookup. The slave retry path passes
     * it to setSlaveToFakebyKey so the next lookup skips that slave.
     */
    private String slave_key;
    protected int queryTimeout;
    /**
     * Read from TRANSACTIONDISPATCHSTRATEGY on first use, then replaced after every parse with the
     * parser's value, so parser state carries from one SQL to the next.
     */
    String strategyValue;
    public static final int DISPATCH_TYPE_MAIN = 0;
    /**
     * Classification of the current SQL: empty until parsed, then update, select, set or
     * intransaction. It steers the retry rules in executeTemplet and is stored on the connection
     * as its last SQL type.
     */
    String _sqlType;
    /**
     * Marks that a write ran with autocommit off. executeTemplet copies it from the connection's
     * last SQL type, which moves later slave execute calls onto main.
     */
    protected static final String TYPE_INTRANSACTION = "intransaction";
    private static final String TYPE_UPDATE_IN_INTRANSACTION = "";
    protected boolean closeOnCompletion;
    /**
     * Runs the command on the main and slave statements already created, without creating new
     * ones.
     */
    public static final int DISPATCH_TYPE_ALL_CURRENT = 3;
    protected static final String TYPE_UPDATE = "update";

    /**
     * Applies the recorded settings to st before an execute call, so statements created or swapped
     * later behave like the one the caller configured. cursorName is passed as stored, including
     * when it is still null.
     */
    public void resetStatement(Statement st) throws SQLException {
        st.setMaxFieldSize(this.maxFieldSize);
        st.setMaxRows(this.maxRows);
        st.setEscapeProcessing(this.escapeProcessing);
        st.setQueryTimeout(this.queryTimeout);
        st.setCursorName(this.cursorName);
        st.setFetchDirection(this.fetchDirection);
        if(this.fetchSizeModify) {
            st.setFetchSize(this.fetchSize);
        }

        st.setPoolable(this.poolable);
        // JDBC has no call that turns closeOnCompletion off, so it is only invoked when requested.
        if(this.closeOnCompletion) {
            st.closeOnCompletion();
        }

    }

    /**
     * Supplied by subclasses. executeTemplet treats a true result as a connection-level failure:
     * that allows a retry or leads to closing the DispatchConnection, while false lets the error
     * pass through unchanged. Every call in this class passes null for both statements.
     */
    protected abstract boolean expectionHandler(SQLException e, Statement mainSt, Statement slaveSt) throws SQLException;

    /**
     * Puts a parameter list back onto a prepared or callable statement; any other statement type
     * is left alone.
     */
    protected void resetParamlist(Statement st, ParameterList prepl) {
        if(st instanceof KbPreparedStatement) {
            ((KbPreparedStatement)st).setPreParmlist(prepl);
        } else if(st instanceof KbCallableStatement) {
            ((KbCallableStatement)st).setPreParmlist(prepl);
        }

    }

    /**
     * Runs command according to type and returns the result of the last successful execution. In
     * the MAIN, SLAVE and ALL paths, connection errors are retried up to retrytimes, waiting
     * retryinterval seconds between attempts. Each retry closes the current statements through
     * cleanStatement, builds a new main statement and copies the recorded statement info onto it.
     * Exhausted retries close the DispatchConnection and throw a new SQLException that carries the
     * last error's SQLState. For execute functions, the connection's last SQL type is updated on
     * success.
     */
    protected <R> R executeTemplet(DispatchAbstractStatement.ExecuteCommand<R> command, int type) throws SQLException {
        // Set before any branch runs, so the fallback code below can read it and overwrite it with
        // MAIN.
        this.currentDispatchType = type;
        Statement _st = null;
        R result = null;
        StringBuilder msg = null;
        // msg is built only when INFO logging is on; the ALL and ALL_CURRENT paths append to it
        // only under the same check, so it is never used while null.
        if(KBLOGGER.isLoggable(Level.INFO)) {
            msg = new StringBuilder();
            msg.append(DecoderException.null_("")).append(this.dispatchConnection).append(DriverInfo.do_("")).append(DispatchAbstractStatement.class).append(DecoderException.null_("") + command.getFunctionName() + DriverInfo.do_("")).append(type + DecoderException.null_(""));
            String tmp = String.format(DriverInfo.do_(""), this.dispatchConnection, command.getFunctionName(), Integer.valueOf(type));
            KBLOGGER.log(Level.INFO, tmp);
        }

        // Carries an open-transaction mark from the previous call on this connection into
        // _sqlType. Without it, the SLAVE path would not know a write is pending and could send an
        // execute call to a slave.
        if(this.dispatchConnection.getLastSqlType() != null && this.dispatchConnection.getLastSqlType().equals(TYPE_INTRANSACTION)) {
            this._sqlType = TYPE_INTRANSACTION;
        }

        // Start time for the elapsed-time figure logged at the end for execute functions.
        AtomicLong startTime = new AtomicLong(System.currentTimeMillis());
        dispatch:
        switch(type) {
            case DISPATCH_TYPE_MAIN:
                // The loop exists only as a break target: the first attempt either breaks out or
                // throws, and the nested retry loop also ends by breaking mainLoop or throwing.
                mainLoop:
                while(true) {
                    try {
                        _st = this.getMainStatement();
                        // Only execute calls get the recorded settings; other commands run on the
                        // statement as it is.
                        if(command.isExecuteFunction()) {
                            this.resetStatement(_st);
                        }

                        if(KBLOGGER.isLoggable(Level.INFO) && command.isExecuteFunction()) {
                            String logMsg = String.format(DecoderException.null_(""), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                            KBLOGGER.log(Level.INFO, logMsg);
                        }

                        result = command.execute(_st);
                        // Leaves at once unless this was an execute call of a write with
                        // autocommit off; that case falls through to mark the transaction.
                        if(this.dispatchConnection.getAutoCommit() == true || !command.isExecuteFunction() || !this._sqlType.equalsIgnoreCase(TYPE_UPDATE)) {
                            break mainLoop;
                        }

                        // Flags the connection as holding uncommitted updates and switches
                        // _sqlType to intransaction, which is stored as the last SQL type at the
                        // end so later calls stay on main.
                        this.dispatchConnection.setHasUpdate(true);
                        this._sqlType = TYPE_INTRANSACTION;
                        if(KBLOGGER.isLoggable(Level.INFO)) {
                            KBLOGGER.log(Level.INFO, DriverInfo.do_("") + this._sqlStmt.getCommandText() + DecoderException.null_(""));
                        }
                        break mainLoop;
                    } catch (SQLException r) {
                        // A retry needs a connection-level error plus either a read or
                        // WRITE_IS_RETRY enabled. For example, an update with WRITE_IS_RETRY false
                        // skips to the closing branch below, closes the connection and rethrows.
                        if(this.expectionHandler(r, null, null) && (this._sqlType.equalsIgnoreCase(TYPE_SELECT) || !this._sqlType.equalsIgnoreCase(TYPE_SELECT) && KBProperty.WRITE_IS_RETRY.getBoolean(this.dispatchConnection.m_pros))) {
                            // Batch calls are never retried. The handler already returned true
                            // here, so the connection is closed before the error is rethrown.
                            if(command.getFunctionName().contains("Batch")) {
                                if(this.expectionHandler(r, null, null)) {
                                    this.dispatchConnection.close();
                                }

                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    String logMsg = String.format(DriverInfo.do_(""), r.getSQLState(), r.getMessage());
                                    KBLOGGER.log(Level.INFO, logMsg);
                                }

                                throw r;
                            }

                            int l = 0;
                            // A retry count of zero or less skips the loop and ends in the
                            // close-and-rethrow code after it.
                            if((l = this.dispatchConnection.retrytimes) > 0) {
                                if(_st != null && KBLOGGER.isLoggable(Level.INFO)) {
                                    KBLOGGER.log(Level.INFO, DecoderException.null_("") + ((KbConnection)_st.getConnection()).getURL() + DriverInfo.do_(""));
                                }

                                int interval = this.dispatchConnection.retryinterval;
                                // t is the number of attempts left; l drops on every pass and
                                // resets t after a reconnect wait. With retrytimes 3: the first
                                // pass makes l 2, a failure makes t 2, the second pass makes l 1,
                                // a failure makes t 1, the third pass makes l 0, and a failure
                                // makes t 0, which closes the connection and throws.
                                int t = l;

                                while(true) {
                                    --l;
                                    // Reached with t at zero only after a reconnect wait or an
                                    // interrupt copied an exhausted l into t; the original error
                                    // is then rethrown.
                                    if(t <= 0) {
                                        throw r;
                                    }

                                    try {
                                        // Rebuilds the cluster only if the connection was closed.
                                        // If the new main connection is not master, the attempt is
                                        // spent waiting and the loop tries again.
                                        if(this.dispatchConnection.isClosed()) {
                                            this.reconnect();
                                            if(!this.dispatchConnection.CheckIsMaster(this.dispatchConnection.getMainConn())) {
                                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                                    KBLOGGER.log(Level.INFO, DecoderException.null_("") + l + DriverInfo.do_(""));
                                                }

                                                Thread.sleep(interval * 1000);
                                                t = l;
                                                continue;
                                            }
                                        }

                                        // cleanStatement stores the old statements in the record
                                        // fields before closing them. This is why resetStmtInfo
                                        // can copy the previous main statement's info onto the
                                        // fresh one; resetStatement is not called on this path.
                                        this.cleanStatement();
                                        _st = this.getMainStatement();
                                        if(this.record_main_stm != null) {
                                            this.resetStmtInfo(_st, this.record_main_stm);
                                        }

                                        if(KBLOGGER.isLoggable(Level.INFO)) {
                                            String logMsg = String.format(DecoderException.null_(""), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                                            KBLOGGER.log(Level.INFO, logMsg);
                                        }

                                        result = command.execute(_st);
                                        // Same open-transaction marking as after a first-try
                                        // success.
                                        if(this.dispatchConnection.getAutoCommit() == false && command.isExecuteFunction() && this._sqlType.equalsIgnoreCase(TYPE_UPDATE)) {
                                            this.dispatchConnection.setHasUpdate(true);
                                            this._sqlType = TYPE_INTRANSACTION;
                                            if(KBLOGGER.isLoggable(Level.INFO)) {
                                                KBLOGGER.log(Level.INFO, DriverInfo.do_("") + this._sqlStmt.getCommandText() + DecoderException.null_(""));
                                            }
                                        }

                                        // A successful retry always ran on main, so both dispatch
                                        // fields are set to MAIN.
                                        this.currentDispatchType = DISPATCH_TYPE_MAIN;
                                        this.dispatchType = DISPATCH_TYPE_MAIN;
                                        break mainLoop;
                                    } catch (SQLException retryError) {
                                        // An error during a retry that is not connection-level is
                                        // rethrown as is, without closing the connection.
                                        if(!this.expectionHandler(retryError, null, null)) {
                                            throw retryError;
                                        }

                                        if(KBLOGGER.isLoggable(Level.INFO)) {
                                            String logMsg = String.format(DriverInfo.do_(""), retryError.getSQLState(), retryError.getMessage());
                                            KBLOGGER.log(Level.INFO, logMsg);
                                        }

                                        // Counts a failed attempt. At zero the connection is
                                        // closed and the error is rewrapped with the last retry's
                                        // SQLState.
                                        --t;
                                        if(t <= 0) {
                                            String _msg = String.format(DecoderException.null_(""), retryError.getMessage());
                                            if(KBLOGGER.isLoggable(Level.SEVERE)) {
                                                KBLOGGER.log(Level.SEVERE, _msg);
                                                KBLOGGER.log(Level.SEVERE, retryError);
                                            }

                                            this.dispatchConnection.close();
                                            throw new SQLException(_msg, retryError.getSQLState());
                                        }

                                        if(KBLOGGER.isLoggable(Level.INFO)) {
                                            KBLOGGER.log(Level.INFO, DecoderException.null_("") + t + DriverInfo.do_(""));
                                        }

                                        try {
                                            // The interval is in seconds; a retryinterval of 2
                                            // sleeps 2000 ms. An interrupt here is logged and the
                                            // loop continues.
                                            Thread.sleep(interval * 1000);
                                        } catch (InterruptedException sleepInterrupted) {
                                            KBLOGGER.log(Level.SEVERE, sleepInterrupted);
                                        }
                                    } catch (InterruptedException interrupted) {
                                        KBLOGGER.log(Level.SEVERE, interrupted);
                                        t = l;
                                    }
                                }
                            }

                            // Reached only when retrytimes is zero or less; the handler already
                            // returned true, so the connection is closed.
                            if(this.expectionHandler(r, null, null)) {
                                this.dispatchConnection.close();
                            }

                            if(KBLOGGER.isLoggable(Level.INFO)) {
                                String logMsg = String.format(DriverInfo.do_(""), r.getSQLState(), r.getMessage());
                                KBLOGGER.log(Level.INFO, logMsg);
                            }

                            throw r;
                        }

                        // Errors that are not eligible for a retry: the connection is closed only
                        // for connection-level errors, then the error is rethrown.
                        if(this.expectionHandler(r, null, null)) {
                            this.dispatchConnection.close();
                        }

                        if(KBLOGGER.isLoggable(Level.INFO)) {
                            String logMsg = String.format(DriverInfo.do_(""), r.getSQLState(), r.getMessage());
                            KBLOGGER.log(Level.INFO, logMsg);
                        }

                        throw r;
                    }
                }
                break;
            case DISPATCH_TYPE_SLAVE:
                try {
                    // A null slave statement means no slave was usable. The call then runs on
                    // main, and the main statement is stored as the slave statement and the
                    // recorded slave statement, so the next getSlaveStatement returns it directly.
                    _st = this.getSlaveStatement();
                    if(_st == null) {
                        this.currentDispatchType = DISPATCH_TYPE_MAIN;
                        _st = this.getMainStatement();
                        if(command.isExecuteFunction()) {
                            this.resetStatement(_st);
                        }

                        this.slaveStatement = _st;
                        this.record_slave_stm = _st;
                        if(KBLOGGER.isLoggable(Level.INFO) && command.isExecuteFunction()) {
                            String logMsg = String.format(DecoderException.null_(""), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                            KBLOGGER.log(Level.INFO, logMsg);
                        }

                        result = command.execute(_st);
                    } else if(command.isExecuteFunction() && this._sqlType.equalsIgnoreCase(TYPE_INTRANSACTION)) {
                        this.currentDispatchType = DISPATCH_TYPE_MAIN;
                        this.dispatchType = DISPATCH_TYPE_MAIN;
                        this.cleanStatement();
                        _st = this.getMainStatement();
                        if(this.record_slave_stm != null) {
                            this.resetStmtInfo(_st, this.record_slave_stm);
                        }

                        this.resetStatement(_st);
                        if(KBLOGGER.isLoggable(Level.INFO)) {
                            String logMsg = String.format(DriverInfo.do_(""), ((KbConnection)_st.getConnection()).getHostIp(), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                            KBLOGGER.log(Level.INFO, logMsg);
                        }

                        result = command.execute(_st);
                    } else {
                        if(KBLOGGER.isLoggable(Level.INFO) && command.isExecuteFunction()) {
                            String logMsg = String.format(DecoderException.null_(""), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                            KBLOGGER.log(Level.INFO, logMsg);
                        }

                        if(command.isExecuteFunction()) {
                            this.resetStatement(_st);
                        }

                        result = command.execute(_st);
                    }
                } catch (SQLException r) {
                    // Batch calls on the slave path are not retried; a connection-level error
                    // still closes the connection.
                    if(command.getFunctionName().contains("Batch")) {
                        if(this.expectionHandler(r, null, null)) {
                            this.dispatchConnection.close();
                        }

                        throw r;
                    }

                    int l = 0;
                    // With retrytimes 0, a slave failure that is not connection-level still gets
                    // one attempt (l becomes 1), and that attempt runs on main. Connection-level
                    // errors, or failures after the call already fell back to main, get no retry.
                    if((l = this.dispatchConnection.retrytimes) == 0 && this.currentDispatchType == DISPATCH_TYPE_SLAVE && !this.expectionHandler(r, null, null)) {
                        ++l;
                    }

                    if(l <= 0) {
                        if(this.expectionHandler(r, null, null)) {
                            this.dispatchConnection.close();
                        }

                        throw r;
                    }

                    int interval = this.dispatchConnection.retryinterval;
                    // sql_r tracks the newest error, so the slave-switch check below judges the
                    // latest failure rather than the first.
                    SQLException sql_r = r;
                    int t = l;

                    retryLoop:
                    while(true) {
                        --l;
                        if(t <= 0) {
                            throw sql_r;
                        }

                        try {
                            // The failed call had already fallen back to main, so it is retried on
                            // a new main statement like in the MAIN path. The reconnect here only
                            // requires a non-null main connection, not a master check.
                            if(this.currentDispatchType != DISPATCH_TYPE_SLAVE) {
                                this.currentDispatchType = DISPATCH_TYPE_MAIN;
                                this.dispatchType = DISPATCH_TYPE_MAIN;
                                if(this.dispatchConnection.isClosed()) {
                                    this.reconnect();
                                    if(this.dispatchConnection.getMainConn() == null) {
                                        if(KBLOGGER.isLoggable(Level.INFO)) {
                                            KBLOGGER.log(Level.INFO, DriverInfo.do_("") + l + DecoderException.null_(""));
                                        }

                                        Thread.sleep(interval * 1000);
                                        t = l;
                                        continue;
                                    }
                                }

                                this.cleanStatement();
                                _st = this.getMainStatement();
                                if(this.record_main_stm != null) {
                                    this.resetStmtInfo(_st, this.record_main_stm);
                                }

                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    String logMsg = String.format(DriverInfo.do_(""), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                                    KBLOGGER.log(Level.INFO, logMsg);
                                }

                                result = command.execute(_st);
                                break retryLoop;
                            }

                            // A connection-level slave failure marks that slave fake by its key
                            // and closes the statements. The next getSlaveStatement then picks
                            // another slave, which receives the recorded slave info and runs the
                            // call.
                            if(this.expectionHandler(sql_r, null, null)) {
                                this.dispatchConnection.setSlaveToFakebyKey(this.slave_key);
                                this.cleanStatement();
                                _st = this.getSlaveStatement();
                                if(_st != null) {
                                    this.resetStmtInfo(_st, this.record_slave_stm);
                                    if(KBLOGGER.isLoggable(Level.INFO)) {
                                        String logMsg = String.format(DecoderException.null_(""), r.getMessage(), ((KbConnection)_st.getConnection()).getHostIp(), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                                        KBLOGGER.log(Level.INFO, logMsg);
                                    }

                                    result = command.execute(_st);
                                    break retryLoop;
                                }
                            }

                            // Falls back to main, either because the error was not
                            // connection-level or because no other slave was found, copying the
                            // recorded slave statement's info.
                            this.currentDispatchType = DISPATCH_TYPE_MAIN;
                            this.dispatchType = DISPATCH_TYPE_MAIN;
                            this.cleanStatement();
                            _st = this.getMainStatement();
                            if(this.record_slave_stm != null) {
                                this.resetStmtInfo(_st, this.record_slave_stm);
                            }

                            if(KBLOGGER.isLoggable(Level.INFO)) {
                                String logMsg = String.format(DriverInfo.do_(""), r.getMessage(), ((KbConnection)_st.getConnection()).getHostIp() + DecoderException.null_("") + ((KbConnection)_st.getConnection()).getHostPort(), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                                KBLOGGER.log(Level.INFO, logMsg);
                            }

                            result = command.execute(_st);
                            break retryLoop;
                        } catch (SQLException retryError) {
                            // Errors that are not connection-level stop the retries and propagate
                            // unchanged.
                            if(!this.expectionHandler(retryError, null, null)) {
                                throw retryError;
                            }

                            sql_r = retryError;
                            if(KBLOGGER.isLoggable(Level.INFO)) {
                                String logMsg = String.format(DecoderException.null_(""), retryError.getSQLState(), retryError.getMessage());
                                KBLOGGER.log(Level.INFO, logMsg);
                            }

                            // Same countdown as the MAIN path: at zero the connection is closed
                            // and a new SQLException with the last state is thrown.
                            --t;
                            if(t <= 0) {
                                String _msg = String.format(DriverInfo.do_(""), retryError.getMessage());
                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    KBLOGGER.log(Level.INFO, _msg);
                                }

                                this.dispatchConnection.close();
                                throw new SQLException(_msg, retryError.getSQLState());
                            }

                            try {
                                Thread.sleep(interval * 1000);
                            } catch (InterruptedException sleepInterrupted) {
                                KBLOGGER.log(Level.SEVERE, sleepInterrupted);
                            }
                        } catch (InterruptedException interrupted) {
                            KBLOGGER.log(Level.SEVERE, interrupted);
                            t = l;
                        }
                    }
                }
                break;
            case DISPATCH_TYPE_ALL:
                List<Statement> stms = null;

                // Labelled block that a successful retry leaves, so execution continues at the
                // statement-closing loop below.
                allStatements: {
                    try {
                        if(KBLOGGER.isLoggable(Level.INFO) && command.isExecuteFunction()) {
                            String logMsg = String.format(DecoderException.null_(""), msg.toString(), this._sqlType);
                            KBLOGGER.log(Level.INFO, logMsg);
                        }

                        // getAllStatement returns main first, then one statement per slave it
                        // found. The command runs on each in that order, so result ends up holding
                        // the last statement's result.
                        stms = this.getAllStatement();
                        Iterator<Statement> stmIterator = stms.iterator();

                        while(stmIterator.hasNext()) {
                            Statement stm = stmIterator.next();
                            _st = stm;
                            if(command.isExecuteFunction()) {
                                this.resetStatement(_st);
                            }

                            result = command.execute(_st);
                        }
                    } catch (SQLException e) {
                        // a non-connection error on a slave leaves the statements open and returns
                        if(!this.expectionHandler(e, null, null) && _st != null && ((KbConnection)_st.getConnection()).isSlave()) {
                            break dispatch;
                        }

                        // Connection-level errors are retried for SET-type SQL or whenever no
                        // transaction is marked, except batch calls. The retry runs the command
                        // once on a new main statement only; slaves are not run again.
                        if(this.expectionHandler(e, null, null) && (this._sqlType.equals(TYPE_SET) || !this._sqlType.equalsIgnoreCase(TYPE_INTRANSACTION)) && !command.getFunctionName().contains("Batch")) {
                            int l = 0;
                            // No retries configured: the connection is closed and the error
                            // rethrown.
                            if((l = this.dispatchConnection.retrytimes) <= 0) {
                                this.dispatchConnection.close();
                                throw e;
                            }

                            int interval = this.dispatchConnection.retryinterval;
                            int t = l;

                            while(true) {
                                --l;
                                if(t <= 0) {
                                    throw e;
                                }

                                try {
                                    if(this.dispatchConnection.isClosed()) {
                                        this.reconnect();
                                        if(this.dispatchConnection.getMainConn() == null) {
                                            if(KBLOGGER.isLoggable(Level.INFO)) {
                                                KBLOGGER.log(Level.INFO, DecoderException.null_("") + l + DriverInfo.do_(""));
                                            }

                                            Thread.sleep(interval * 1000);
                                            t = l;
                                            continue;
                                        }
                                    }

                                    this.cleanStatement();
                                    _st = this.getMainStatement();
                                    if(this.record_main_stm != null) {
                                        this.resetStmtInfo(_st, this.record_main_stm);
                                    }

                                    if(KBLOGGER.isLoggable(Level.INFO)) {
                                        String logMsg = String.format(DecoderException.null_(""), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                                        KBLOGGER.log(Level.INFO, logMsg);
                                    }

                                    // Success on main sets both dispatch fields to MAIN before
                                    // leaving the block.
                                    result = command.execute(_st);
                                    this.currentDispatchType = DISPATCH_TYPE_MAIN;
                                    this.dispatchType = DISPATCH_TYPE_MAIN;
                                    break allStatements;
                                } catch (SQLException retryError) {
                                    if(!this.expectionHandler(retryError, null, null)) {
                                        throw retryError;
                                    }

                                    if(KBLOGGER.isLoggable(Level.INFO)) {
                                        String logMsg = String.format(DriverInfo.do_(""), retryError.getSQLState(), retryError.getMessage());
                                        KBLOGGER.log(Level.INFO, logMsg);
                                    }

                                    --t;
                                    if(t <= 0) {
                                        String _msg = String.format(DecoderException.null_(""), retryError.getMessage());
                                        if(KBLOGGER.isLoggable(Level.INFO)) {
                                            KBLOGGER.log(Level.INFO, _msg);
                                        }

                                        this.dispatchConnection.close();
                                        throw new SQLException(_msg, retryError.getSQLState());
                                    }

                                    try {
                                        Thread.sleep(interval * 1000);
                                    } catch (InterruptedException sleepInterrupted) {
                                        KBLOGGER.log(Level.SEVERE, sleepInterrupted);
                                    }
                                } catch (InterruptedException interrupted) {
                                    KBLOGGER.log(Level.SEVERE, interrupted);
                                    t = l;
                                }
                            }
                        }

                        // Errors that are not retried: the connection is closed only when the
                        // handler reports a connection-level error.
                        if(this.expectionHandler(e, null, null)) {
                            this.dispatchConnection.close();
                        }

                        if(KBLOGGER.isLoggable(Level.INFO)) {
                            String logMsg = String.format(DriverInfo.do_(""), e.getSQLState(), e.getMessage());
                            KBLOGGER.log(Level.INFO, logMsg);
                        }

                        throw e;
                    }
                }

                // Closes the statements between the first and the last. Main (index 0) and the
                // last slave, which getAllStatement left in slaveStatement, stay open. With main
                // plus three slaves, indexes 1 and 2 are closed; with a list of two or fewer
                // nothing is closed.
                int idx = 1;
                if(stms != null) {
                    while(idx < stms.size() - 1) {
                        Statement sm = stms.get(idx++);
                        sm.close();
                    }
                }
                break;
            case DISPATCH_TYPE_ALL_CURRENT:
                // Uses only the statements already open, which may be none, main, the slave, or
                // both.
                List<Statement> stms_i = this.getAllCurrentStatement();
                if(KBLOGGER.isLoggable(Level.INFO)) {
                    msg.append(DecoderException.null_(""));
                    Iterator<Statement> logIterator = stms_i.iterator();

                    while(logIterator.hasNext()) {
                        Statement stm = logIterator.next();
                        msg.append(DriverInfo.do_("")).append(this.dispatchConnection).append(DecoderException.null_("")).append(((KbConnection)stm.getConnection()).getURL() + DriverInfo.do_("") + _st).append(DecoderException.null_(""));
                    }

                    String tmp = String.format(DriverInfo.do_(""), msg.toString(), this._sqlType);
                    KBLOGGER.log(Level.INFO, tmp);
                }

                // Runs the command on every open statement in turn; settings are not reapplied
                // here.
                Iterator<Statement> execIterator = stms_i.iterator();
                nextStatement:
                while(execIterator.hasNext()) {
                    Statement stm = execIterator.next();

                    try {
                        result = command.execute(stm);
                    } catch (SQLException e) {
                        // No retry for errors that are not connection-level, for any call while a
                        // transaction is marked, or for a function name containing close. Such
                        // errors close the connection when they are connection-level and are
                        // rethrown.
                        if(!this.expectionHandler(e, null, null) || !this._sqlType.equals(TYPE_SELECT) && this._sqlType.equalsIgnoreCase(TYPE_INTRANSACTION) || command.getFunctionName().contains("close")) {
                            if(this.expectionHandler(e, null, null)) {
                                this.dispatchConnection.close();
                            }

                            if(KBLOGGER.isLoggable(Level.INFO)) {
                                String logMsg = String.format(DecoderException.null_(""), e.getSQLState(), e.getMessage());
                                KBLOGGER.log(Level.INFO, logMsg);
                            }

                            throw e;
                        }

                        // Other connection errors are retried on a new main statement; a success
                        // moves on to the next statement in the list.
                        int l = 0;
                        if((l = this.dispatchConnection.retrytimes) <= 0) {
                            this.dispatchConnection.close();
                            throw e;
                        }

                        int interval = this.dispatchConnection.retryinterval;
                        int t = l;

                        while(true) {
                            --l;
                            if(t <= 0) {
                                throw e;
                            }

                            try {
                                if(this.dispatchConnection.isClosed()) {
                                    this.reconnect();
                                    if(this.dispatchConnection.getMainConn() == null) {
                                        if(KBLOGGER.isLoggable(Level.INFO)) {
                                            KBLOGGER.log(Level.INFO, DriverInfo.do_("") + l + DecoderException.null_(""));
                                        }

                                        Thread.sleep(interval * 1000);
                                        t = l;
                                        continue;
                                    }
                                }

                                this.cleanStatement();
                                _st = this.getMainStatement();
                                if(this.record_main_stm != null) {
                                    this.resetStmtInfo(_st, this.record_main_stm);
                                }

                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    String logMsg = String.format(DriverInfo.do_(""), this.dispatchConnection, ((KbConnection)_st.getConnection()).getURL(), _st, this._sqlType);
                                    KBLOGGER.log(Level.INFO, logMsg);
                                }

                                result = command.execute(_st);
                                this.currentDispatchType = DISPATCH_TYPE_MAIN;
                                this.dispatchType = DISPATCH_TYPE_MAIN;
                                // Continues with the next statement from the list that was
                                // gathered before the retry.
                                continue nextStatement;
                            } catch (SQLException retryError) {
                                if(!this.expectionHandler(retryError, null, null)) {
                                    throw retryError;
                                }

                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    String logMsg = String.format(DecoderException.null_(""), retryError.getSQLState(), retryError.getMessage());
                                    KBLOGGER.log(Level.INFO, logMsg);
                                }

                                --t;
                                if(t <= 0) {
                                    String _msg = String.format(DriverInfo.do_(""), retryError.getMessage());
                                    if(KBLOGGER.isLoggable(Level.INFO)) {
                                        KBLOGGER.log(Level.INFO, _msg);
                                    }

                                    this.dispatchConnection.close();
                                    throw new SQLException(_msg, retryError.getSQLState());
                                }

                                try {
                                    Thread.sleep(interval * 1000);
                                } catch (InterruptedException sleepInterrupted) {
                                    KBLOGGER.log(Level.SEVERE, sleepInterrupted);
                                }
                            } catch (InterruptedException interrupted) {
                                KBLOGGER.log(Level.SEVERE, interrupted);
                                t = l;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Timing logs and the last-SQL-type update happen only for execute calls. Other commands
        // leave the connection's last SQL type untouched.
        if(command.isExecuteFunction()) {
            AtomicLong use_time = new AtomicLong(System.currentTimeMillis() - startTime.get());
            if(KBLOGGER.isLoggable(Level.INFO)) {
                String _msg = "";
                // For prepared statements, the function name loses its final character before the
                // statement text is appended; only the main and slave types include the backend
                // process id.
                if(_st instanceof PreparedStatement) {
                    if(type == DISPATCH_TYPE_MAIN) {
                        _msg = String.format(DriverInfo.do_(""), ((KbConnection)_st.getConnection()).getURL(), Integer.valueOf(((KbConnection)_st.getConnection()).getBackendPID()), command.getFunctionName().substring(0, command.getFunctionName().length() - 1) + _st + DecoderException.null_(""), Long.valueOf(use_time.get()));
                    } else if(type == DISPATCH_TYPE_SLAVE) {
                        _msg = String.format(DriverInfo.do_(""), ((KbConnection)_st.getConnection()).getURL(), Integer.valueOf(((KbConnection)_st.getConnection()).getBackendPID()), command.getFunctionName().substring(0, command.getFunctionName().length() - 1) + _st + DecoderException.null_(""), Long.valueOf(use_time.get()));
                    } else if(type == DISPATCH_TYPE_ALL) {
                        _msg = String.format(DriverInfo.do_(""), ((KbConnection)_st.getConnection()).getURL(), command.getFunctionName().substring(0, command.getFunctionName().length() - 1) + _st + DecoderException.null_(""), Long.valueOf(use_time.get()));
                    } else {
                        _msg = String.format(DriverInfo.do_(""), ((KbConnection)_st.getConnection()).getURL(), command.getFunctionName().substring(0, command.getFunctionName().length() - 1) + _st + DecoderException.null_(""), Long.valueOf(use_time.get()));
                    }

                    KBLOGGER.log(Level.INFO, _msg);
                } else {
                    if(type == DISPATCH_TYPE_MAIN) {
                        _msg = String.format(DriverInfo.do_(""), ((KbConnection)_st.getConnection()).getURL(), Integer.valueOf(((KbConnection)_st.getConnection()).getBackendPID()), command.getFunctionName(), Long.valueOf(use_time.get()));
                    } else if(type == DISPATCH_TYPE_SLAVE) {
                        _msg = String.format(DecoderException.null_(""), ((KbConnection)_st.getConnection()).getURL(), Integer.valueOf(((KbConnection)_st.getConnection()).getBackendPID()), command.getFunctionName(), Long.valueOf(use_time.get()));
                    } else if(type == DISPATCH_TYPE_ALL) {
                        _msg = String.format(DriverInfo.do_(""), ((KbConnection)_st.getConnection()).getURL(), command.getFunctionName(), Long.valueOf(use_time.get()));
                    } else {
                        _msg = String.format(DecoderException.null_(""), ((KbConnection)_st.getConnection()).getURL(), command.getFunctionName(), Long.valueOf(use_time.get()));
                    }

                    KBLOGGER.log(Level.INFO, _msg);
                }
            }

            // Storing _sqlType on the connection lets the next executeTemplet call, from any
            // statement of this connection, see an intransaction mark and keep execute calls on
            // main.
            this.dispatchConnection.setLastSqlType(this._sqlType);
        }

        return result;
    }

    /**
     * Lists main first, then the slave. Both entries can be the same object when the slave path
     * fell back to main.
     */
    public List<Statement> getAllCurrentStatement() throws SQLException {
        List<Statement> ret = new ArrayList<>();
        if(this.mainStatement != null) {
            ret.add(this.mainStatement);
        }

        if(this.slaveStatement != null) {
            ret.add(this.slaveStatement);
        }

        return ret;
    }

    /**
     * Creates the main statement once and reuses it until cleanStatement clears it. A
     * FakeConnection as main throws KSQLException with CONNECTION_DOES_NOT_EXIST instead of
     * building a statement.
     */
    public synchronized Statement getMainStatement() throws SQLException {
        if(this.mainStatement != null) {
            return this.mainStatement;
        } else {
            Connection mainConn = this.dispatchConnection.getMainConn();
            if(mainConn instanceof FakeConnection) {
                throw new KSQLException(DecoderException.null_(""), KSQLState.CONNECTION_DOES_NOT_EXIST);
            } else {
                this.mainStatement = this.createCommand.getStatement(mainConn);
                return this.mainStatement;
            }
        }
    }

    /**
     * Decides whether a read goes to main to honour HOSTLOADRATE, a percentage of calls per URL.
     * totalA_count counts all calls and _hostA_count counts main calls. Example with a rate of 30,
     * host 20 and total 79: total becomes 80, 20/80 is 0.25, 25 < 30, so MAIN and host becomes 21.
     * With host 24 and total 79, total becomes 80 and 24/80 gives 30, which is not below 30, so
     * the read stays on a slave. A non-numeric rate throws NumberFormatException, which
     * getExecuteType catches and turns into a write on main.
     */
    private Integer changeExecuteType() {
        Integer tmp_slave = Integer.valueOf(DISPATCH_TYPE_SLAVE);
        String key_str = KBProperty.HOSTLOADRATE.get(this.dispatchConnection.m_pros);
        if(Integer.valueOf(key_str).intValue() > 0) {
            String url = this.dispatchConnection.url;
            Integer _host_count_max;
            // At Integer.MAX_VALUE the counters are rescaled to a total of 100 and the host share,
            // rounded down to two decimals, times 100. This keeps the ratio while making room for
            // the increment.
            if(this.dispatchConnection.pCMV2.totalA_count.get(url).get() == Integer.MAX_VALUE) {
                BigDecimal _invalue = (new BigDecimal(this.dispatchConnection.pCMV2._hostA_count.get(url).get())).divide(new BigDecimal(this.dispatchConnection.pCMV2.totalA_count.get(url).get()), 2, BigDecimal.ROUND_DOWN);
                _host_count_max = Integer.valueOf(100);
                this.dispatchConnection.pCMV2.totalA_count.get(url).set(_host_count_max.intValue());
                this.dispatchConnection.pCMV2._hostA_count.get(url).set(_invalue.multiply(new BigDecimal(_host_count_max.intValue())).intValue());
            }

            this.dispatchConnection.pCMV2.totalA_count.get(url).incrementAndGet();
            // With no main calls yet, the read goes to main unconditionally, which starts the
            // ratio.
            if(this.dispatchConnection.pCMV2._hostA_count.get(url).get() > 0) {
                BigDecimal _invalue2 = (new BigDecimal(this.dispatchConnection.pCMV2._hostA_count.get(url).get())).divide(new BigDecimal(this.dispatchConnection.pCMV2.totalA_count.get(url).get()), 2, BigDecimal.ROUND_DOWN);
                _host_count_max = Integer.valueOf(100);
                if(_invalue2.multiply(new BigDecimal(_host_count_max.intValue())).compareTo(new BigDecimal(key_str)) == -1) {
                    tmp_slave = Integer.valueOf(DISPATCH_TYPE_MAIN);
                    this.dispatchConnection.pCMV2._hostA_count.get(url).incrementAndGet();
                }
            } else {
                tmp_slave = Integer.valueOf(DISPATCH_TYPE_MAIN);
                this.dispatchConnection.pCMV2._hostA_count.get(url).incrementAndGet();
            }
        }

        return tmp_slave;
    }

    // Decodes a string XOR-ed against the calling method's name and class name.
    public static String boolean_(String s) {
        // Index 1 of a fresh stack trace is the caller, so the caller's method and class names
        // form the key text and the result differs for each call site.
        StackTraceElement localStack = new RuntimeException().getStackTrace()[1];
        StringBuffer buffer = new StringBuffer(localStack.getMethodName());
        buffer.append(localStack.getClassName());
        final String secret = buffer.toString();
        final int secret_length = secret.length() - 1;
        int key = 2;
        key ^= 5;
        key <<= 3;
        key ^= 5;
        int key2 = 2;
        key2 ^= 5;
        final char[] chararray = new char[s.length()];
        int i = s.length() - 1;
        int s_id = secret_length;

        // Walks the input from the end in pairs. The later character of each pair uses key2 and
        // the earlier one uses key, both XORed with the same key-text character, which then steps
        // back one place and wraps to the end.
        while (i >= 0) {
            chararray[i] = (char) (key2 ^ (s.charAt(i) ^ secret.charAt(s_id)));
            i--;

            if (i < 0) {
                break;
            }

            chararray[i] = (char) (key ^ (s.charAt(i) ^ secret.charAt(s_id)));
            i--;
            s_id--;

            if (s_id < 0) {
                s_id = secret_length;
            }
        }

        return new String(chararray);
    }

    /**
     * Returns the dispatch type last set by executeTemplet's fallbacks or by the constructor; it
     * is unrelated to the parsing overload.
     */
    protected int getExecuteType() {
        return this.dispatchType;
    }

    /**
     * Returns the cached slave statement, or searches for a slave whose node is listed as online,
     * making up to slaveCount attempts. It returns null when the last connection tried is fake,
     * when no slave qualifies, or when slaveCount is 0. Only a real connection gets a statement.
     */
    public synchronized Statement getSlaveStatement() throws SQLException {
        if(this.slaveStatement != null) {
            return this.slaveStatement;
        } else {
            Connection slaveConn = null;

            String slaveKey = null;

            int i;
            for(i = 0; i < this.dispatchConnection.slaveCount; ++i) {
                slaveKey = "";
                // Round-robin unless STABLE_SLAVE is on or the strategy is 2. With slaveCount 3
                // and lastSlaveID at 7, the key is SLAVE plus 1. Math.abs keeps the index in range
                // after the counter wraps to negative values. Strategy 3 leaves the key empty.
                if(!KBProperty.STABLE_SLAVE.getBoolean(this.dispatchConnection.m_pros) && KBProperty.LOADBALANCE_STRATEGY.getInt(this.dispatchConnection.m_pros) != 2) {
                    if(KBProperty.LOADBALANCE_STRATEGY.getInt(this.dispatchConnection.m_pros) == 3) {
                        KBLOGGER.log(Level.INFO, DriverInfo.do_("") + slaveKey + DecoderException.null_(""));
                    } else {
                        slaveKey = DispatchConnection.SLAVE + Math.abs(this.dispatchConnection.lastSlaveID.getAndIncrement() % this.dispatchConnection.slaveCount);
                    }
                } else {
                    slaveKey = DispatchConnection.SLAVE + this.dispatchConnection.stable_slave_key;
                    // A stable slave gets a single try: setting i to slaveCount ends the loop
                    // after this pass.
                    i = this.dispatchConnection.slaveCount;
                    KBLOGGER.log(Level.INFO, DriverInfo.do_("") + slaveKey + DecoderException.null_(""));
                }

                this.slave_key = slaveKey;
                slaveConn = this.dispatchConnection.getSlaveConnection(slaveKey);
                // A real connection is used only if its host:port node appears in
                // onlineSlaveNodes; otherwise it is dropped and the next key is tried.
                if(!(slaveConn instanceof FakeConnection)) {
                    String slave_currentnode = this.dispatchConnection.pCMV2.nodeMap.get(((KbConnection)slaveConn).getHostIp() + ":" + ((KbConnection)slaveConn).getHostPort());
                    if(!this.dispatchConnection.pCMV2.onlineSlaveNodes.contains(slave_currentnode)) {
                        KBLOGGER.log(Level.INFO, slave_currentnode + DecoderException.null_(""));
                        slaveConn = null;
                        continue;
                    }

                    break;
                }

                // A fake connection is checked against the comma-separated online list. A match
                // marks the fake's slave status true but still gives no statement on this call,
                // and the loop goes on to the next key.
                String slave_currentnode = this.dispatchConnection.pCMV2.nodeMap.get(((FakeConnection)slaveConn).getSlaveIP() + ":" + ((FakeConnection)slaveConn).getSlavePort());
                String msg = String.format(DecoderException.null_(""), this.dispatchConnection.pCMV2.onlineSlaveNodes, slave_currentnode);
                if(KBLOGGER.isLoggable(Level.INFO)) {
                    KBLOGGER.log(Level.INFO, msg);
                }

                String[] slave_ip_online = this.dispatchConnection.pCMV2.onlineSlaveNodes.split(",");
                int j = 0;

                for(j = 0; j < slave_ip_online.length; ++j) {
                    if(slave_ip_online[j].equalsIgnoreCase(slave_currentnode)) {
                        ((FakeConnection)slaveConn).setSlaveStatus(true);
                        msg = String.format(DecoderException.null_(""), slave_currentnode);
                        if(KBLOGGER.isLoggable(Level.INFO)) {
                            KBLOGGER.log(Level.INFO, msg);
                        }
                        break;
                    }
                }

                if(!((FakeConnection)slaveConn).getSlaveStatus()) {
                    String _ip = "";
                    String statusMsg = "";
                    Connection _mainconn = this.dispatchConnection.getMainConn();
                    if(_mainconn instanceof KbConnection) {
                        _ip = ((KbConnection)_mainconn).getHostIp();
                        int _hostport = ((KbConnection)_mainconn).getHostPort();
                        statusMsg = String.format(DriverInfo.do_(""), slave_currentnode, this.dispatchConnection.pCMV2.nodeMap.get(_ip + DecoderException.null_("") + _hostport));
                    } else if(_mainconn instanceof FakeConnection) {
                        _ip = ((FakeConnection)_mainconn).getSlaveIP();
                        int _hostport = ((FakeConnection)_mainconn).getSlavePort();
                        statusMsg = String.format(DriverInfo.do_(""), slave_currentnode, this.dispatchConnection.pCMV2.nodeMap.get(_ip + DecoderException.null_("") + _hostport));
                    }

                    if(KBLOGGER.isLoggable(Level.INFO)) {
                        KBLOGGER.log(Level.INFO, statusMsg);
                    }
                }
            }

            // A fake connection left from the last try yields no statement, so slaveStatement
            // stays null.
            if(slaveConn != null && !(slaveConn instanceof FakeConnection)) {
                this.slaveStatement = this.createCommand.getStatement(slaveConn);
            }

            return this.slaveStatement;
        }
    }

    /**
     * Repeats the closed check under this statement's lock, then closes the cluster, reconnects
     * it, reloads cluster info from the connection properties and resets connection info, in that
     * order.
     */
    private synchronized void reconnect() throws SQLException {
        if(this.dispatchConnection.isClosed()) {
            KBLOGGER.log(Level.INFO, DriverInfo.do_(""));
            this.dispatchConnection.CloseConnectCluter();
            this.dispatchConnection.ReConnectCluter();
            this.dispatchConnection.CheckClusteInfo(this.dispatchConnection.m_pros);
            this.dispatchConnection.resetConnInfo();
        }

    }

    /**
     * Defaults match JDBC's own: no limits, escape processing on, forward fetch.
     * dispatchConnection and createCommand are not set here, yet every dispatch path dereferences
     * them.
     */
    public DispatchAbstractStatement() {
        this.record_main_prepl = null;
        this.record_slave_prepl = null;
        this.record_main_stm = null;
        this.record_slave_stm = null;
        this.dispatchType = DISPATCH_TYPE_MAIN;
        this._sqlType = "";
        this.slave_key = "";
        this._sqlStmt = null;
        this.maxFieldSize = 0;
        this.maxRows = 0;
        this.escapeProcessing = true;
        this.queryTimeout = 0;
        this.fetchDirection = ResultSet.FETCH_FORWARD;
        this.fetchSize = 0;
    }

    /**
     * Copies recorded state from record_st onto current_st at each level that applies, using
     * independent checks. record_st must be of the same kind as current_st or the casts fail; a
     * null current_st makes this a no-op.
     */
    protected void resetStmtInfo(Statement current_st, Statement record_st) {
        if(current_st instanceof KbStatement) {
            ((KbStatement)current_st).copyStatementInfo((KbStatement)record_st);
        }

        if(current_st instanceof KbPreparedStatement) {
            ((KbPreparedStatement)current_st).copyPreparedStatementInfo((KbPreparedStatement)record_st);
        }

        if(current_st instanceof KbCallableStatement) {
            ((KbCallableStatement)current_st).copyCallableStatementInfo((KbCallableStatement)record_st);
        }

    }

    /**
     * Parses _sql, sets _sqlType and returns the dispatch type: writes and unknown types go to
     * main and count 1 toward the host counters. Reads go through changeExecuteType. ALL-type SQL
     * goes everywhere and, with 2 slaves, adds 3 to the total. Any parse exception is treated as a
     * write to main. With no slaves, the result is MAIN even for ALL-type SQL, though _sqlType
     * keeps its parsed value.
     */
    protected int getExecuteType(String _sql) {
        int executeType = DISPATCH_TYPE_MAIN;
        if(this.strategyValue == null) {
            this.strategyValue = KBProperty.TRANSACTIONDISPATCHSTRATEGY.get(this.dispatchConnection.m_pros);
        }

        SqlParser sqlparser = new SqlParser(_sql, this.strategyValue);

        try {
            this._sqlStmt = sqlparser.doParse(this.dispatchConnection);
            this.strategyValue = sqlparser.getStrategyValue();
            // _sqlType is cleared before the switch so a stale classification from the previous
            // SQL cannot leak through.
            this._sqlType = "";
            switch(this._sqlStmt.getSQLType()) {
                case SqlParser.TYPE_WRITE:
                    executeType = DISPATCH_TYPE_MAIN;
                    this._sqlType = TYPE_UPDATE;
                    this.add(1);
                    break;
                case SqlParser.TYPE_READ:
                    executeType = this.changeExecuteType().intValue();
                    this._sqlType = TYPE_SELECT;
                    break;
                case SqlParser.TYPE_ALL:
                    executeType = DISPATCH_TYPE_ALL;
                    this._sqlType = TYPE_SET;
                    this.add(1 + this.dispatchConnection.slaveCount);
                    break;
                default:
                    executeType = DISPATCH_TYPE_MAIN;
                    this._sqlType = TYPE_UPDATE;
                    this.add(1);
            }

            if(KBLOGGER.isLoggable(Level.INFO)) {
                KBLOGGER.log(Level.INFO, DriverInfo.do_(""), this.dispatchConnection, _sql, this._sqlType);
            }
        } catch (Exception e) {
            executeType = DISPATCH_TYPE_MAIN;
            this._sqlType = TYPE_UPDATE;
            if(KBLOGGER.isLoggable(Level.SEVERE)) {
                KBLOGGER.log(Level.SEVERE, DecoderException.null_(""), e.getMessage());
                KBLOGGER.log(Level.SEVERE, e);
            }
        }

        if(this.dispatchConnection.slaveCount == 0) {
            executeType = DISPATCH_TYPE_MAIN;
        }

        return executeType;
    }

    /**
     * A missing SQLState counts as a connection error. The explicit codes are PostgreSQL's admin
     * shutdown, crash shutdown and cannot-connect-now classes.
     */
    protected boolean isConnectionError(SQLException e) {
        boolean retryORnot = false;
        if(e.getSQLState() == null) {
            return true;
        } else {
            if(KSQLState.isConnectionError(e.getSQLState()) || e.getSQLState().equals("57P01") || e.getSQLState().equals("57P02") || e.getSQLState().equals("57P03")) {
                if(KBLOGGER.isLoggable(Level.INFO)) {
                    KBLOGGER.log(Level.INFO, DecoderException.null_(""), e.getSQLState(), e.getMessage());
                }

                retryORnot = true;
            }

            return retryORnot;
        }
    }

    protected StatementCreateCommand<? extends Statement> getCommand() {
        return this.createCommand;
    }

    /**
     * Returns the parameter list of a prepared or callable statement, and null for any other kind
     * or for null.
     */
    protected ParameterList recordParamlist(Statement st) {
        ParameterList ret = null;
        if(st instanceof KbPreparedStatement) {
            ret = ((KbPreparedStatement)st).getPreParmlist();
            return ret;
        } else {
            if(st instanceof KbCallableStatement) {
                ret = ((KbCallableStatement)st).getPreParmlist();
            }

            return ret;
        }
    }

    /**
     * Builds main first, then runs slaveCount slave lookups, clearing slaveStatement before each
     * so getSlaveStatement selects anew. Each lookup advances the round-robin counter, but a
     * stable slave setting yields the same slave each time. Only the last slave statement stays in
     * slaveStatement; executeTemplet closes the middle ones.
     */
    public List<Statement> getAllStatement() throws SQLException {
        List<Statement> ret = new ArrayList<>();
        ret.add(this.getMainStatement());
        int i = this.dispatchConnection.slaveCount;
        Statement tmp_slave = this.slaveStatement;

        for(; i > 0; --i) {
            if(this.slaveStatement != null) {
                this.slaveStatement = null;
            }

            this.slaveStatement = this.getSlaveStatement();
            if(this.slaveStatement != null) {
                ret.add(this.slaveStatement);
            }
        }

        // The previous slave statement passes its info to the newest one and is closed, unless it
        // was really the main statement that the slave path fell back to.
        if(tmp_slave != null) {
            this.resetStmtInfo(this.slaveStatement, tmp_slave);
            if(tmp_slave != ret.get(0)) {
                tmp_slave.close();
            }
        }

        return ret;
    }

    /**
     * Records each open statement before closing it, so resetStmtInfo can copy from it onto a
     * replacement. If closing main throws, the slave statement is left as it was.
     */
    public void cleanStatement() throws SQLException {
        if(this.mainStatement != null) {
            this.record_main_stm = this.mainStatement;
            this.mainStatement.close();
            this.mainStatement = null;
        }

        if(this.slaveStatement != null) {
            this.record_slave_stm = this.slaveStatement;
            this.slaveStatement.close();
            this.slaveStatement = null;
        }

    }

    /**
     * Counts calls routed to main for the HOSTLOADRATE ratio: _count is added to the total while
     * main gains 1, so an ALL-type call with 2 slaves adds 3 and 1. Rescaling works as in
     * changeExecuteType: the host share rounded down to two decimals over a total reset to 100.
     */
    public void add(int _count) {
        if(KBProperty.HOSTLOADRATE.getIntNoCheck(this.dispatchConnection.m_pros) > 0) {
            String url = this.dispatchConnection.url;
            // rescale the counters before the total would overflow
            if((long) this.dispatchConnection.pCMV2.totalA_count.get(url).get() + _count > Integer.MAX_VALUE) {
                BigDecimal _invalue2 = (new BigDecimal(this.dispatchConnection.pCMV2._hostA_count.get(url).get())).divide(new BigDecimal(this.dispatchConnection.pCMV2.totalA_count.get(url).get()), 2, BigDecimal.ROUND_DOWN);
                Integer _host_count_max = Integer.valueOf(100);
                this.dispatchConnection.pCMV2.totalA_count.get(url).set(_host_count_max.intValue());
                this.dispatchConnection.pCMV2._hostA_count.get(url).set(_invalue2.multiply(new BigDecimal(_host_count_max.intValue())).intValue());
            }

            this.dispatchConnection.pCMV2.totalA_count.get(url).addAndGet(_count);
            this.dispatchConnection.pCMV2._hostA_count.get(url).incrementAndGet();
        }

    }

    /**
     * One unit of work for executeTemplet. getFunctionName feeds the logs and the Batch and close
     * checks. isExecuteFunction decides whether settings are reapplied, writes mark a transaction,
     * and timing and the last SQL type are recorded.
     */
    protected interface ExecuteCommand<R> {
        R execute(Statement st) throws SQLException;

        String getFunctionName();

        boolean isExecuteFunction();
    }
}
