/*
 * Callback contract for handing each newly received SonarPing to a listener.
 */
package com.torsarel.fsep.udp.sonar_data;

import com.torsarel.fsep.persistence.sonarPing.SonarPing;

public interface NewSonarDataUdpCallback
{
    public void NewUdpDataCallbackCall(SonarPing aNewPing);
}
