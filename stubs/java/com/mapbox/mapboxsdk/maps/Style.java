// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String url;
    final Map<String, GeoJsonSource> sources = new LinkedHashMap<>();
    final Map<String, CircleLayer> layers = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();

    Style(String url) { this.url = url; }

    public String getUrl() { return url; }

    public void addSource(GeoJsonSource source) {
        // A duplicate id throws IllegalStateException here and in addLayer, where the Mapbox SDK
        // throws CannotAddSourceException or CannotAddLayerException.
        if (sources.containsKey(source.getId())) throw new IllegalStateException("Source " + source.getId() + " already exists");
        sources.put(source.getId(), source);
    }

    public GeoJsonSource getSource(String id) { return sources.get(id); }

    public void addLayer(CircleLayer layer) {
        if (layers.containsKey(layer.getId())) throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        layers.put(layer.getId(), layer);
    }

    public CircleLayer getLayer(String id) { return layers.get(id); }

    public void addImage(String name, Bitmap image) { images.put(name, image); }

    public Bitmap getImage(String name) { return images.get(name); }
}
