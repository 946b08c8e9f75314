// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;

    /** The stand-in draws no tiles, so the access token is kept and never used. */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        // Both arguments are ignored in this stub; the SDK keeps the context and the access token
        // for later calls.
        if (instance == null) instance = new Mapbox();
        return instance;
    }
}
