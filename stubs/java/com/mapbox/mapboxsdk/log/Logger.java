// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.log;

import android.util.Log;

public final class Logger {
    public static void e(String tag, String message) { Log.e(tag, message); }
}
