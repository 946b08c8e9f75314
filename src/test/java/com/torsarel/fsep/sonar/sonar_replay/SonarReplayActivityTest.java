/*
 * Checks the sonar replay screen against thirty pings stored for one session: the session's name
 * and date, the depth and position of the ping on screen, the vertical scale, and the notes
 * button. The pings go straight into the repository off the main thread before the activity is
 * built with the session's id in the "SessionId" extra, so the screen can only be reading stored
 * data. The screen fills itself in asynchronously, so each value is polled with waitUntil before
 * the plain assertions that read the values next to it.
 */
package com.torsarel.fsep.sonar.sonar_replay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SonarReplayActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is fetched, so each test starts without singletons left by
        // the test before it in the same JVM.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(SonarReplayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void replayShowsTheSessionTheVisiblePingsDepthAndPositionAndScalesToTheDeepest() {
        int session = TestSupport.storeSession(app, "Chew Valley", false);
        TestSupport.offMain(() -> {
            for (int i = 0; i < 30; i++) {
                SonarPing ping = new SonarPing(session);
                ping.setPingIndex(i);
                ping.setLatitude(51.3);
                // Ping 29 ends at -2.6 + 29e-6, which prints as -2.599971, the longitude the
                // location label expects.
                ping.setLongitude(-2.6 + i / 1e6);
                // A deep range: 320 mm a bin, more than the 250 that fill the strip's 2000 pixels.
                ping.setDepthBin(50);
                // Bin 50 at 320 mm a bin is 16000 mm, the 16.00m the depth label shows.
                ping.setDepthScale(320);
                ping.setMagnitudes(new byte[400]);
                ping.setDesignations(new byte[200]);
                SonarDataRepository.getRepository(app).insertPingDirect(ping);
            }
            return null;
        });

        Intent intent = new Intent(app, SonarReplayActivity.class).putExtra("SessionId", session);
        // visible() attaches the window, so the views are laid out as on a device.
        SonarReplayActivity activity = Robolectric.buildActivity(SonarReplayActivity.class, intent).setup().visible().get();

        TestSupport.waitUntil("the title", () -> text(activity, R.id.replay_file_name).equals("Chew Valley"));
        assertEquals("2026-12-02", text(activity, R.id.replay_date));
        TestSupport.waitUntil("the visible ping", () -> text(activity, R.id.replay_depth).equals("16.00m"));
        assertEquals("51.300000, -2.599971", text(activity, R.id.replay_location));
        // 16 m deep, times 1.25, is 20 m: the first scale above it is 25 m.
        TestSupport.waitUntil("the vertical scale", () -> activity.mDrawDepthMm == 25000);

        activity.findViewById(R.id.replay_notes).performClick();
        TestSupport.waitUntil("the notes dialog", () -> ShadowDialog.getLatestDialog() != null);
    }
}
