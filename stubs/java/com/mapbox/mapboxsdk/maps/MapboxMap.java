// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapboxMap {
    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public interface OnScaleListener {
        void onScaleBegin(StandardScaleGestureDetector detector);

        void onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector);
    }

    final MapView view;
    private Style style;
    private CameraPosition camera = new CameraPosition.Builder().build();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private final List<OnMoveListener> moveListeners = new ArrayList<>();
    /**
     * Kept but never called in this stub, which has no pinch handling; the SDK calls these
     * listeners during each scale gesture.
     */
    private final List<OnScaleListener> scaleListeners = new ArrayList<>();

    MapboxMap(MapView view) { this.view = view; }

    public void setStyle(String url, Style.OnStyleLoaded callback) {
        style = new Style(url);
        // The callback runs at once on the caller's thread, with nothing loaded; the SDK fetches
        // the style and calls back later.
        callback.onStyleLoaded(style);
    }

    public Style getStyle() { return style; }

    public void addOnMapClickListener(OnMapClickListener listener) { clickListeners.add(listener); }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) { longClickListeners.add(listener); }

    public void addOnMoveListener(OnMoveListener listener) { moveListeners.add(listener); }

    public void addOnScaleListener(OnScaleListener listener) { scaleListeners.add(listener); }

    public LocationComponent getLocationComponent() { return locationComponent; }

    public Projection getProjection() { return new Projection(this); }

    public CameraPosition getCameraPosition() { return camera; }

    public double getMaxZoomLevel() { return 22; }

    public void moveCamera(CameraUpdate update) { camera = update.position; }

    /** Moves at once: there is no renderer to animate. */
    public void animateCamera(CameraUpdate update, int durationMs) { moveCamera(update); }

    /** Every listener gets the click until one returns true, as in the SDK. */
    void dispatchClick(PointF pixel) {
        LatLng point = getProjection().fromScreenLocation(pixel);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(point)) return;
        }
    }

    void dispatchLongClick(PointF pixel) {
        LatLng point = getProjection().fromScreenLocation(pixel);
        for (OnMapLongClickListener listener : new ArrayList<>(longClickListeners)) {
            if (listener.onMapLongClick(point)) return;
        }
    }

    /** A drag pans the camera; move listeners hear of it (the stand-in has no gesture detector to give). */
    void dispatchMove(float dx, float dy) {
        // Only onMoveBegin and onMoveEnd fire in this stub; the SDK also calls onMove for each
        // step of a drag.
        for (OnMoveListener listener : new ArrayList<>(moveListeners)) listener.onMoveBegin(null);
        LatLng target = getProjection().fromScreenLocation(new PointF(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy));
        camera = new CameraPosition.Builder().target(target).zoom(camera.zoom).bearing(camera.bearing).tilt(camera.tilt).build();
        for (OnMoveListener listener : new ArrayList<>(moveListeners)) listener.onMoveEnd(null);
    }

    /**
     * The features of the circle layers (all, or those named) whose circle, with the radius the
     * layer's expression gives at the camera's zoom, covers the pixel; top layer first.
     */
    public List<Feature> queryRenderedFeatures(PointF pixel, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        if (style == null) return found;
        List<CircleLayer> layers = new ArrayList<>(style.layers.values());
        java.util.Collections.reverse(layers);
        float density = view.getResources().getDisplayMetrics().density;
        for (CircleLayer layer : layers) {
            GeoJsonSource source = style.getSource(layer.getSourceId());
            if (source == null || (layerIds.length > 0 && !Arrays.asList(layerIds).contains(layer.getId()))) continue;
            for (Feature feature : source.getFeatures()) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point p = (Point) feature.geometry();
                PointF at = getProjection().toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                double radius = layer.circleRadius(feature, camera.zoom) * density;
                if (Math.hypot(at.x - pixel.x, at.y - pixel.y) <= radius) found.add(feature);
            }
        }
        return found;
    }
}
