// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions {
    LatLng latLng;
    String iconImage;
    String textField;
    /**
     * Kept but read by nothing here; the plugin draws the label at this size.
     */
    Float textSize;
    Float iconSize;

    public SymbolOptions withLatLng(LatLng latLng) { this.latLng = latLng; return this; }

    public SymbolOptions withIconImage(String iconImage) { this.iconImage = iconImage; return this; }

    public SymbolOptions withTextField(String textField) { this.textField = textField; return this; }

    public SymbolOptions withTextSize(Float textSize) { this.textSize = textSize; return this; }

    public SymbolOptions withIconSize(Float iconSize) { this.iconSize = iconSize; return this; }
}
