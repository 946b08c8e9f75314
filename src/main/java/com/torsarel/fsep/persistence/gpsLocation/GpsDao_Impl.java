/*
 * Carries out each GpsDao operation against a RoomDatabase by binding Java values to SQL
 * placeholders and mapping cursor rows back into GpsLocation objects. Every write follows one
 * pattern: check the call is not inside a suspending transaction, begin a transaction, execute,
 * mark it successful, then end it in finally so an exception rolls the work back. Reads bind their
 * arguments into a pooled query, look up each column index once, and close the cursor and release
 * the query in finally. The statements built in the constructor live as long as the DAO and are
 * reused on every call.
 */
package com.torsarel.fsep.persistence.gpsLocation;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class GpsDao_Impl implements GpsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GpsLocation> __insertionAdapterOfGpsLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSessionLocations;

  /**
   * Builds the insert adapter and both reusable delete statements once, all tied to the same
   * database as the DAO.
   */
  public GpsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsLocation = new EntityInsertionAdapter<GpsLocation>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row whose GpsId already exists delete the old row and take its
        // place; the column order here fixes the placeholder indices that bind uses below.
        return "INSERT OR REPLACE INTO `gps_table` (`GpsId`,`session_id`,`latitude`,`longitude`,`est_depth`,`depth_count`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsLocation value) {
        // A null GpsId binds NULL into the integer primary key, which lets SQLite assign a new id
        // instead of replacing an existing row.
        if (value.GpsId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.GpsId);
        }
        if (value.SessionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.SessionId);
        }
        // The primitive fields cannot be null, so they bind directly; a coordinate never set is
        // stored as its 0.0 default.
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        stmt.bindDouble(5, value.getEstDepth());
        stmt.bindLong(6, value.getDepthCount());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM gps_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllSessionLocations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM gps_table WHERE session_id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id SQLite assigned or kept for the row; if the insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back.
   */
  @Override
  public long addLocation(final GpsLocation gpsLocation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGpsLocation.insertAndReturnId(gpsLocation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addListLocations(final List<GpsLocation> gpsLocations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure partway leaves none of its rows
      // stored.
      __insertionAdapterOfGpsLocation.insert(gpsLocations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is taken before the transaction and handed back in finally after the
   * transaction ends, so the next caller can reuse it even when the delete throws.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public void deleteAllSessionLocations(final Integer aSessionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSessionLocations.acquire();
    int _argIndex = 1;
    // A null session id binds NULL, and because session_id = NULL is never true in SQL, nothing is
    // deleted.
    if (aSessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, aSessionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllSessionLocations.release(_stmt);
    }
  }

  @Override
  public List<GpsLocation> getSessionLocations(final Integer aSessionId) {
    // Ascending GpsId returns a session's points in the order their ids were generated.
    final String _sql = "SELECT * FROM gps_table WHERE session_id = ? ORDER BY GpsId ASC";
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
      // Every column index is resolved once before the loop, so a missing column throws here
      // rather than partway through the rows.
      final int _cursorIndexOfGpsId = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfEstDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "est_depth");
      final int _cursorIndexOfDepthCount = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_count");
      // Presized to the row count; a session with no rows yields an empty list, never null.
      final List<GpsLocation> _result = new ArrayList<GpsLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GpsLocation _item;
        final Integer _tmpSessionId;
        // isNull is checked first so a NULL session_id becomes a null Integer instead of being
        // read as a number.
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        }
        // The object is built through its one-argument constructor, then GpsId is set as a field
        // and the other columns through setters.
        _item = new GpsLocation(_tmpSessionId);
        if (_cursor.isNull(_cursorIndexOfGpsId)) {
          _item.GpsId = null;
        } else {
          _item.GpsId = _cursor.getInt(_cursorIndexOfGpsId);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final double _tmpEstDepth;
        _tmpEstDepth = _cursor.getDouble(_cursorIndexOfEstDepth);
        _item.setEstDepth(_tmpEstDepth);
        final int _tmpDepthCount;
        _tmpDepthCount = _cursor.getInt(_cursorIndexOfDepthCount);
        _item.setDepthCount(_tmpDepthCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches only rows whose stored latitude and longitude equal the arguments exactly as doubles;
   * when nothing matches the list is empty, so callers learn whether the point exists from its
   * size.
   */
  @Override
  public List<GpsLocation> getLocationIfExists(final Integer aSessionId, final Double aLatitude,
      final Double aLongitude) {
    final String _sql = "SELECT * FROM gps_table WHERE session_id = ? AND latitude = ? AND longitude = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (aSessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, aSessionId);
    }
    // Placeholders are numbered in the order they appear in the SQL: 1 is the session, 2 the
    // latitude, 3 the longitude.
    _argIndex = 2;
    if (aLatitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindDouble(_argIndex, aLatitude);
    }
    _argIndex = 3;
    if (aLongitude == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindDouble(_argIndex, aLongitude);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGpsId = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfEstDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "est_depth");
      final int _cursorIndexOfDepthCount = CursorUtil.getColumnIndexOrThrow(_cursor, "depth_count");
      final List<GpsLocation> _result = new ArrayList<GpsLocation>(_cursor.getCount());
      // Rows are mapped exactly as in getSessionLocations, so both methods must change together if
      // GpsLocation gains a column.
      while(_cursor.moveToNext()) {
        final GpsLocation _item;
        final Integer _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        }
        _item = new GpsLocation(_tmpSessionId);
        if (_cursor.isNull(_cursorIndexOfGpsId)) {
          _item.GpsId = null;
        } else {
          _item.GpsId = _cursor.getInt(_cursorIndexOfGpsId);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final double _tmpEstDepth;
        _tmpEstDepth = _cursor.getDouble(_cursorIndexOfEstDepth);
        _item.setEstDepth(_tmpEstDepth);
        final int _tmpDepthCount;
        _tmpDepthCount = _cursor.getInt(_cursorIndexOfDepthCount);
        _item.setDepthCount(_tmpDepthCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
