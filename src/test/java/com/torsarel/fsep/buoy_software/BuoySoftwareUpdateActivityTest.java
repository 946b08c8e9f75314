/*
 * Drives the buoy software update screen against a simulated buoy that BuoyRule builds from the
 * pings.txt script. The test opens the screen and waits for the checking row. It then compares
 * both firmware files in the buoy's updates folder with the app's raw resources, byte for byte.
 * Next it waits for the restart row and checks that the buoy received command 16 and command 17
 * with argument 1, and that no error is shown.
 */
package com.torsarel.fsep.buoy_software;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.torsarel.fsep.BuoyRule;
import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BuoySoftwareUpdateActivityTest {
    @Rule
    public BuoyRule buoy = new BuoyRule("pings.txt");
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The home screen makes the buoy link, on the main thread, long before this screen.
        BuoyControl.getInstance(app);
    }

    /**
     * Reads a raw resource in full; try-with-resources closes the stream even when the read
     * throws.
     */
    private byte[] raw(int id) throws Exception {
        try (InputStream in = app.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadsBothFilesThenTriggersTheUpdateAndThePowerOff() throws Exception {
        BuoySoftwareUpdateActivity activity = Robolectric.buildActivity(BuoySoftwareUpdateActivity.class).setup().get();

        TestSupport.waitUntil("the checking row", 10, () -> activity.findViewById(R.id.CheckingRow).getVisibility() == View.VISIBLE);
        File updates = buoy.buoy.getUpdatesFolder();
        // The buoy-side copy must equal the bundled resource exactly, so a truncated or partly
        // repeated upload fails here.
        assertArrayEquals(raw(R.raw.echoprom4_v137), Files.readAllBytes(new File(updates, "EchoProM4.bin").toPath()));
        assertArrayEquals(raw(R.raw.echopro_app_v46), Files.readAllBytes(new File(updates, "echopro-app").toPath()));

        // The restart row comes only after both uploads, so this wait gets the larger bound of 30,
        // against 10 for the checking row.
        TestSupport.waitUntil("the restart row", 30, () -> activity.findViewById(R.id.RestartRow).getVisibility() == View.VISIBLE);
        // The commands leave by AsyncTask's serial queue, behind the update task that shows the row.
        TestSupport.waitUntil("the power-off delay", () -> buoy.received(17, 1));
        assertTrue(buoy.received(16, null));
        assertTrue(activity.findViewById(R.id.ErrorMessage).getVisibility() != View.VISIBLE);
    }
}
