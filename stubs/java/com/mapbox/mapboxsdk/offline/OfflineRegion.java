// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
// There are no tiles to fetch: setting the state active reports the download complete.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    private final OfflineManager manager;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;

    OfflineRegion(OfflineManager manager, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() { return id; }

    public OfflineRegionDefinition getDefinition() { return definition; }

    public byte[] getMetadata() { return metadata; }

    public void setObserver(OfflineRegionObserver observer) { this.observer = observer; }

    public void setDownloadState(int state) {
        // Only the active state does anything here, and its single status counts one of one
        // resources with size zero, while the Mapbox SDK reports progress tile by tile.
        if (state == STATE_ACTIVE && observer != null) {
            new Handler(Looper.getMainLooper()).post(() -> observer.onStatusChanged(new OfflineRegionStatus(state, 1, 0, 1)));
        }
    }

    public void delete(OfflineRegionDeleteCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager.remove(this)) callback.onDelete();
            else callback.onError("Region " + id + " is already deleted");
        });
    }
}
