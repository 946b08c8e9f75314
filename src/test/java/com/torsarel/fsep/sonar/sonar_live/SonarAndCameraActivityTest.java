/*
 * Checks that the combined sonar and camera screen turns the buoy's sonar and live video on, shows
 * the stream playing, draws the ping history, and stores pings in the current session. The buoy
 * comes from a BuoyRule, and the history view draws into the bitmap surface shadow so its pixels
 * can be checked.
 */
package com.torsarel.fsep.sonar.sonar_live;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import com.torsarel.fsep.BuoyRule;
import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Buoy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class SonarAndCameraActivityTest {
    @Rule
    public BuoyRule buoy = new BuoyRule("pings.txt");
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Gets the BuoyControl instance for the application right after the singletons are reset,
        // before the activity is built.
        BuoyControl.getInstance(app);
    }

    @Test
    public void showsTheLiveVideoBesideTheRecordedPings() {
        int session = TestSupport.storeSession(app, "Chew Valley", true);
        SonarAndCameraActivity activity = Robolectric.buildActivity(SonarAndCameraActivity.class).setup().get();
        // Robolectric never creates the surface, so the history view's surface callbacks are fired
        // by hand, or nothing would be drawn.
        SonarLiveActivityTest.createSurface(activity.myHistoryView);

        // The buoy's own state shows that the sonar is on and that the LIVE_VIDEO bit is set in
        // its stream bits.
        TestSupport.waitUntil("sonar and live video on the buoy", () -> buoy.buoy.sonarOn && (buoy.buoy.streamBits & Buoy.LIVE_VIDEO) != 0);
        // The loading indicator is hidden once the stream plays.
        TestSupport.waitUntil("the stream playing", () -> activity.findViewById(R.id.video_loading).getVisibility() == View.GONE);
        TestSupport.waitUntil("the drawn history", () -> SonarLiveActivityTest.drawsTheBottom(activity.myHistoryView));
        SonarDataViewModel model = new SonarDataViewModel(app);
        // Pings reach the database for the current session, not only the screen.
        assertFalse(TestSupport.offMain(() -> model.getSessionPings(session)).isEmpty());
    }
}
