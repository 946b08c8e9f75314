/*
 * Collects map features under integer ids and hands them out as a list for a GeoJSON source.
 */
package com.torsarel.fsep.map;

import android.util.SparseArray;

import com.mapbox.geojson.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Map features keyed by their location id (GpsId, the "feature_id" property); put replaces the
 * feature under an id that is already present.
 */
public class FeatureArray extends SparseArray<Feature> {

    /**
     * The features in ascending id order, as the GeoJSON source receives them.
     */
    public List<Feature> getValueList() {
        List<Feature> values = new ArrayList<>(size());
        // SparseArray keeps its keys sorted, so index order is id order; an empty array gives an
        // empty list.
        for (int i = 0; i < size(); i++) {
            values.add(valueAt(i));
        }
        return values;
    }
}
