/*
 * Implements the session DAO against Room's helper classes. Writes go through shared statements
 * compiled once and reused, each bound and run inside its own transaction by executeUpdate;
 * inserts go through an insertion adapter. Blocking reads build a pooled RoomSQLiteQuery, run it
 * at once and release it. The LiveData and Maybe reads keep their query bound and run it again on
 * every emission. Rows become Session objects in readSessions, and single-column reads go through
 * column.
 */
package com.torsarel.fsep.persistence.session;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every call but the LiveData and Maybe ones blocks the calling thread; each write runs in its own
 * transaction, so the observers of the session table are told once it commits.
 * getSessionNames is SessionDao's own default method.
 */
public final class SessionDao_Impl implements SessionDao {
  /**
   * The database that every statement and transaction here runs against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Session> __insertionAdapterOfSession;

  /**
   * Each shared statement is compiled once and reused; acquire and release bracket every use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSession;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionModifiedDate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionNote;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionTitle;

  private final SharedSQLiteStatement __preparedStmtOfSetCurrentSession;

  private final SharedSQLiteStatement __preparedStmtOfClearCurrentSession;

  public SessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 8 follow the column list in the INSERT, so bind must change together with
    // it. An id of 0 binds NULL, so SQLite assigns the next id.
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: an existing session_id makes the insert throw, and the surrounding transaction
        // then rolls back.
        return "INSERT OR ABORT INTO `session` (`session_id`,`title`,`note`,`created_date`,`modified_date`,`num_pings`,`is_current_session`,`ssid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        stmt.bindLong(1, value.id);
        bindString(stmt, 2, value.getTitle());
        bindString(stmt, 3, value.getNote());
        bindString(stmt, 4, value.getCreatedDate());
        bindString(stmt, 5, value.getModifiedDate());
        // num_pings may be NULL in the table, so a null count is stored as NULL rather than 0.
        if (value.getNumPings() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getNumPings());
        }
        // The boolean goes in as 1 or 0; readSessions reads any non-zero value as true.
        stmt.bindLong(7, value.getCurrent() ? 1 : 0);
        bindString(stmt, 8, value.getSsid());
      }
    };
    this.__preparedStmtOfDeleteAll = sharedStatement("DELETE FROM session");
    this.__preparedStmtOfDeleteSession = sharedStatement("DELETE FROM session WHERE session_id = ?");
    this.__preparedStmtOfUpdateSessionModifiedDate = sharedStatement("UPDATE session SET modified_date = ? WHERE session_id = ?");
    this.__preparedStmtOfUpdateSessionNote = sharedStatement("UPDATE session SET note = ? WHERE session_id = ?");
    this.__preparedStmtOfUpdateSessionTitle = sharedStatement("UPDATE session SET title = ? WHERE session_id = ?");
    // Touches only the given row; other rows keep their flag.
    this.__preparedStmtOfSetCurrentSession = sharedStatement("UPDATE session SET is_current_session = 1 WHERE session_id = ?");
    // No WHERE clause, so every row loses the flag.
    this.__preparedStmtOfClearCurrentSession = sharedStatement("UPDATE session SET is_current_session = 0");
  }

  private SharedSQLiteStatement sharedStatement(final String _query) {
    // SharedSQLiteStatement hands out one compiled statement and makes a fresh one when another
    // caller already holds it.
    return new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return _query;
      }
    };
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    // The statement's bindString does not take null, so a null value goes through bindNull.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds the arguments in placeholder order. A null id binds NULL, and session_id = NULL is never
   * true, so such a call matches no row.
   */
  private static void bindArgs(SupportSQLiteProgram program, Object... _args) {
    // SQLite placeholders count from 1, so the argument at array index 0 binds placeholder 1.
    for (int _argIndex = 1; _argIndex <= _args.length; _argIndex++) {
      final Object _arg = _args[_argIndex - 1];
      if (_arg == null) {
        program.bindNull(_argIndex);
      } else if (_arg instanceof Integer) {
        program.bindLong(_argIndex, (Integer) _arg);
      } else {
        // Anything else is cast to String, so callers pass only an Integer, a String or null.
        program.bindString(_argIndex, (String) _arg);
      }
    }
  }

