// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
    private final int downloadState;
    private final long completedResourceCount, completedResourceSize, requiredResourceCount;

    OfflineRegionStatus(int downloadState, long completed, long size, long required) {
        this.downloadState = downloadState;
        completedResourceCount = completed;
        completedResourceSize = size;
        requiredResourceCount = required;
    }

    public long getCompletedResourceCount() { return completedResourceCount; }

    public long getCompletedResourceSize() { return completedResourceSize; }

    public long getRequiredResourceCount() { return requiredResourceCount; }

    /**
     * Always true in this stub, where the Mapbox SDK reports whether the required count is still
     * an estimate.
     */
    public boolean isRequiredResourceCountPrecise() { return true; }

    public boolean isComplete() { return completedResourceCount >= requiredResourceCount; }
}
