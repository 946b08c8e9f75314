// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.camera;

/**
 * A plain class holding a position in this stub; in the SDK, CameraUpdate is an interface.
 */
public class CameraUpdate {
    public final CameraPosition position;

    CameraUpdate(CameraPosition position) { this.position = position; }
}
