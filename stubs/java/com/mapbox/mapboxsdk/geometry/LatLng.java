// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.geometry;

import android.location.Location;

public class LatLng {
    private double latitude;
    private double longitude;

    /**
     * No checks in this stub; the SDK throws for a NaN or out-of-range latitude and for a NaN or
     * infinite longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng(Location location) { this(location.getLatitude(), location.getLongitude()); }

    public LatLng(LatLng other) { this(other.latitude, other.longitude); }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    public double distanceTo(LatLng other) {
        double p1 = Math.toRadians(latitude), p2 = Math.toRadians(other.latitude);
        double dp = p2 - p1, dl = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public String toString() { return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]"; }
}
