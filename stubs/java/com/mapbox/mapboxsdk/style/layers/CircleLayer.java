// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.LinkedHashMap;
import java.util.Map;

public class CircleLayer {
    private final String id;
    private final String sourceId;
    private String sourceLayer;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    public CircleLayer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() { return id; }

    public String getSourceId() { return sourceId; }

    public void setSourceLayer(String sourceLayer) { this.sourceLayer = sourceLayer; }

    public CircleLayer withProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) properties.put(value.name, value);
        return this;
    }

    public PropertyValue<?> getProperty(String name) { return properties.get(name); }

    /** The circle's radius for a feature at a zoom: the layer's expression, or the default 5. */
    public double circleRadius(Feature feature, double zoom) {
        PropertyValue<?> radius = properties.get("circle-radius");
        if (radius == null) return 5;
        return ((Number) ((Expression) radius.value).evaluate(feature, zoom)).doubleValue();
    }
}
