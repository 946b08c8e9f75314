/*
 * Implements the ping DAO on a RoomDatabase. Writes run inside a transaction, through either an
 * insertion adapter or a shared delete statement. Reads bind the session or ping id into a pooled
 * RoomSQLiteQuery, run it and map each cursor row to a SonarPing. The list and count reads run
 * once and release their statement right away. The Flowable and the paging factory keep their
 * bound statement and re-run it whenever Room reports that a watched table changed. Every mapper
 * looks up column positions by name before reading rows, builds the ping from its session id and
 * fills in the rest through setters.
 */
package com.torsarel.fsep.persistence.sonarPing;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Its only fields are the database and two statements built once in the constructor; each read
 * method acquires its own RoomSQLiteQuery per call.
 */
public final class SonarPingDao_Impl implements SonarPingDao {
  /**
   * Every statement, transaction and cursor here goes through this database, and the Flowable and
   * paging source also watch it for table changes.
   */
  private final RoomDatabase __db;

  /**
   * Builds the INSERT OR ABORT statement and binds one ping into it per insert; insert() is its
   * only user.
   */
  private final EntityInsertionAdapter<SonarPing> __insertionAdapterOfSonarPing;

  /**
   * Single DELETE statement reused across calls; each acquire() must be followed by release(),
   * which deleteAll() does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SonarPingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSonarPing = new EntityInsertionAdapter<SonarPing>(__db) {
      @Override
      public String createQuery() {
        // The order of this column list sets the placeholder numbers used by bind below:
        // session_id is 1, PingId 2 and so on up to crc at 12, so reordering either side puts
        // values into the wrong columns.
        return "INSERT OR ABORT INTO `ping_table` (`session_id`,`PingId`,`pingIndex`,`latitude`,`longitude`,`gps_state`,`depth_bin`,`depth_flags`,`depth_scale`,`magnitudes`,`designations`,`crc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SonarPing value) {
        // Only the session id, the ping id and the two byte arrays are objects that can be null,
        // and each is bound as SQL NULL when absent; the primitive fields are bound directly.
        if (value.getSessionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSessionId());
        }
        if (value.getPingId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getPingId());
        }
        stmt.bindLong(3, value.getPingIndex());
        stmt.bindDouble(4, value.getLatitude());
        stmt.bindDouble(5, value.getLongitude());
        stmt.bindLong(6, value.getGpsState());
        stmt.bindLong(7, value.getDepthBin());
        stmt.bindLong(8, value.getDepthFlags());
        stmt.bindLong(9, value.getDepthScale());
        if (value.getMagnitudes() == null) {
          stmt.bindNull(10);
        } else {
          // Magnitude and designation arrays are stored as BLOBs, and the mappers read them back
          // with getBlob.
          stmt.bindBlob(10, value.getMagnitudes());
        }
        if (value.getDesignations() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindBlob(11, value.getDesignations());
        }
        stmt.bindLong(12, value.getCrc());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ping_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SonarPing ping) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction in the finally block rolls the write back before the exception
    // propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSonarPing.insert(ping);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // the finally block returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SonarPing> getAllPingsBySession(final Integer aSessionId) {
    final String _sql = "SELECT * from ping_table WHERE session_id = ? ORDER BY PingId DESC";
    // Borrows a pooled query with one argument slot; release() in the finally block returns it to
    // the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null session id binds SQL NULL, and session_id = NULL is never true, so the result is an
    // empty list rather than the pings that have no session.
    if (aSessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, aSessionId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread; the finally block closes the cursor on every path,
    // including when mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once per query instead of once per row; a missing
      // column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfPingId = CursorUtil.getColumnIndexOrThrow(_cursor, "PingId");
      final int _cursorIndexOfPingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pingIndex");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfGpsState = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_state");
      final int _cursorIndexOfDepthBin = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_bin");
      final int _cursorIndexOfDepthFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_flags");
      final int _cursorIndexOfDepthScale = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_scale");
      final int _cursorIndexOfMagnitudes = CursorUtil.getColumnIndexOrThrow(_cursor, "magnitudes");
      final int _cursorIndexOfDesignations = CursorUtil.getColumnIndexOrThrow(_cursor, "designations");
      final int _cursorIndexOfCrc = CursorUtil.getColumnIndexOrThrow(_cursor, "crc");
      // The list is presized to the cursor's row count; with zero rows the loop never runs and an
      // empty list is returned.
      final List<SonarPing> _result = new ArrayList<SonarPing>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SonarPing _item;
        final Integer _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        }
        // The ping is constructed from its session id, then every other column is copied in
        // through its setter.
        _item = new SonarPing(_tmpSessionId);
        final Integer _tmpPingId;
        if (_cursor.isNull(_cursorIndexOfPingId)) {
          _tmpPingId = null;
        } else {
          _tmpPingId = _cursor.getInt(_cursorIndexOfPingId);
        }
        _item.setPingId(_tmpPingId);
        final int _tmpPingIndex;
        _tmpPingIndex = _cursor.getInt(_cursorIndexOfPingIndex);
        _item.setPingIndex(_tmpPingIndex);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpGpsState;
        _tmpGpsState = _cursor.getInt(_cursorIndexOfGpsState);
        _item.setGpsState(_tmpGpsState);
        final int _tmpDepthBin;
        _tmpDepthBin = _cursor.getInt(_cursorIndexOfDepthBin);
        _item.setDepthBin(_tmpDepthBin);
        final int _tmpDepthFlags;
        _tmpDepthFlags = _cursor.getInt(_cursorIndexOfDepthFlags);
        _item.setDepthFlags(_tmpDepthFlags);
        final int _tmpDepthScale;
        _tmpDepthScale = _cursor.getInt(_cursorIndexOfDepthScale);
        _item.setDepthScale(_tmpDepthScale);
        final byte[] _tmpMagnitudes;
        _tmpMagnitudes = _cursor.getBlob(_cursorIndexOfMagnitudes);
        _item.setMagnitudes(_tmpMagnitudes);
        final byte[] _tmpDesignations;
        _tmpDesignations = _cursor.getBlob(_cursorIndexOfDesignations);
        _item.setDesignations(_tmpDesignations);
        final int _tmpCrc;
        _tmpCrc = _cursor.getInt(_cursorIndexOfCrc);
        _item.setCrc(_tmpCrc);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSessionPingCount(final Integer aSessionId) {
    final String _sql = "SELECT count(*) FROM ping_table WHERE session_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (aSessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, aSessionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) without grouping returns exactly one row, so the else branch only guards against
      // an empty cursor; a null session id matches nothing and yields 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<SonarPing>> getCurrentSessionRecentPings(final int lastPingId) {
    // Columns are listed with aliases rather than SELECT *, so the join returns only ping columns
    // and each name looked up below resolves to one column, even if session has a column
    // with the same name.
    final String _sql = "SELECT ping_table.PingId AS PingId, ping_table.crc AS crc, ping_table.depth_bin AS depth_bin, ping_table.depth_flags AS depth_flags, ping_table.depth_scale AS depth_scale, ping_table.designations AS designations, ping_table.gps_state AS gps_state,ping_table.latitude AS latitude, ping_table.longitude AS longitude, ping_table.magnitudes AS magnitudes, ping_table.session_id AS session_id, ping_table.pingIndex AS pingIndex FROM ping_table INNER JOIN session ON session.session_id = ping_table.session_id WHERE session.is_current_session > 0 and ping_table.PingId > ?  ORDER BY ping_table.PingId DESC LIMIT 200";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // lastPingId is bound once here and stays fixed for the life of this Flowable, so a new lower
    // bound needs a new call.
    _statement.bindLong(_argIndex, lastPingId);
    // Emits the query result on subscribe and again whenever Room invalidates ping_table or
    // session, so a change to a session's current flag also triggers a re-query; false means the
    // callable does not run inside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"ping_table",
        "session"}, new Callable<List<SonarPing>>() {
      @Override
      public List<SonarPing> call() throws Exception {
        // Each emission runs the same bound statement and closes only the cursor it opened.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPingId = CursorUtil.getColumnIndexOrThrow(_cursor, "PingId");
          final int _cursorIndexOfCrc = CursorUtil.getColumnIndexOrThrow(_cursor, "crc");
          final int _cursorIndexOfDepthBin = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_bin");
          final int _cursorIndexOfDepthFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_flags");
          final int _cursorIndexOfDepthScale = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_scale");
          final int _cursorIndexOfDesignations = CursorUtil.getColumnIndexOrThrow(_cursor, "designations");
          final int _cursorIndexOfGpsState = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_state");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfMagnitudes = CursorUtil.getColumnIndexOrThrow(_cursor, "magnitudes");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfPingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "pingIndex");
          // The LIMIT keeps each emitted list to at most 200 pings.
          final List<SonarPing> _result = new ArrayList<SonarPing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SonarPing _item;
            final Integer _tmpSessionId;
            if (_cursor.isNull(_cursorIndexOfSessionId)) {
              _tmpSessionId = null;
            } else {
              _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
            }
            // The fields are copied in the alias order of the SELECT rather than table order,
            // which gives the same ping because each value goes to its matching setter.
            _item = new SonarPing(_tmpSessionId);
            final Integer _tmpPingId;
            if (_cursor.isNull(_cursorIndexOfPingId)) {
              _tmpPingId = null;
            } else {
              _tmpPingId = _cursor.getInt(_cursorIndexOfPingId);
            }
            _item.setPingId(_tmpPingId);
            final int _tmpCrc;
            _tmpCrc = _cursor.getInt(_cursorIndexOfCrc);
            _item.setCrc(_tmpCrc);
            final int _tmpDepthBin;
            _tmpDepthBin = _cursor.getInt(_cursorIndexOfDepthBin);
            _item.setDepthBin(_tmpDepthBin);
            final int _tmpDepthFlags;
            _tmpDepthFlags = _cursor.getInt(_cursorIndexOfDepthFlags);
            _item.setDepthFlags(_tmpDepthFlags);
            final int _tmpDepthScale;
            _tmpDepthScale = _cursor.getInt(_cursorIndexOfDepthScale);
            _item.setDepthScale(_tmpDepthScale);
            final byte[] _tmpDesignations;
            _tmpDesignations = _cursor.getBlob(_cursorIndexOfDesignations);
            _item.setDesignations(_tmpDesignations);
            final int _tmpGpsState;
            _tmpGpsState = _cursor.getInt(_cursorIndexOfGpsState);
            _item.setGpsState(_tmpGpsState);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final byte[] _tmpMagnitudes;
            _tmpMagnitudes = _cursor.getBlob(_cursorIndexOfMagnitudes);
            _item.setMagnitudes(_tmpMagnitudes);
            final int _tmpPingIndex;
            _tmpPingIndex = _cursor.getInt(_cursorIndexOfPingIndex);
            _item.setPingIndex(_tmpPingIndex);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is released only when this callable is finalized, not after each run.
      // The Flowable re-runs the query whenever ping_table or session changes, so the
      // statement must stay bound for every later emission.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public DataSource.Factory<Integer, SonarPing> getDSPingsBySession(final int aSessionId) {
    // Same SQL as getAllPingsBySession, but only the statement is prepared here; rows are fetched
    // later, a page at a time, by the data sources this factory creates.
    final String _sql = "SELECT * from ping_table WHERE session_id = ? ORDER BY PingId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int parameter cannot be null, so unlike the list query no NULL branch is needed.
    _statement.bindLong(_argIndex, aSessionId);
    // Every data source the factory creates shares this one bound statement, so the session id is
    // fixed for the factory's life.
    return new DataSource.Factory<Integer, SonarPing>() {
      @Override
      public LimitOffsetDataSource<SonarPing> create() {
        // LimitOffsetDataSource adds LIMIT and OFFSET to the statement to load each page, and
        // invalidates itself when ping_table changes, after which the paging library asks create()
        // for a fresh source.
        return new LimitOffsetDataSource<SonarPing>(__db, _statement, false, "ping_table") {
          @Override
          protected List<SonarPing> convertRows(Cursor cursor) {
            // Called once for each loaded page with a cursor over only that page's rows, so the
            // column positions are looked up again for every page.
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            final int _cursorIndexOfPingId = CursorUtil.getColumnIndexOrThrow(cursor, "PingId");
            final int _cursorIndexOfPingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pingIndex");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            final int _cursorIndexOfGpsState = CursorUtil.getColumnIndexOrThrow(cursor, "gps_state");
            final int _cursorIndexOfDepthBin = CursorUtil.getColumnIndexOrThrow(cursor, "depth_bin");
            final int _cursorIndexOfDepthFlags = CursorUtil.getColumnIndexOrThrow(cursor, "depth_flags");
            final int _cursorIndexOfDepthScale = CursorUtil.getColumnIndexOrThrow(cursor, "depth_scale");
            final int _cursorIndexOfMagnitudes = CursorUtil.getColumnIndexOrThrow(cursor, "magnitudes");
            final int _cursorIndexOfDesignations = CursorUtil.getColumnIndexOrThrow(cursor, "designations");
            final int _cursorIndexOfCrc = CursorUtil.getColumnIndexOrThrow(cursor, "crc");
            final List<SonarPing> _result = new ArrayList<SonarPing>(cursor.getCount());
            while(cursor.moveToNext()) {
              final SonarPing _item;
              final Integer _tmpSessionId;
              if (cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpSessionId = null;
              } else {
                _tmpSessionId = cursor.getInt(_cursorIndexOfSessionId);
              }
              // Mapping matches getAllPingsBySession: the session id goes to the constructor and
              // every other column goes through its setter.
              _item = new SonarPing(_tmpSessionId);
              final Integer _tmpPingId;
              if (cursor.isNull(_cursorIndexOfPingId)) {
                _tmpPingId = null;
              } else {
                _tmpPingId = cursor.getInt(_cursorIndexOfPingId);
              }
              _item.setPingId(_tmpPingId);
              final int _tmpPingIndex;
              _tmpPingIndex = cursor.getInt(_cursorIndexOfPingIndex);
              _item.setPingIndex(_tmpPingIndex);
              final double _tmpLatitude;
              _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
              _item.setLatitude(_tmpLatitude);
              final double _tmpLongitude;
              _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
              _item.setLongitude(_tmpLongitude);
              final int _tmpGpsState;
              _tmpGpsState = cursor.getInt(_cursorIndexOfGpsState);
              _item.setGpsState(_tmpGpsState);
              final int _tmpDepthBin;
              _tmpDepthBin = cursor.getInt(_cursorIndexOfDepthBin);
              _item.setDepthBin(_tmpDepthBin);
              final int _tmpDepthFlags;
              _tmpDepthFlags = cursor.getInt(_cursorIndexOfDepthFlags);
              _item.setDepthFlags(_tmpDepthFlags);
              final int _tmpDepthScale;
              _tmpDepthScale = cursor.getInt(_cursorIndexOfDepthScale);
              _item.setDepthScale(_tmpDepthScale);
              final byte[] _tmpMagnitudes;
              _tmpMagnitudes = cursor.getBlob(_cursorIndexOfMagnitudes);
              _item.setMagnitudes(_tmpMagnitudes);
              final byte[] _tmpDesignations;
              _tmpDesignations = cursor.getBlob(_cursorIndexOfDesignations);
              _item.setDesignations(_tmpDesignations);
              final int _tmpCrc;
              _tmpCrc = cursor.getInt(_cursorIndexOfCrc);
              _item.setCrc(_tmpCrc);
              _result.add(_item);
            }
            // Returns one page of rows in the query's descending PingId order; an empty page
            // yields an empty list.
            return _result;
          }
        };
      }
    };
  }
}
