package com.torsarel.fsep.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.torsarel.fsep.persistence.gpsLocation.GpsDao;
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;
import com.torsarel.fsep.persistence.pinNote.PinNote;
import com.torsarel.fsep.persistence.pinNote.PinNoteDao;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.persistence.session.SessionDao;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.persistence.sonarPing.SonarPingDao;

/**
 * Manages a Room database for Sonar session and ping data
 */
@Database(entities = {Session.class, SonarPing.class, GpsLocation.class, PinNote.class}, version = 12)
abstract class SonarDataRoomDatabase extends RoomDatabase {

    // Tables DAO access
    abstract SessionDao sessionDao();

    abstract SonarPingDao pingDao();

    abstract GpsDao gpsDao();

    abstract PinNoteDao pinNoteDao();

    // Volatile so the double-checked locking below publishes a fully built instance to other
    // threads.
    private static volatile SonarDataRoomDatabase INSTANCE;

    static SonarDataRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (SonarDataRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity.
                    // Migrations run 10→11→12 in sequence. From any other older version, or where
                    // no path exists, the tables are dropped and recreated and their data is lost.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            SonarDataRoomDatabase.class, "sonar_data_database")
                            .addMigrations(MIGRATION_10_11, MIGRATION_11_12)
                            .fallbackToDestructiveMigration()
                            .addCallback(sRoomDatabaseCallback)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Index names must match the ones Room expects for version 11, or schema validation
            // fails when the database opens.
            database.execSQL("CREATE INDEX index_ping_table_session_id ON ping_table(session_id)");
            database.execSQL("CREATE INDEX index_gps_table_session_id ON gps_table(session_id)");
            // DEFAULT 0 lets the existing rows satisfy NOT NULL.
            database.execSQL("ALTER TABLE ping_table ADD COLUMN depth_flags INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     *  Change of data type from Byte to Signed Byte not supported in ROOM SQL so require special migration
     */
    static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            /* Explanation of this algorithm.
            The mags and desigs columns in the ping_table are store as byte[]
            The SQLite DB does not directly support this type, instead needing a conversion to a string.
            Previously each byte was added to a string as a hex value e.g. FF 00 01
                This is then the value stored in the DB BLOB column

            The format from Java (BT radio) is e.g. MSB 0x0A, LSB 0x00, converted by Java to a signed byte array of bytes -> 10, 0

            After 'fix' and migration data will be e. MSB 0x00, LSB0x0A -> 0, 10 which is stored as 00 0A in DB
            Therefore we must parse 2 byte positions before adding to the table.
             */

            // Create the new ping table
            database.execSQL("CREATE TABLE IF NOT EXISTS `ping_table_new` (`PingId` INTEGER PRIMARY KEY AUTOINCREMENT, `pingIndex` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `gps_state` INTEGER NOT NULL, `depth_bin` INTEGER NOT NULL, `depth_flags` INTEGER NOT NULL, `depth_scale` INTEGER NOT NULL, `magnitudes` BLOB, `designations` BLOB, `crc` INTEGER NOT NULL, `session_id` INTEGER, FOREIGN KEY(`session_id`) REFERENCES `session`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            // The new table's schema must match the Room entities for version 12, or validation
            // fails when the database opens.
            // Index names are unique in the database: the old table's goes, so the new table's can
            // carry the name Room expects.
            database.execSQL("DROP INDEX IF EXISTS `index_ping_table_session_id`");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_ping_table_session_id` ON `ping_table_new` (`session_id`)");
            // Copy all records except the columns to migrate (they're left empty)
            database.execSQL("INSERT INTO `ping_table_new` (PingId, pingIndex, latitude, longitude, gps_state, depth_bin, depth_flags, depth_scale, crc, session_id) SELECT PingId, pingIndex, latitude, longitude, gps_state, depth_bin, depth_flags, depth_scale, crc, session_id FROM ping_table");

            // Now the magnitudes and designators migration...
            String tblName = "ping_table";
            // Reads every row of the old ping_table. The magnitudes and designations columns in
            // the new table are still NULL at this point.
            SupportSQLiteQuery query = SupportSQLiteQueryBuilder.builder(tblName).columns(new String[]{"PingId", "magnitudes", "designations"}).create();
            String queryString = query.getSql();
            Cursor cursor = database.query(queryString);

            // Now iterating the selected fields
            while (cursor.moveToNext()) {
                // PingId was copied unchanged above, so it addresses the same record in
                // ping_table_new.
                int pingId = cursor.getInt(cursor.getColumnIndex("PingId"));                 // Ref the record to be changed in the new table
                String magsStr = cursor.getString(cursor.getColumnIndex("magnitudes"));
                String desStr = cursor.getString(cursor.getColumnIndex("designations"));
                byte[] magsBytes = bytesFromHexString(magsStr);
                byte[] desBytes;

                // Swap the MSB and LSB of each byte pair
                for (int i = 0; i < magsBytes.length; i += 2) {
                    byte temp = magsBytes[i];
                    magsBytes[i] = magsBytes[i + 1];
                    magsBytes[i + 1] = temp;
                }

                // Update the designations from string to byte
                desBytes = bytesFromHexString(desStr);
                ContentValues newValues = new ContentValues();
                newValues.put("magnitudes", magsBytes);
                newValues.put("designations", desBytes);
                // Updates the row copied earlier; no new row is inserted.
                database.update("ping_table_new",
                        SQLiteDatabase.CONFLICT_IGNORE, newValues,
                        "PingId=" + pingId, null);
            }
            cursor.close();
            // End of old_table updates

            // Rename the old table and replace it with the new one
            database.execSQL("ALTER TABLE `ping_table` RENAME TO `ping_table_old`");
            database.execSQL("ALTER TABLE `ping_table_new` RENAME TO `ping_table`");

            // Add new pin_notes table
            database.execSQL("CREATE TABLE IF NOT EXISTS `pin_notes_table` (`PinId` INTEGER PRIMARY KEY AUTOINCREMENT, `session_id` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `notes_text` TEXT, FOREIGN KEY(`session_id`) REFERENCES `session`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_pin_notes_table_session_id` ON `pin_notes_table` (`session_id`)");
        }
    };

    // Covert e.g. "1A0A00" -> 26, 10, 0
    private static byte[] bytesFromHexString(String hex) {
        // Two hex digits per byte; with an odd length the trailing character is ignored. The cast
        // to byte wraps values above 7F, so "FF" gives -1.
        int hexLen = hex.length() / 2;
        byte[] result = new byte[hexLen];
        for (int i = 0; i < hexLen; i++) {
            int iByte = i * 2;
            result[i] = (byte) Integer.parseInt(hex.substring(iByte, iByte + 2), 16);
        }
        return result;
    }


    private static RoomDatabase.Callback sRoomDatabaseCallback = new RoomDatabase.Callback() {

        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            super.onOpen(db);
        }
    };

