/*
 * Carries out each PinNoteDao operation on a RoomDatabase, converting between PinNote objects and
 * pin_notes_table rows. Writes run inside a transaction that commits only if the statement
 * completes, and the three shared update and delete statements are reused across calls and handed
 * back in finally. Reads bind into a pooled query, map rows through column indices fetched once,
 * and close the cursor and release the query in finally.
 */
package com.torsarel.fsep.persistence.pinNote;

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

public final class PinNoteDao_Impl implements PinNoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PinNote> __insertionAdapterOfPinNote;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePinNoteText;

  private final SharedSQLiteStatement __preparedStmtOfDeletePin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Creates the insert adapter and the three reusable statements once; they last as long as this
   * DAO and share its database.
   */
  public PinNoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPinNote = new EntityInsertionAdapter<PinNote>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes an existing PinId fail the statement with a constraint error
        // instead of overwriting the row, while a null PinId lets SQLite choose a new one.
        return "INSERT OR ABORT INTO `pin_notes_table` (`PinId`,`session_id`,`latitude`,`longitude`,`notes_text`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PinNote value) {
        if (value.PinId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.PinId);
        }
        if (value.SessionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.SessionId);
        }
        stmt.bindDouble(3, value.getLatitude());
        stmt.bindDouble(4, value.getLongitude());
        // Notes text is the only nullable string column, so a null text is stored as NULL.
        if (value.getNotesText() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNotesText());
        }
      }
    };
    this.__preparedStmtOfUpdatePinNoteText = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pin_notes_table SET notes_text = ? WHERE PinId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pin_notes_table WHERE PinId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pin_notes_table";
        return _query;
      }
    };
  }

  /**
   * Returns the new row id; on a conflict the insert throws before setTransactionSuccessful, so
   * endTransaction rolls back and no id is returned.
   */
  @Override
  public long insert(final PinNote aPinNote) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPinNote.insertAndReturnId(aPinNote);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePinNoteText(final Integer aPinId, final String aNotesText) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePinNoteText.acquire();
    // Placeholders follow the SQL, not the parameter list: index 1 is the notes text and index 2
    // the PinId, so swapping these binds would put the id in the text column.
    int _argIndex = 1;
    if (aNotesText == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, aNotesText);
    }
    _argIndex = 2;
    if (aPinId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, aPinId);
    }
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePinNoteText.release(_stmt);
    }
  }

  @Override
  public void deletePin(final Integer aPinId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePin.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and PinId = NULL matches no row, so nothing is deleted.
    if (aPinId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, aPinId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePin.release(_stmt);
    }
  }

  /**
   * Clears the pins of every session in one statement.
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
  public PinNote getPinNote(final Integer aPinId) {
    // LIMIT 1 together with moveToFirst reads at most one row; when no pin has the id the method
    // returns null instead of throwing.
    final String _sql = "SELECT * from pin_notes_table WHERE PinId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (aPinId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, aPinId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPinId = CursorUtil.getColumnIndexOrThrow(_cursor, "PinId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNotesText = CursorUtil.getColumnIndexOrThrow(_cursor, "notes_text");
      final PinNote _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // Session and coordinates are read first because PinNote takes them only through its
        // constructor.
        _result = new PinNote(_tmpSessionId,_tmpLatitude,_tmpLongitude);
        if (_cursor.isNull(_cursorIndexOfPinId)) {
          _result.PinId = null;
        } else {
          _result.PinId = _cursor.getInt(_cursorIndexOfPinId);
        }
        final String _tmpNotesText;
        // getString returns null for a NULL column, so a text stored as NULL comes back as null.
        _tmpNotesText = _cursor.getString(_cursorIndexOfNotesText);
        _result.setNotesText(_tmpNotesText);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PinNote> getSessionPinNotes(final Integer aSessionId) {
    // With no ORDER BY, pins come back in whatever order SQLite yields them; an unknown or null
    // session gives an empty list.
    final String _sql = "SELECT * FROM pin_notes_table WHERE session_id = ?";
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
      final int _cursorIndexOfPinId = CursorUtil.getColumnIndexOrThrow(_cursor, "PinId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNotesText = CursorUtil.getColumnIndexOrThrow(_cursor, "notes_text");
      final List<PinNote> _result = new ArrayList<PinNote>(_cursor.getCount());
      // Each row is mapped the same way as in getPinNote, so both must change together if PinNote
      // gains a column.
      while(_cursor.moveToNext()) {
        final PinNote _item;
        final Integer _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item = new PinNote(_tmpSessionId,_tmpLatitude,_tmpLongitude);
        if (_cursor.isNull(_cursorIndexOfPinId)) {
          _item.PinId = null;
        } else {
          _item.PinId = _cursor.getInt(_cursorIndexOfPinId);
        }
        final String _tmpNotesText;
        _tmpNotesText = _cursor.getString(_cursorIndexOfNotesText);
        _item.setNotesText(_tmpNotesText);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
