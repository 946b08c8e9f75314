/*
 * Listener handed each status snapshot BuoyStatusThread publishes about once a second.
 */
package com.torsarel.fsep.udp.buoy_status;

public interface NewBuoyStatusCallback {
    void NewBuoyStatusCallbackCall(BuoyStatus aBuoyStatus);
}
