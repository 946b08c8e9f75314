/*
 * Feeds the receiver a recorded ping file in which two pings carry a position that is not a
 * number, and checks that only those pings are dropped while the rest are still stored for the
 * session.
 */
package com.torsarel.fsep.udp.sonar_data;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torsarel.fsep.BuoyRule;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SonarDataUdpThreadTest {
    @Rule
    public BuoyRule buoy = new BuoyRule("pings-bad-position.txt");
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPingWhosePositionIsNotANumberIsDroppedAndReceivingGoesOn() {
        SonarDataViewModel model = new SonarDataViewModel(app);
        int session = TestSupport.storeSession(app, "Bad GPS", true);

        // Starts the sonar stream; stopVideoAndSonar below ends it before the final read, so the
        // list no longer grows while it is checked.
        BuoyControl.getInstance(app).switchToSonar(100);

        // Pings 0, 2, 3 and 5 are good; 1 and 4 carry "north,west".
        TestSupport.waitUntil("pings after the bad ones", () -> TestSupport.offMain(() -> model.getSessionPings(session))
                .stream().anyMatch(p -> p.getPingIndex() >= 5));
        BuoyControl.getInstance(app).stopVideoAndSonar();
        List<SonarPing> pings = TestSupport.offMain(() -> model.getSessionPings(session));
        // Index % 3 == 1 picks out 1 and 4, the two bad pings.
        assertTrue(pings.stream().noneMatch(p -> p.getPingIndex() % 3 == 1));
        assertTrue(pings.stream().allMatch(p -> p.getLatitude() > 51 && p.getGpsState() == 1));
    }
}