    private static class PopulateDbAsync extends AsyncTask<Void, Void, Void> {

        private final SessionDao mDao;
        private final SonarPingDao mPingDao;
        private final GpsDao mGpsDao;
        private final PinNoteDao mPinNoteDao;

        PopulateDbAsync(SonarDataRoomDatabase db) {
            mDao = db.sessionDao();
            mPingDao = db.pingDao();
            mGpsDao = db.gpsDao();
            mPinNoteDao = db.pinNoteDao();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Clear all tables before populating
            mDao.deleteAll();
            mPingDao.deleteAll();
            mGpsDao.deleteAll();
            mPinNoteDao.deleteAll();

            Session session = new Session("Boating trip 1");
            session.setCreatedDate("2018-12-10");
            session.setModifiedDate("2018-12-10");
            session.setNote("This is a note...");
            session.setNumPings(5000);
            session.setCurrent(false);
            session.setSsid("ep010");
            mDao.insert(session);

            session = new Session("Llandegfedd 23.3.18");
            session.setCreatedDate("2018-12-12");
            session.setModifiedDate("2018-12-12");
            session.setNote("This is also a note...");
            session.setNumPings(7500);
            session.setCurrent(false);
            session.setSsid("ep012");
            mDao.insert(session);

            session = new Session("Chew Valley");
            session.setCreatedDate("2018-12-11");
            session.setModifiedDate("2018-12-11");
            session.setNote("This is yet another note...");
            session.setNumPings(500);
            session.setCurrent(true);
            session.setSsid("ep011");
            mDao.insert(session);

            return null;
        }
    }


}
