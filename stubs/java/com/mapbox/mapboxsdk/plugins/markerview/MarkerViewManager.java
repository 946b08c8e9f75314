// Stand-in for the Mapbox MarkerView plugin (served by no registry): it adds each marker's view
// to the map view, its bottom centre at the marker's screen position.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class MarkerViewManager {
    private final MapView mapView;
    private final MapboxMap map;
    private final List<MarkerView> markers = new ArrayList<>();

    public MarkerViewManager(MapView mapView, MapboxMap map) {
        this.mapView = mapView;
        this.map = map;
    }

    public void addMarker(MarkerView marker) {
        markers.add(marker);
        mapView.addView(marker.view);
        onDidFinishRenderingFrame(true);
    }

    public void removeMarker(MarkerView marker) {
        markers.remove(marker);
        mapView.removeView(marker.view);
    }

    /**
     * Markers move only when this is called, from addMarker or the app; the plugin registers
     * itself to run it after every frame.
     */
    public void onDidFinishRenderingFrame(boolean fully) {
        for (MarkerView marker : markers) {
            PointF at = map.getProjection().toScreenLocation(marker.latLng);
            marker.view.setX(at.x - marker.view.getMeasuredWidth() / 2f);
            marker.view.setY(at.y - marker.view.getMeasuredHeight());
        }
    }
}
