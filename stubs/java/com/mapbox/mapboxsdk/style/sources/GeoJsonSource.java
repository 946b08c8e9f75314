// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource {
    private final String id;
    private FeatureCollection collection;

    public GeoJsonSource(String id, FeatureCollection collection) {
        this.id = id;
        this.collection = collection;
    }

    public String getId() { return id; }

    /**
     * Takes effect at once here; the Mapbox SDK applies new data asynchronously.
     */
    public void setGeoJson(FeatureCollection collection) { this.collection = collection; }

    public List<Feature> getFeatures() {
        List<Feature> features = collection == null ? null : collection.features();
        return features == null ? new ArrayList<>() : features;
    }
}
