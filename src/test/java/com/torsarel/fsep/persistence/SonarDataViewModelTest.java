/*
 * Checks two things about the sonar data view model. First, its stream of recent pings for the
 * current session keeps delivering rounds as pings arrive, without each round running inside the
 * one before it. Second, a database file left at schema version 11 is upgraded when the model
 * first opens it, and it then accepts new pings. The migration test writes the old schema straight
 * through SQLiteDatabase before any model exists, so the model's first query is what opens and
 * upgrades the file.
 */
package com.torsarel.fsep.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class SonarDataViewModelTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the Robolectric application is fetched, so that each test's model and
        // repository start from this point and not from state left by an earlier test.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void recentPingsComeRoundAfterRoundWithoutNesting() throws Exception {
        SonarDataViewModel model = new SonarDataViewModel(app);
        int session = TestSupport.storeSession(app, "Live", true);
        // The subscriber adds to this list from whatever thread delivers the rounds, while the
        // loop below reads its size on the test thread, so a copy-on-write list is used to share
        // it.
        List<Integer> stackDepths = new CopyOnWriteArrayList<>();
        // Each round records how deep the call stack is when it arrives. If each poll were started
        // from inside the previous round's callback, this depth would grow by a fixed amount every
        // round.
        Disposable polling = model.getCurrentSessionRecentPings()
                .subscribe(pings -> stackDepths.add(Thread.currentThread().getStackTrace().length));
        // A ping every 50 ms, as the buoy sends them, until 30 rounds have come.
        for (int ping = 0; stackDepths.size() < 30; ping++) {
            // Bounds the wait: 600 pings at 50 ms each is about 30 seconds. If the rounds stop
            // coming, the message reports how many arrived.
            assertTrue("rounds stopped at " + stackDepths.size(), ping < 600);
            SonarDataRepository.getRepository(app).insertPing(new SonarPing(session));
            Thread.sleep(50);
        }
        polling.dispose();
        // Compares round 2 with round 30, leaving out the first round, which may arrive through a
        // different call path. Equal depths show that later rounds are not stacked on earlier
        // ones.
        assertEquals(stackDepths.get(1), stackDepths.get(29));
    }

    @Test
    public void aVersion11DatabaseIsMigratedAndTakesNewPings() {
        // The file name must match the name the Room database opens, or the upgrade would never
        // see this file.
        File file = app.getDatabasePath("sonar_data_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The tables and indices are written by hand exactly as they were at version 11, including
        // the session_id indices that are checked after the upgrade.
        old.execSQL("CREATE TABLE `session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `note` TEXT, `created_date` TEXT, `modified_date` TEXT, `num_pings` INTEGER, `is_current_session` INTEGER NOT NULL, `ssid` TEXT)");
        old.execSQL("CREATE TABLE `ping_table` (`PingId` INTEGER PRIMARY KEY AUTOINCREMENT, `pingIndex` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `gps_state` INTEGER NOT NULL, `depth_bin` INTEGER NOT NULL, `depth_flags` INTEGER NOT NULL, `depth_scale` INTEGER NOT NULL, `magnitudes` BLOB, `designations` BLOB, `crc` INTEGER NOT NULL, `session_id` INTEGER, FOREIGN KEY(`session_id`) REFERENCES `session`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_ping_table_session_id` ON `ping_table` (`session_id`)");
        old.execSQL("CREATE TABLE `gps_table` (`GpsId` INTEGER PRIMARY KEY AUTOINCREMENT, `session_id` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `est_depth` REAL NOT NULL, `depth_count` INTEGER NOT NULL, FOREIGN KEY(`session_id`) REFERENCES `session`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        old.execSQL("CREATE INDEX `index_gps_table_session_id` ON `gps_table` (`session_id`)");
        // The row's first value is session id 1, and its is_current_session value is 1, so this is
        // the current session that the migrated ping belongs to.
        old.execSQL("INSERT INTO session VALUES (1, 'Chew Valley', '', '2018-12-11', '2018-12-11', 0, 1, 'ep011')");
        // Version 11 kept the bins as hex text, each magnitude's bytes swapped.
        old.execSQL("INSERT INTO ping_table VALUES (1, 7, 51.3, -2.6, 1, 40, 0, 25, '000A', '05', 0, 1)");
        // Stamps the file's user_version as 11, which is the version Room reads to choose the
        // upgrade path from that version.
        old.setVersion(11);
        old.close();

        SonarDataViewModel model = new SonarDataViewModel(app);
        // The DAO query runs through offMain, which calls it away from the main thread and returns
        // its result. After the upgrade, bin 0 is expected to read back as magnitude 10 and
        // designation 5.
        SonarPing migrated = TestSupport.offMain(() -> model.getSessionPings(1)).get(0);
        assertEquals(10, migrated.getMagnitudeForBin(0));
        assertEquals(5, migrated.getDesignationForBin(0));

        // The insert completes later, so the next line polls until the session holds two pings:
        // the migrated one and this one.
        SonarDataRepository.getRepository(app).insertPing(new SonarPing(1));
        TestSupport.waitUntil("the new ping", () -> TestSupport.offMain(() -> model.getSessionPings(1)).size() == 2);
        List<String> indices = new ArrayList<>();
        // Lists the indices of ping_table through Room's own open helper, to confirm that the
        // session_id index is still present after the upgrade.
        try (Cursor cursor = SonarDataRoomDatabase.getDatabase(app).getOpenHelper().getReadableDatabase()
                .query("PRAGMA index_list(`ping_table`)")) {
            while (cursor.moveToNext()) indices.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        assertTrue(indices.toString(), indices.contains("index_ping_table_session_id"));
    }
}
