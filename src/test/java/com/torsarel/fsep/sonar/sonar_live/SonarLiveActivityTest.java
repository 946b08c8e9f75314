/*
 * Covers the live sonar screen and the views it draws with. It starts sonar from the main screen,
 * which creates a session and then records and draws the buoy's pings, also after the screen is
 * destroyed and rebuilt. Other tests cover the fish alarm, how fish markers follow their pings as
 * the history scrolls, and the low-battery blink stopping once its view leaves the screen.
 * createSurface and drawsTheBottom are shared with the camera screen test in this package.
 */
package com.torsarel.fsep.sonar.sonar_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.torsarel.fsep.BuoyRule;
import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.home.MainActivity;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.views.RssiView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class SonarLiveActivityTest {
    @Rule
    public BuoyRule buoy = new BuoyRule("pings.txt");
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /** The surface is the system's to create, once the screen is laid out: it is created here as the system would. */
    static void createSurface(SurfaceView view) {
        // Under this package's shadow config, getHolder returns a FakeSurfaceHolder. Every
        // registered callback gets surfaceCreated, as it would once the screen is laid out.
        ShadowSurfaceView.FakeSurfaceHolder fake = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) callback.surfaceCreated(fake);
    }

    /** The stand-in's pings are 1 m deep on a 5 m scale: the history's newest column is opaque below that. */
    static boolean drawsTheBottom(SonarCanvasView history) {
        // Samples a pixel 3 from the right edge, in the newest column, at three quarters of the
        // height. A null bitmap means the view has not drawn yet, and an alpha of 255 means
        // something was drawn there.
        Bitmap drawn = ((ShadowBitmapSurfaceView) Shadow.extract(history)).bitmap;
        return drawn != null && Color.alpha(drawn.getPixel(history.getWidth() - 3, history.getHeight() * 3 / 4)) == 255;
    }

    @Test
    public void firstSonarPressCreatesASessionAndRecordsAndDrawsTheBuoysPings() {
        // Location permissions are granted up front, so the main screen does not stop to ask for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The start button is enabled only after the session names have loaded.
        TestSupport.waitUntil("session names", () -> main.findViewById(R.id.startSonarButton).isEnabled());

        main.findViewById(R.id.startSonarButton).performClick();
        TestSupport.waitUntil("the session dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String created = SonarDataRepository.GetTodayDateString() + "_Data";
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The session name field shows the newly created session once it has been stored.
        TestSupport.waitUntil("the new session", () -> created.equals(((TextView) main.findViewById(R.id.txtSessionName)).getText().toString()));

        // Robolectric records the started intent without launching it, so the sonar activity is
        // built by hand from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SonarLiveActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SonarLiveActivity> controller = Robolectric.buildActivity(SonarLiveActivity.class, next).setup();
        SonarLiveActivity sonar = controller.get();
        createSurface(sonar.myHistoryView);

        // Waits until the buoy has received command 5 with no value and command 7 with the value
        // 100, the pair the test calls starting sonar at 100 kHz.
        TestSupport.waitUntil("start sonar at 100 kHz", () -> buoy.received(5, null) && buoy.received(7, 100));
        SonarDataViewModel model = new SonarDataViewModel(app);
        int session = TestSupport.offMain(model::getCurrentSessionId);
        TestSupport.waitUntil("stored pings", () -> TestSupport.offMain(() -> model.getSessionPings(session)).size() >= 3);
        TestSupport.waitUntil("the drawn history", () -> drawsTheBottom(sonar.myHistoryView));
        List<SonarPing> pings = TestSupport.offMain(() -> model.getSessionPings(session));
        // At least one stored ping carries depth bin 40, depth scale 25 and designation 5 at bin
        // 20.
        assertTrue(pings.stream().anyMatch(p -> p.getDepthBin() == 40 && p.getDepthScale() == 25 && p.getDesignationForBin(20) == 5));

        // Closed and opened again, it goes on storing and drawing the buoy's pings.
        controller.pause().stop().destroy();
        SonarLiveActivity again = Robolectric.buildActivity(SonarLiveActivity.class, next).setup().get();
        createSurface(again.myHistoryView);
        TestSupport.waitUntil("more stored pings", () -> TestSupport.offMain(() -> model.getSessionPings(session)).size() > pings.size() + 3);
        TestSupport.waitUntil("the history drawn again", () -> drawsTheBottom(again.myHistoryView));
    }

    @Test
    public void fishAlarmSoundsAndLiveSonarGoesOn() {
        TestSupport.storeSession(app, "Chew Valley", true);
        TestSupport.knowFishAlarmSound(app);
        // Settings is shared across tests, so the alarm is switched off again in finally, even if
        // a wait fails.
        Settings.getInstance().setAlarmOn(true);
        try {
            SonarLiveActivity sonar = Robolectric.buildActivity(SonarLiveActivity.class).setup().get();
            createSurface(sonar.myHistoryView);
            // The stand-in's first ping has a fish.
            TestSupport.waitUntil("the fish alarm", () -> sonar.fishAlarmAlert.isPlaying());
            // The value is read after the alarm starts. If it grows, pings are still being handled
            // once the alarm is sounding.
            int blink = sonar.LastMarkerPingReceived;
            TestSupport.waitUntil("pings after the fish", () -> sonar.LastMarkerPingReceived > blink);
        } finally {
            Settings.getInstance().setAlarmOn(false);
        }
    }

    /**
     * Builds a ping in session 1 with depth bin 40, depth scale 25, 400 zero magnitude bytes and
     * 200 designations. Designation 5 at bin 20 makes it a fish ping, and 0 makes it a plain one.
     */
    private static SonarPing ping(boolean fish) {
        SonarPing ping = new SonarPing(1);
        ping.setDepthBin(40);
        ping.setDepthScale(25);
        ping.setMagnitudes(new byte[400]);
        byte[] designations = new byte[200];
        designations[20] = (byte) (fish ? 5 : 0);
        ping.setDesignations(designations);
        return ping;
    }

    @Test
    public void fishMarkersStayOnTheirPings() {
        SonarCanvasView history = new SonarCanvasView(app);
        // With room for only 3 pings, the fourth ping added scrolls the oldest one off.
        history.pingsToDisplay = 3;
        history.addPing(ping(true), false);
        history.addPing(ping(false), false);
        history.addPing(ping(false), false);
        // The history fills up, and the first ping and its fish are still there.
        assertEquals(1, history.fishHist.size());
        // The first element of a fishHist entry is the position in pingHist of the ping that holds
        // the fish.
        assertEquals(0, history.fishHist.get(0)[0]);
        history.addPing(ping(false), false);
        history.addPing(ping(true), false);
        // The first ping has scrolled off; the new fish is on the newest ping.
        assertEquals(1, history.fishHist.size());
        // Five pings into 3 places drops the first two, including the first fish, so the one fish
        // left is on the newest ping.
        assertEquals(history.pingHist.size() - 1, history.fishHist.get(0)[0]);
        // A ping put in front: the newest ping makes room, and its fish goes with it.
        history.addPing(ping(true), true);
        assertEquals(1, history.fishHist.size());
        assertEquals(0, history.fishHist.get(0)[0]);
    }

    @Test
    public void lowBatteryBlinkStopsWithItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RssiView indicator = new RssiView(activity);
        // A plain activity hosts the indicator, so it can be attached to the window and then
        // detached.
        activity.setContentView(indicator);
        indicator.setRssiValue(-50);
        // A battery warning of 5 starts the blinking, which the test expects to stop once the
        // indicator leaves the screen.
        indicator.setBatteryWarning(5);
        // Replacing the content view detaches the indicator from the window.
        activity.setContentView(new View(activity));
        // The background is cleared before time moves on 2 seconds. If the blink were still
        // running, it would set a background again and the null check would fail.
        indicator.setBackground(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(indicator.getBackground());
    }
}
