// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol {
    private final SymbolOptions options;

    Symbol(SymbolOptions options) { this.options = options; }

    public LatLng getLatLng() { return options.latLng; }

    public String getTextField() { return options.textField; }

    public String getIconImage() { return options.iconImage; }

    float getIconSize() { return options.iconSize == null ? 1f : options.iconSize; }
}
