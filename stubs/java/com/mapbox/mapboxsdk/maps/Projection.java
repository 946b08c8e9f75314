// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
// Web Mercator with 512-pixel tiles, centred on the camera target in a view of the map's size.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) { this.map = map; }

    private static double worldSize(double zoom) { return 512 * Math.pow(2, zoom); }

    private static double x(double longitude, double size) { return (longitude + 180) / 360 * size; }

    private static double y(double latitude, double size) {
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * size;
    }

    /**
     * Only zoom and target place a point here; the camera's bearing, tilt and padding are ignored,
     * unlike the Mapbox SDK, whose projection follows them.
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        return new PointF(
                (float) (x(latLng.getLongitude(), size) - x(camera.target.getLongitude(), size) + map.view.getWidth() / 2.0),
                (float) (y(latLng.getLatitude(), size) - y(camera.target.getLatitude(), size) + map.view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double px = x(camera.target.getLongitude(), size) + point.x - map.view.getWidth() / 2.0;
        double py = y(camera.target.getLatitude(), size) + point.y - map.view.getHeight() / 2.0;
        double longitude = px / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / size))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new PointF(0, 0));
        LatLng southEast = fromScreenLocation(new PointF(map.view.getWidth(), map.view.getHeight()));
        return new VisibleRegion(new LatLngBounds(northWest.getLatitude(), southEast.getLongitude(),
                southEast.getLatitude(), northWest.getLongitude()));
    }
}
