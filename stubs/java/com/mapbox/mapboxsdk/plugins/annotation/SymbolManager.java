// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
// It keeps its symbols; a map click within a symbol's icon (drawn centred on its position) goes
// to its click listeners and is consumed.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public class SymbolManager {
    private final MapboxMap map;
    private final Style style;
    private final List<Symbol> symbols = new ArrayList<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private boolean iconAllowOverlap, iconIgnorePlacement;

    public SymbolManager(MapView mapView, MapboxMap map, Style style) {
        this.map = map;
        this.style = style;
        map.addOnMapClickListener(point -> {
            PointF pixel = map.getProjection().toScreenLocation(point);
            for (int i = symbols.size() - 1; i >= 0; i--) {
                Symbol symbol = symbols.get(i);
                PointF at = map.getProjection().toScreenLocation(symbol.getLatLng());
                Bitmap icon = style.getImage(symbol.getIconImage());
                // A square of the icon's larger side, or 16 pixels with no image, stands in for
                // the plugin's query of rendered features.
                float half = (icon == null ? 16 : Math.max(icon.getWidth(), icon.getHeight())) * symbol.getIconSize() / 2;
                if (Math.abs(at.x - pixel.x) <= half && Math.abs(at.y - pixel.y) <= half) {
                    for (OnSymbolClickListener listener : new ArrayList<>(clickListeners)) listener.onAnnotationClick(symbol);
                    return true;
                }
            }
            return false;
        });
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(options);
        symbols.add(symbol);
        return symbol;
    }

    public void delete(Symbol symbol) { symbols.remove(symbol); }

    public void deleteAll() { symbols.clear(); }

    public List<Symbol> getAnnotations() { return new ArrayList<>(symbols); }

    /**
     * Stored only; these flags change no placement in this stub.
     */
    public void setIconAllowOverlap(boolean value) { iconAllowOverlap = value; }

    public void setIconIgnorePlacement(boolean value) { iconIgnorePlacement = value; }

    public void addClickListener(OnSymbolClickListener listener) { clickListeners.add(listener); }
}