  /**
   * Runs the shared statement in its own transaction; it is released in finally, so the next call
   * can acquire it even if this one throws.
   */
  private void executeUpdate(SharedSQLiteStatement shared, Object... _args) {
    // Room's guard against blocking calls made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    bindArgs(_stmt, _args);
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so a call that matches no row passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public long insert(final Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid, which is the session_id because that column is the INTEGER PRIMARY
      // KEY.
      long _result = __insertionAdapterOfSession.insertAndReturnId(session);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    executeUpdate(__preparedStmtOfDeleteAll);
  }

  @Override
  public void deleteSession(final Integer aSessionId) {
    // With foreign_keys on, which is set at every open, this also deletes the session's pings,
    // locations and pin notes.
    executeUpdate(__preparedStmtOfDeleteSession, aSessionId);
  }

  @Override
  public void updateSessionModifiedDate(final Integer aSessionId, final String aModifiedDate) {
    // Arguments go in placeholder order, date first and then id, not in the method's parameter
    // order.
    executeUpdate(__preparedStmtOfUpdateSessionModifiedDate, aModifiedDate, aSessionId);
  }

  @Override
  public void updateSessionNote(final Integer aSessionId, final String aNote) {
    executeUpdate(__preparedStmtOfUpdateSessionNote, aNote, aSessionId);
  }

  @Override
  public void updateSessionTitle(final Integer aSessionId, final String aTitle) {
    executeUpdate(__preparedStmtOfUpdateSessionTitle, aTitle, aSessionId);
  }

  @Override
  public void setCurrentSession(final Integer aSessionId) {
    executeUpdate(__preparedStmtOfSetCurrentSession, aSessionId);
  }

  @Override
  public void clearCurrentSession() {
    executeUpdate(__preparedStmtOfClearCurrentSession);
  }

  /**
   * Columns are looked up by name because SELECT * does not fix their order; a missing column
   * throws.
   */
  private static List<Session> readSessions(Cursor _cursor) {
    // Indexes are resolved once, before the loop, and reused for every row.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
    final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
    final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
    final int _cursorIndexOfNumPings = CursorUtil.getColumnIndexOrThrow(_cursor, "num_pings");
    final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current_session");
    final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
    // getCount sizes the list; moveToNext from the starting position visits every row once.
    final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Session _item = new Session(_cursor.getString(_cursorIndexOfTitle));
      _item.id = _cursor.getInt(_cursorIndexOfId);
      _item.setNote(_cursor.getString(_cursorIndexOfNote));
      _item.setCreatedDate(_cursor.getString(_cursorIndexOfCreatedDate));
      _item.setModifiedDate(_cursor.getString(_cursorIndexOfModifiedDate));
      // isNull is checked first because getInt would turn NULL into 0.
      _item.setNumPings(_cursor.isNull(_cursorIndexOfNumPings) ? null : _cursor.getInt(_cursorIndexOfNumPings));
      _item.setCurrent(_cursor.getInt(_cursorIndexOfCurrent) != 0);
      _item.setSsid(_cursor.getString(_cursorIndexOfSsid));
      _result.add(_item);
    }
    return _result;
  }

  private static RoomSQLiteQuery query(String _sql, Object... _args) {
    // Takes a pooled query sized for the argument count and binds the arguments in order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    bindArgs(_statement, _args);
    return _statement;
  }

  /**
   * Runs the query now, on the caller's thread, and releases it.
   */
  private List<Session> sessions(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false and null: the cursor is not copied into memory, and no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readSessions(_cursor);
    } finally {
      // The cursor is closed before the query goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The first column of each row as a string, or as an Integer when asked; the statement is kept
   * bound when it serves a LiveData or a Maybe that may run it again.
   */
  private <T> List<T> column(RoomSQLiteQuery _statement, boolean asInteger, boolean release) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        @SuppressWarnings("unchecked")
        final T _item = (T) (_cursor.isNull(0) ? null : asInteger ? (Object) _cursor.getInt(0) : _cursor.getString(0));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Queries that will run again stay bound; only one-shot reads are released here.
      if (release) {
        _statement.release();
      }
    }
  }

  /**
   * The LiveData re-runs the query on Room's executor after each change to the session table,
   * while it has observers.
   */
  private <T> LiveData<T> liveData(final RoomSQLiteQuery _statement, final boolean firstOnly) {
    // false: the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"session"}, false, new Callable<T>() {
      @Override
      @SuppressWarnings("unchecked")
      public T call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Session> _list = readSessions(_cursor);
          // firstOnly gives the first row, or null when there is none, and otherwise the whole
          // list. For example, two flagged rows make getCurrentSession yield the first one the
          // query returns.
          return (T) (firstOnly ? (_list.isEmpty() ? null : _list.get(0)) : _list);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when this callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Session>> getAllSessions() {
    // session_id grows with each insert, so descending id order puts the newest session first.
    return liveData(query("SELECT * FROM session ORDER BY session_id DESC"), false);
  }

  @Override
  public LiveData<Session> getCurrentSession() {
    return liveData(query("SELECT * FROM session WHERE is_current_session = 1"), true);
  }

  @Override
  public Session getSession(final Integer aSessionId) {
    final List<Session> _result = sessions(query("SELECT * FROM session WHERE session_id = ?", aSessionId));
    // A missing id gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public String getSessionDate(final Integer aSessionId) {
    __db.assertNotSuspendingTransaction();
    final List<String> _result = column(query("SELECT modified_date FROM session WHERE session_id = ?", aSessionId), false, true);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Integer getSessionIdByDateAndSsid(final String aModifiedDate, final String aSsid) {
    __db.assertNotSuspendingTransaction();
    // ssid binds first and the date second, the reverse of the parameters, to match the
    // placeholders. Both must match exactly, and a null ssid binds NULL and so matches nothing.
    final List<Integer> _result = column(query("Select session_id From session Where ssid = ? AND modified_date = ?", aSsid, aModifiedDate), true, true);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Integer getCurrentSessionId() {
    __db.assertNotSuspendingTransaction();
    // When several rows are flagged, the first one the query yields is returned; no flagged row
    // gives null.
    final List<Integer> _result = column(query("SELECT session_id FROM session WHERE is_current_session = 1"), true, true);
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Completes empty when no session is current.
   */
  @Override
  public Maybe<String> getCurrentSessionTitle() {
    // Bound once here; each subscription reruns the same statement, which is why it is not
    // released after a run.
    final RoomSQLiteQuery _statement = query("SELECT title FROM session WHERE is_current_session = 1 Limit 1");
    return Maybe.fromCallable(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final List<String> _result = column(_statement, false, false);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the list, empty when no title matches.
   */
  @Override
  public Maybe<List<String>> getSessionTitlesWhereTitleContains(final String pattern) {
    // The pattern goes to LIKE as given, so the caller supplies the wildcards. For example,
    // "%bay%" matches "North Bay", because SQLite's LIKE ignores ASCII case. Empty titles are left
    // out.
    final RoomSQLiteQuery _statement = query("Select title from session where title != '' and title Like ?", pattern);
    return Maybe.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        return column(_statement, false, false);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
