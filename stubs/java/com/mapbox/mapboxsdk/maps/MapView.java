// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
// A real view group: it draws no tiles, turns taps and long presses into map clicks, and holds
// the marker views that MarkerViewManager places.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap(this);
    private final GestureDetector gestures;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.dispatchClick(new PointF(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.dispatchMove(dx, dy);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) { map.dispatchLongClick(new PointF(e.getX(), e.getY())); }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return gestures.onTouchEvent(event); }

    /** Calls back on the main thread once this view is attached to its looper's queue. */
    public void getMapAsync(OnMapReadyCallback callback) { post(() -> callback.onMapReady(map)); }

    /**
     * These are empty in this stub; in the SDK, the lifecycle calls from onCreate to onDestroy
     * start, pause and free the map's renderer.
     */
    public void onCreate(Bundle savedInstanceState) { }

    public void onStart() { }

    public void onResume() { }

    public void onPause() { }

    public void onStop() { }

    public void onLowMemory() { }

    public void onDestroy() { }

    public void onSaveInstanceState(Bundle outState) { }
}
