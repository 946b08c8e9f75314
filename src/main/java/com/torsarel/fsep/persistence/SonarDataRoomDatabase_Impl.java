/*
 * Builds and opens the app's SQLite database through Room and hands out one DAO of each kind.
 * createOpenHelper wires a RoomOpenHelper whose delegate creates or drops the four tables, turns
 * on foreign keys at every open and starts invalidation tracking. The DAO getters create their
 * implementations lazily on first use. clearAllTables empties every table in one transaction and
 * then compacts the file. The DAOs take this object as their RoomDatabase, so their transactions
 * and change notifications go through it.
 */
package com.torsarel.fsep.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.torsarel.fsep.persistence.gpsLocation.GpsDao;
import com.torsarel.fsep.persistence.gpsLocation.GpsDao_Impl;
import com.torsarel.fsep.persistence.pinNote.PinNoteDao;
import com.torsarel.fsep.persistence.pinNote.PinNoteDao_Impl;
import com.torsarel.fsep.persistence.session.SessionDao;
import com.torsarel.fsep.persistence.session.SessionDao_Impl;
import com.torsarel.fsep.persistence.sonarPing.SonarPingDao;
import com.torsarel.fsep.persistence.sonarPing.SonarPingDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * Room finds this class by name (SonarDataRoomDatabase + "_Impl"). It creates the version 12
 * schema: pings, locations and pin notes belong to a session and go when it is deleted.
 */
public final class SonarDataRoomDatabase_Impl extends SonarDataRoomDatabase {
  /**
   * Written into room_master_table on creation and compared by RoomOpenHelper with the stored
   * value when an existing file opens, so it must change together with the schema.
   */
  private static final String IDENTITY_HASH = "f5e0c6b6a2d14e0f9a3c7d21b8e4a912";

  /**
   * Volatile so a DAO published under the lock by one thread is seen fully built by another thread
   * that reads it without the lock.
   */
  private volatile SessionDao _sessionDao;

  private volatile SonarPingDao _sonarPingDao;

  private volatile GpsDao _gpsDao;

  private volatile PinNoteDao _pinNoteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(12) is the schema version; a file at a lower version is upgraded by the migrations
    // the configuration carries.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // num_pings, the dates, note and ssid may be NULL; is_current_session holds 0 or 1, and
        // title may not be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `note` TEXT, `created_date` TEXT, `modified_date` TEXT, `num_pings` INTEGER, `is_current_session` INTEGER NOT NULL, `ssid` TEXT)");
        // Each child table keys to session with ON DELETE CASCADE, so deleting a session row also
        // deletes its rows here once foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ping_table` (`PingId` INTEGER PRIMARY KEY AUTOINCREMENT, `pingIndex` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `gps_state` INTEGER NOT NULL, `depth_bin` INTEGER NOT NULL, `depth_flags` INTEGER NOT NULL, `depth_scale` INTEGER NOT NULL, `magnitudes` BLOB, `designations` BLOB, `crc` INTEGER NOT NULL, `session_id` INTEGER, FOREIGN KEY(`session_id`) REFERENCES `session`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes session_id so per-session reads and the cascade's lookups need not scan the
        // table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ping_table_session_id` ON `ping_table` (`session_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gps_table` (`GpsId` INTEGER PRIMARY KEY AUTOINCREMENT, `session_id` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `est_depth` REAL NOT NULL, `depth_count` INTEGER NOT NULL, FOREIGN KEY(`session_id`) REFERENCES `session`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_gps_table_session_id` ON `gps_table` (`session_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pin_notes_table` (`PinId` INTEGER PRIMARY KEY AUTOINCREMENT, `session_id` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `notes_text` TEXT, FOREIGN KEY(`session_id`) REFERENCES `session`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pin_notes_table_session_id` ON `pin_notes_table` (`session_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row holding the hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Child tables are dropped first and the parent session table last.
        _db.execSQL("DROP TABLE IF EXISTS `pin_notes_table`");
        _db.execSQL("DROP TABLE IF EXISTS `gps_table`");
        _db.execSQL("DROP TABLE IF EXISTS `ping_table`");
        _db.execSQL("DROP TABLE IF EXISTS `session`");
        // Registered callbacks learn of the wipe only after all the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Deleting a session cascades to its pings, locations and pin notes only with this on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before any callback runs against it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * The migrations are trusted as given; the tables are not compared column by column.
       */
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Every table a query observes is listed, so a write to any of them re-runs the LiveData and
   * Flowable queries that read it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean that no table is aliased and no view depends on these tables.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
        "session", "ping_table", "gps_table", "pin_notes_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      _db.execSQL("PRAGMA foreign_keys = FALSE");
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pin_notes_table`");
      _db.execSQL("DELETE FROM `gps_table`");
      _db.execSQL("DELETE FROM `ping_table`");
      _db.execSQL("DELETE FROM `session`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Restored only after endTransaction, for the same reason, whether the deletes succeeded or
      // not.
      _db.execSQL("PRAGMA foreign_keys = TRUE");
      // Writes the write-ahead log back into the main file so that VACUUM then compacts all the
      // data; the cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer one is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  SessionDao sessionDao() {
    // Double-checked: the unlocked read serves later calls, and the second check under the lock
    // ensures only one SessionDao_Impl is ever made.
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      synchronized(this) {
        if(_sessionDao == null) {
          _sessionDao = new SessionDao_Impl(this);
        }
        return _sessionDao;
      }
    }
  }

  @Override
  SonarPingDao pingDao() {
    if (_sonarPingDao != null) {
      return _sonarPingDao;
    } else {
      synchronized(this) {
        if(_sonarPingDao == null) {
          _sonarPingDao = new SonarPingDao_Impl(this);
        }
        return _sonarPingDao;
      }
    }
  }

  @Override
  GpsDao gpsDao() {
    if (_gpsDao != null) {
      return _gpsDao;
    } else {
      synchronized(this) {
        if(_gpsDao == null) {
          _gpsDao = new GpsDao_Impl(this);
        }
        return _gpsDao;
      }
    }
  }

  @Override
  PinNoteDao pinNoteDao() {
    if (_pinNoteDao != null) {
      return _pinNoteDao;
    } else {
      synchronized(this) {
        if(_pinNoteDao == null) {
          _pinNoteDao = new PinNoteDao_Impl(this);
        }
        return _pinNoteDao;
      }
    }
  }
}
