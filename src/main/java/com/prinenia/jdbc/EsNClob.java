/*
 * Gives EsClob's in-memory character content the NClob type without changing its behaviour. Each
 * constructor passes its arguments unchanged to the matching EsClob constructor, so bounds rules,
 * writes and free() are inherited, and then writes one trace line.
 */
package com.prinenia.jdbc;

import com.prinenia.largeobject.BlobInputStream;
import com.prinenia.util.KBobject;
import com.prinenia.util.TraceLogger;

import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;
import java.util.logging.Level;

public class EsNClob
  extends EsClob
  implements NClob
{
  public EsNClob(Clob clob)
    throws SQLException
  {
    super(clob);

    TraceLogger.logLineInfo(Level.ALL, BlobInputStream.transient_(""));
  }
  
  public EsNClob(char[] chr)
    throws SQLException
  {
    super(chr);

    TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
  }
  
  /**
   * As in the parent, a null chr gives an empty Clob, and no SQLException is declared.
   */
  public EsNClob(char[] chr, KbResultSet resultSet, int _columnIndex, String _encoding)
  {
    super(chr, resultSet, _columnIndex, _encoding);

    TraceLogger.logLineInfo(Level.ALL, BlobInputStream.transient_(""));
  }
  
  public EsNClob(Clob clob, String _encoding)
    throws SQLException
  {
    super(clob, _encoding);

    TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
  }
  
  public EsNClob(char[] chr, String _encoding)
    throws SQLException
  {
    super(chr, _encoding);

    TraceLogger.logLineInfo(Level.ALL, KBobject.assert_(""));
  }
}
