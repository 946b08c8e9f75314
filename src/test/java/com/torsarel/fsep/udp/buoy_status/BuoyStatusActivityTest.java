/*
 * Tests the buoy status screen and the BuoyStatus parser against a buoy run by BuoyRule. The first
 * test reads what the screen shows from the rule's buoy and follows the update button to the
 * intent it starts. The second builds raw status records, checks the parsed fields and battery
 * scale, then writes records into the shared BuoyControl receiver and pauses and resumes the
 * screen to see the update button follow. The third stops that receiver and polls the kernel's UDP
 * tables until no socket holds the status port.
 */
package com.torsarel.fsep.udp.buoy_status;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsarel.fsep.BuoyRule;
import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.buoy_software.BuoySoftwareUpdateActivity;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BuoyStatusActivityTest {
    // An A7 version below the one the app carries: an update is available.
    @Rule
    public BuoyRule buoy = new BuoyRule("pings.txt", "a7=0x2d", "battery=3700");
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(BuoyStatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusFromTheBuoyIsShownAndOffersTheUpdate() {
        BuoyStatusActivity activity = Robolectric.buildActivity(BuoyStatusActivity.class).setup().get();

        // The rule's battery=3700 reaches the screen as 80.0%; the wait covers the first status
        // arriving from the buoy.
        TestSupport.waitUntil("the buoy's status", () -> text(activity, R.id.batteryLevel).equals("80.0%"));
        // 45 is the rule's a7=0x2d in decimal.
        assertEquals("137 / 45", text(activity, R.id.swVersion));
        assertEquals("IN", text(activity, R.id.waterDetectStatus));
        assertEquals("0%", text(activity, R.id.videoCapacity));
        assertEquals("Available", text(activity, R.id.swUpdateAvailable));

        activity.findViewById(R.id.SwUpdateButton).performClick();
        // Robolectric records the intent the click starts without launching that activity, and
        // this call takes it.
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuoySoftwareUpdateActivity.class.getName(), update.getComponent().getClassName());
    }

    /**
     * Builds a 32-byte little-endian record: the M4 version at offset 0, millivolts at 12, the
     * stream flag byte 5 at 24, video capacity 12 at 25 and the A7 version at 28.
     */
    private static BuoyStatus status(int a7, int m4, int milliVolts) {
        return new BuoyStatus(ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0, m4).putInt(12, milliVolts).put(24, (byte) 5).put(25, (byte) 12).putInt(28, a7).array());
    }

    @Test
    public void statusRules() {
        BuoyStatus parsed = status(0x2e, 0x89, 3525);
        assertEquals(true, parsed.Valid);
        assertEquals(true, parsed.isLiveStreamRunning() && parsed.isRecordingRunning() && !parsed.isPlaybackStreamRunning());
        assertEquals(12, parsed.VideoCapacity);
        // A 31-byte record, one short of the 32 the helper builds, parses as not valid.
        assertEquals(false, new BuoyStatus(new byte[31]).Valid);
        assertEquals(50.0, parsed.GetBatteryLevel(), 0);
        assertEquals(0.0, status(0, 0, 3249).GetBatteryLevel(), 0);
        assertEquals(100.0, status(0, 0, 3801).GetBatteryLevel(), 0);

        ActivityController<BuoyStatusActivity> controller = Robolectric.buildActivity(BuoyStatusActivity.class).setup();
        // This is the same receiver the screen reads, so setting its Status field acts as a new
        // status from the buoy.
        BuoyStatusThread receiver = BuoyControl.getInstance(app).StatusReceiver;
        View button = controller.get().findViewById(R.id.SwUpdateButton);
        // Up to date: no update.
        receiver.Status = status(0x2e, 0x89, 3700);
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
        // An old M4 with an A7 that can update over the air: update.
        receiver.Status = status(0x21, 0x88, 3700);
        controller.pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        // An A7 too old to update over the air: none.
        receiver.Status = status(0x20, 0x10, 3700);
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
        // No status yet: dashes.
        receiver.Status = new BuoyStatus();
        controller.pause().resume();
        assertEquals("-", text(controller.get(), R.id.batteryLevel));
    }

    /** Sockets bound to the status port, IPv4 and IPv6, in this network namespace. */
    private static long statusSockets() {
        long count = 0;
        // A socket may be bound over IPv4 or IPv6, so both tables are counted.
        for (String table : new String[]{"/proc/net/udp", "/proc/net/udp6"}) {
            try {
                // Each table row starts with a slot number and a colon, then the local address
                // with its port in upper-case hex, so :303B right after that address matches only
                // sockets bound locally to that port.
                count += Files.readAllLines(Paths.get(table)).stream().filter(line -> line.matches("\\s*\\d+: \\S+:303B .*")).count();
            } catch (IOException e) {
                // Rethrown unchecked, so this method declares nothing and can be called inside the
                // waitUntil lambda below.
                throw new UncheckedIOException(e);
            }
        }
        return count;
    }

    @Test
    public void aStoppedStatusReceiverLeavesNoSocketOpen() throws Exception {
        BuoyStatusThread receiver = BuoyControl.getInstance(app).StatusReceiver;
        // A valid status shows the receiver has bound its socket; stopping before that could count
        // zero sockets without ever testing the close.
        TestSupport.waitUntil("the buoy's status", () -> receiver.Status.Valid);
        receiver.setRunning(false);
        // The join times out after 5 seconds without failing; the socket poll that follows is the
        // real check.
        receiver.join(5000);
        TestSupport.waitUntil("no status socket", () -> statusSockets() == 0);
    }
}
