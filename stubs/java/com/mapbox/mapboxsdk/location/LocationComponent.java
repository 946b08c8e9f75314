// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
// It draws no puck: it keeps the modes it is given.
package com.mapbox.mapboxsdk.location;

public class LocationComponent {
    private LocationComponentActivationOptions options;
    private boolean enabled;
    private int cameraMode, renderMode;

    public void activateLocationComponent(LocationComponentActivationOptions options) { this.options = options; }

    public void setLocationComponentEnabled(boolean enabled) {
        // The SDK throws LocationComponentNotInitializedException here rather than
        // IllegalStateException.
        if (options == null) throw new IllegalStateException("activateLocationComponent first");
        this.enabled = enabled;
    }

    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }

    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }
}
