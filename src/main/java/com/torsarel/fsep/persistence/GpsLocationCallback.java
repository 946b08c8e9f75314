/*
 * Callback interface that hands one new GpsLocation to its implementer.
 */
package com.torsarel.fsep.persistence;

import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;

public interface GpsLocationCallback {
    void NewGpsLocCallbackCall(GpsLocation aGpsLocation);
}
