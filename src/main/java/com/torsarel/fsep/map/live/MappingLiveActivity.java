/*
 * Shows a live map of GPS fixes reported with sonar depth readings, drawn as depth-coloured
 * circles, and lets the user save, list, visit and delete offline map regions. onCreate connects a
 * GPS callback to SonarDataViewModel and a status callback to BuoyStatusThread. Fixes that arrive
 * before triggerMapUpdate has drawn the stored locations go into mLoadingCache. triggerMapUpdate
 * draws the stored fixes, then the cached ones, then sets mCachedDataRestored so later fixes go
 * straight to the map. The camera follows the newest sonar fix, falling back to the phone's last
 * known location, only while mFollowPing is set. onResume re-adds both listeners and switches the
 * buoy to sonar, and onPause removes them and stops it.
 */
package com.torsarel.fsep.map.live;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;

import com.torsarel.fsep.R;
import com.torsarel.fsep.events.NewPingIdEvent;
import com.torsarel.fsep.map.BaseMappingActivity;
import com.torsarel.fsep.persistence.GpsLocationCallback;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.settings.UserSettingsActivity;
import com.torsarel.fsep.sonar.sonar_live.SonarLiveActivity;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;
import com.torsarel.fsep.udp.buoy_status.BuoyStatusThread;
import com.torsarel.fsep.udp.buoy_status.NewBuoyStatusCallback;
import com.torsarel.fsep.video.live_view.CameraLiveActivity;
import com.torsarel.fsep.views.RssiView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

// live mapping page
public class MappingLiveActivity extends BaseMappingActivity {

    /**
     * Depth scale bounds in millimetres; onResume shows them as whole metres or feet, and
     * triggerMapUpdate uses the high bound for its colour stops.
     */
    public static int MappingLoScaleMm = 0;
    public static int MappingHiScaleMm = 10000;

    GpsLocationCallback mGpsLocCallback;
    Symbol lastLocationPinAnnotation;
    NewBuoyStatusCallback mStatusCallback;
    RssiView mRssiView;
    ImageView mPingIcon;
    /**
     * Ping id at the last blink toggle, and whether the ping icon is currently lit.
     */
    int LastMarkerPingReceived = 0;
    boolean ShowMarkerPing = false;

    private Button downloadButton;
    private Button listButton;
    private int regionSelected;
    private ProgressBar progressBar;
    private OfflineManager offlineManager;
    private OfflineRegion offlineRegion;
    /**
     * Set by endProgress and cleared by startProgress, so each download reports its end only once.
     */
    private boolean isEndNotified;

    BuoyControl buoy;

    // JSON encoding/decoding
    public static final String JSON_CHARSET = "UTF-8";
    /**
     * Key under which downloadRegion stores the region name in the offline metadata JSON;
     * getRegionName reads the same key back.
     */
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";

    // Geographics info
    boolean mAnyPingsReceived = false;
    /**
     * Newest sonar fix; CentreOnLastLocation prefers it over mLastUserCoordinatesReceived.
     */
    LatLng mLastSonarPingCoordinatesReceived = null;
    /**
     * Phone position, set only from the fused provider's last known location in onCreate, so it
     * stays null without location permission.
     */
    LatLng mLastUserCoordinatesReceived = null;

    /**
     * False until triggerMapUpdate has drawn the stored locations; until then the GPS callback
     * caches fixes instead of drawing them.
     */
    boolean mCachedDataRestored = false;
    /**
     * Created on the first cached fix, so it stays null if no fix arrives before restoration.
     */
    List<GpsLocation> mLoadingCache = null;

    Handler hideDistanceLabelHandler = new Handler();
    private TextView buoyDistanceLabel;

    /**
     * Runs the delayed removal of the buoy pin; displayPinOnLastLocation clears it on every fix so
     * only the newest timer is pending.
     */
    Handler hideLastLocationBuoyHandler = new Handler();
    /**
     * Marker most recently added by DrawMarkerView.
     */
    MarkerView mMarker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise Mapbox
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");

        // Mapbox is initialised just above because the layout inflates a MapView, which needs
        // Mapbox set up first.
        setContentView(R.layout.activity_mapping_live);

        // EventBus throws when a subscriber registers twice, so registration happens only if it is
        // not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        buoy = BuoyControl.getInstance(getApplicationContext());

        mSonarDataViewModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);

        mapView = findViewById(R.id.mapView);
        // The MapView needs each activity lifecycle call forwarded to it; the matching overrides
        // below do this for the other stages.
        mapView.onCreate(savedInstanceState);

        mRssiView = findViewById(R.id.rssiIcon);

        mPingIcon = findViewById(R.id.pingIcon);

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Both fine and coarse permission must be granted; otherwise no last location is requested
        // and the map can only centre on sonar fixes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            mLastUserCoordinatesReceived = new LatLng(location);

                            // Centres once on the phone's position if the map is ready and
                            // following is on, then turns following off until the user presses
                            // centre again.
                            if (mMapboxMap != null && mFollowPing) {
                                CentreOnLastLocation();
                                mFollowPing = false;
                            }
                        }
                    });
        }

        // Fixes may be delivered off the main thread, so all map and view work is posted to the UI
        // thread.
        mGpsLocCallback = location -> runOnUiThread(() -> {
            // Before restoration the fix is only queued; afterwards it is added to the features
            // and the depth layer is refreshed at once.
            if (!mCachedDataRestored)
                AddLocationToLoadingStore(location);
            else {
                AddLocationToFeatureList(location);
                RefreshDepthMarkerLayer();
            }

            mLastSonarPingCoordinatesReceived = new LatLng(location.getLatitude(), location.getLongitude());
            mAnyPingsReceived = true;

            if (mFollowPing)
                CentreOnLastLocation();

            // The pin is drawn for every fix, including fixes that are only cached for now.
            displayPinOnLastLocation(location);
        });

        mStatusCallback = newStatus -> runOnUiThread(() -> {
            // A positive ShuttingDown marks the buoy powered down and zero clears it; a negative
            // value leaves the current state.
            if (newStatus.ShuttingDown > 0)
                mRssiView.setPoweredDown();
            else if (newStatus.ShuttingDown == 0)
                mRssiView.clearPoweredDown();

            // The battery warning is updated only when StatusAge is under 5, so a stale status
            // does not change it.
            if (newStatus.StatusAge < 5)
                mRssiView.setBatteryWarning((int)newStatus.GetBatteryLevel());

            mRssiView.setAccessPointWarning(newStatus.ApName);
            mRssiView.setRssiValue(newStatus.RssiLevel);
        });

        // The same listener is removed in onPause and added again in onResume.
        BuoyStatusThread.addStatusListener(mStatusCallback);

        mSonarDataViewModel.AddGpsLocCallback(mGpsLocCallback);

        configureGpsLocationsAsyncTask();
        configureMapView();

        progressBar = this.findViewById(R.id.progress_bar);
        offlineManager = OfflineManager.getInstance(this);

        downloadButton = this.findViewById(R.id.download_button);
        // Both buttons are disabled by startProgress and enabled again by endProgress while a
        // download runs.
        downloadButton.setOnClickListener((View view) -> downloadRegionDialog());

        listButton = this.findViewById(R.id.list_button);
        listButton.setOnClickListener((View view) -> downloadedRegionList());

        buoyDistanceLabel = findViewById(R.id.buoyDistanceLabel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewPingIdEvent event) {
        int newPingId = event.getPingId();
        // Toggles the icon only when the id moved by more than 2 from the last toggle; last 10 and
        // new 12 gives no change, new 13 toggles and records 13, and a drop back to 0 also
        // toggles.
        if (Math.abs(LastMarkerPingReceived - newPingId) > 2) {
            ShowMarkerPing = !ShowMarkerPing;
            LastMarkerPingReceived = newPingId;

            // The subscriber already runs on the main thread, so this posted block runs straight
            // away.
            runOnUiThread(() -> {
                if (ShowMarkerPing)
                    mPingIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ping_hlt, null));
                else
                    mPingIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ping_off, null));
            });
        }
    }

    /**
     * Holds fixes that arrive before the stored locations are drawn, in arrival order, until
     * triggerMapUpdate adds them.
     */
    private void AddLocationToLoadingStore(GpsLocation location) {
        if (mLoadingCache == null)
            mLoadingCache = new ArrayList<>();
        mLoadingCache.add(location);
    }

    @Override
    protected void triggerMapUpdate() {
        // Does nothing until both the map and the stored locations exist, so mCachedDataRestored
        // stays false until then.
        if (mMapboxMap != null && mGpsLocations != null) {
            // Stored locations are added before cached ones, so the cached fixes, which arrived
            // later, come last.
            for (GpsLocation loc: mGpsLocations)
                AddLocationToFeatureList(loc);
            if (mLoadingCache != null) {
                for (GpsLocation loc : mLoadingCache)
                    AddLocationToFeatureList(loc);
            }

            RefreshDepthMarkerLayer();

            // Radius in pixels is 2 + 2 × depth/50 at zoom 0 and 10, and 20 + 20 × depth/50 at
            // zoom 20, with exponential base 1.75 between the stops; a depth of 5 gives 2.2 at
            // zoom 10 and 22 at zoom 20.
            Expression val0, val1, val2, val3, val4, val5;

            val0 = Expression.toNumber(Expression.literal(2.0));
            val1 = Expression.toNumber(Expression.literal(2.0));
            val2 = Expression.toNumber(Expression.literal(2.0));
            val3 = Expression.toNumber(Expression.literal(2.0));
            val4 = Expression.toNumber(Expression.literal(20.0));
            val5 = Expression.toNumber(Expression.literal(20.0));

            Expression depth = Expression.toNumber(Expression.get("echopro_depth"));
            Expression size50 = Expression.toNumber(Expression.literal(50.0));
            Expression depth1m = Expression.toNumber(Expression.division(depth, size50));

            Expression circleRadius = Expression.interpolate(
                    Expression.exponential(1.75f),
                    Expression.zoom(),
                    Expression.stop(0, Expression.sum(val0, Expression.product(val1, depth1m))),
                    Expression.stop(10, Expression.sum(val2, Expression.product(val3, depth1m))),
                    Expression.stop(20, Expression.sum(val4, Expression.product(val5, depth1m)))
            );

            // Circle layer with id "depth" drawn from the source named "geojson-source", reading
            // the depth property of each feature.
            CircleLayer  bubbleLayer = new CircleLayer("depth", "geojson-source");
            bubbleLayer.setSourceLayer("geojson-source");

            // Colour blends linearly from green at 0 through yellow at MappingHiScaleMm/2000 to
            // red at MappingHiScaleMm/1000; with 10000 that is yellow at 5 and red at 10 and
            // above.
            bubbleLayer.withProperties(
                    // don't set uniform size, linked to depth
                    PropertyFactory.circleRadius(circleRadius),
                    PropertyFactory.circleColor(
                            Expression.interpolate(
                                    Expression.linear(),
                                    Expression.get("echopro_depth"),
                                    Expression.stop(0.0f, Expression.color(Color.GREEN)), // Shallow
                                    Expression.stop((double)MappingHiScaleMm / 2000d, Expression.color(Color.YELLOW)), // Half depth
                                    Expression.stop((double)MappingHiScaleMm /  1000d, Expression.color(Color.RED))  // Deep
                            )
                    )
            );

            mMapboxMap.getStyle().addLayer(bubbleLayer);

            // The last stored location becomes the sonar fix so centring targets the newest
            // recorded point; cached fixes do not take part in this choice.
            if (mGpsLocations.size() > 0) {
                GpsLocation loc = mGpsLocations.get(mGpsLocations.size() - 1);
                mLastSonarPingCoordinatesReceived = new LatLng(loc.getLatitude(), loc.getLongitude());
            }

            // The camera only moves if mFollowPing is set, because CentreOnLastLocation checks it.
            CentreOnLastLocation();

            // From here on the GPS callback draws fixes directly instead of caching them.
            mCachedDataRestored = true;
        }
    }

    /**
     * Returns the distance in metres from the phone to the newest sonar fix, or null while either
     * position is unknown.
     */
    private Double calculateBuoyDistance() {
        if (mLastUserCoordinatesReceived == null || mLastSonarPingCoordinatesReceived == null) {
            return null;
        }
        return mLastUserCoordinatesReceived.distanceTo(mLastSonarPingCoordinatesReceived);
    }

    /**
     * Replaces the previous pin with one at this fix and removes it after 5 seconds unless a newer
     * fix replaces it first.
     */
    private void displayPinOnLastLocation(GpsLocation location) {
        // No pin until the style has loaded and made the symbol manager.
        if (symbolManager == null) {
            return;
        }

        // Only one pin exists at a time, so the old symbol is deleted before a new one is created.
        if (lastLocationPinAnnotation != null) {
            symbolManager.delete(lastLocationPinAnnotation);
        }

        lastLocationPinAnnotation = symbolManager.create(new SymbolOptions()
                .withLatLng(new LatLng(location.getLatitude(), location.getLongitude()))
                .withIconImage(BUOY_LOCATION_IMAGE_ID)
                .withIconSize(1.5f));

        // removes update animation if user is receiving rapid GPS updates
        hideLastLocationBuoyHandler.removeCallbacksAndMessages(null);
        // With fixes one second apart the pin stays up; after 5 seconds without a fix it is
        // deleted and the reference cleared.
        hideLastLocationBuoyHandler.postDelayed(() -> {
            symbolManager.delete(lastLocationPinAnnotation);
            lastLocationPinAnnotation = null;
        }, 5000);
    }

    /**
     * Turns following on; the camera moves now only if a sonar fix has arrived, otherwise the next
     * fix moves it.
     */
    public void centre(View v) {
        mFollowPing = true;

        if (mAnyPingsReceived)
            CentreOnLastLocation();
    }

    private void CentreOnLastLocation() {
        // Sonar position first, then the phone position; if neither is known nothing happens.
        LatLng position = (mLastSonarPingCoordinatesReceived != null) ? mLastSonarPingCoordinatesReceived : mLastUserCoordinatesReceived;

        if (position != null) {
            // Fixed view: zoom 18, north up and no tilt, animated over 500 ms.
            CameraUpdate cameraPosition = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(position))
                            .zoom(18)
                            .bearing(0)
                            .tilt(0)
                            .build());

            runOnUiThread(() -> {
                // mFollowPing and the map are checked again when the posted block runs, so a
                // change made in between is respected.
                if ((mFollowPing) && (mMapboxMap != null)) {
                    mMapboxMap.animateCamera(cameraPosition, 500);
                }
            });
        }
    }

    /**
     * Adds a marker view at the position showing the depth in metres and feet and the coordinates
     * to five decimals.
     */
    private void DrawMarkerView(double depth, LatLng position) {
        View customView = LayoutInflater.from(this).inflate(R.layout.view_map_marker, null);
        customView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView depthText = customView.findViewById(R.id.map_marker_depth);
        // Feet use a factor of 3.33, so a depth of 2 shows "2.00m / 6.66ft"; Locale.ENGLISH keeps
        // a dot as the decimal mark.
        depthText.setText(String.format(Locale.ENGLISH, "%.2fm / %.2fft", depth, depth * 3.33));
        TextView locationText = customView.findViewById(R.id.map_marker_location);
        locationText.setText(String.format(Locale.ENGLISH, "%.5f, %.5f", position.getLatitude(), position.getLongitude()));

        mMarker = new MarkerView(position, customView);
        mMarkerViewManager.addMarker(mMarker);

    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
        mapView.onResume();

        // Re-adds the listeners that onPause removed, so the map keeps updating when the page
        // comes back.
        BuoyStatusThread.addStatusListener(mStatusCallback);
        mSonarDataViewModel.AddGpsLocCallback(mGpsLocCallback);

        // Metres use integer division, so 10000 mm shows "10 m"; feet multiply by
        // Settings.FeetPerMetre and truncate toward zero.
        if (Settings.getInstance().isDepthMetric()) {
            ((TextView) findViewById(R.id.scale_lo_text)).setText(String.format(Locale.ENGLISH, "%d m", MappingLoScaleMm/1000));
            ((TextView) findViewById(R.id.scale_hi_text)).setText(String.format(Locale.ENGLISH, "%d m", MappingHiScaleMm/1000));
        }
        else {
            ((TextView) findViewById(R.id.scale_lo_text)).setText(String.format(Locale.ENGLISH, "%d ft", (int)((double)MappingLoScaleMm*Settings.FeetPerMetre/1000.0)));
            ((TextView) findViewById(R.id.scale_hi_text)).setText(String.format(Locale.ENGLISH, "%d ft", (int)((double)MappingHiScaleMm*Settings.FeetPerMetre/1000.0)));
        }

        // Every resume puts the buoy back in sonar mode at the saved frequency; onPause stops it.
        buoy.switchToSonar(Settings.getInstance().getSonarFrequency());
    }

    @Override
    public void onPause() {
        // Listeners are removed first so no status or GPS callback reaches this page while it is
        // paused.
        BuoyStatusThread.removeStatusListener(mStatusCallback);
        mSonarDataViewModel.RemoveGpsLocCallback();

        buoy.stopVideoAndSonar();

        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Removes the listeners and the EventBus subscription so the page is not kept alive or
        // called after it is destroyed.
        BuoyStatusThread.removeStatusListener(mStatusCallback);
        mSonarDataViewModel.RemoveGpsLocCallback();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void camera(View v) {
        // With a buoy Wi-Fi connection the camera page opens above its parent stack; without one a
        // toast is shown and this page closes.
        if (buoy.checkWifiConnection(getApplicationContext())) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(new Intent(this, CameraLiveActivity.class))
                    .startActivities();
        } else {
            Toast.makeText(this, "WiFi is not connected to an Echo Pro device", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void sonar(View v) {
        // Same Wi-Fi check as camera, but opens the live sonar page.
        if (buoy.checkWifiConnection(getApplicationContext())) {
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(new Intent(this, SonarLiveActivity.class))
                    .startActivities();
        } else {
            Toast.makeText(this, "WiFi is not connected to an Echo Pro device", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void settings(View v) {
        startActivity(new Intent(this, UserSettingsActivity.class));
    }

    private void downloadRegionDialog() {
        // Set up download interaction. Display a dialog
        // when the user clicks download button and require
        // a user-provided region name
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText regionNameEdit = new EditText(this);
        regionNameEdit.setHint("Enter name");

        // Build the dialog box
        builder.setTitle("Name new region")
                .setView(regionNameEdit)
                .setMessage("Downloads the map region you currently are viewing")
                .setPositiveButton("Download", (DialogInterface dialog, int which) -> {
                        String regionName = regionNameEdit.getText().toString();
                        // Require a region name to begin the download.
                        // If the user-provided string is empty, display
                        // a toast message and do not begin download.
                        if (regionName.length() == 0) {
                            Toast.makeText(this, "Region name cannot be empty.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Begin download process
                            downloadRegion(regionName);
                        }
                }).setNegativeButton("Cancel", (DialogInterface dialog, int which) -> {
                    // Cancel the dialog
                    dialog.cancel();
                }
        );
        // Display the dialog
        builder.show();
    }

    /**
     * The offline region covers the visible bounds from the current zoom up to the map's maximum
     * zoom, at the screen density.
     */
    private void downloadRegion(final String regionName) {
        // Begin download process
        startProgress();

        // Create offline definition using the current
        // style and boundaries of visible map area
        String styleUrl =  mMapboxMap.getStyle().getUrl();
        LatLngBounds bounds = mMapboxMap.getProjection().getVisibleRegion().latLngBounds;
        double minZoom = mMapboxMap.getCameraPosition().zoom;
        double maxZoom = mMapboxMap.getMaxZoomLevel();
        float pixelRatio = this.getResources().getDisplayMetrics().density;
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                styleUrl, bounds, minZoom, maxZoom, pixelRatio);

        // Build a JSONObject using the user-defined offline region title,
        // convert it into string, and use it to create a metadata variable.
        // The metadata variable is then passed to createOfflineRegion()
        try {
            // Metadata is a one-field JSON object holding the region name, encoded as UTF-8 bytes;
            // getRegionName reverses this.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_FIELD_REGION_NAME, regionName);
            String json = jsonObject.toString();
            byte[] metadata = json.getBytes(JSON_CHARSET);

            // Create the offline region and launch the download
            offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
                @Override
                public void onCreate(OfflineRegion offlineRegion) {
                    Log.d("ContentValues", "Offline region created: " + regionName);
                    // The new region is stored in the field before launchDownload, which reads it
                    // from there.
                    MappingLiveActivity.this.offlineRegion = offlineRegion;
                    launchDownload();
                }

                @Override
                public void onError(String error) {
                    Log.e("ContentValues", "Error: " + error);
                    // The buttons come back, so the user can try again.
                    endProgress(error);
                }
            });
        } catch (Exception exception) {
            Log.e("ContentValues", "Failed to encode metadata: " + exception.getMessage());
        }
    }

    /**
     * Requires offlineRegion to have been set by the create callback in downloadRegion.
     */
    private void launchDownload() {
        // Set up an observer to handle download progress and
        // notify the user when the region is finished downloading
        offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
            @Override
            public void onStatusChanged(OfflineRegionStatus status) {
                // Calculate the download percentage and update the progress bar
                double percentage = status.getRequiredResourceCount() >= 0
                        ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) : 0.0;

                // On completion endProgress restores the buttons and shows the success toast;
                // isEndNotified stops later status calls from repeating it.
                if (status.isComplete()) {
                    // Download complete
                    endProgress("Region downloaded successfully.");
                    return;
                } else if (status.isRequiredResourceCountPrecise()) {
                    // Switch to determinate state
                    setPercentage((int) Math.round(percentage));
                }

                // Debug
                Log.d("ContentValues", String.format("%s/%s resources; %s bytes downloaded.",
                        String.valueOf(status.getCompletedResourceCount()),
                        String.valueOf(status.getRequiredResourceCount()),
                        String.valueOf(status.getCompletedResourceSize())));

            }

            @Override
            public void onError(OfflineRegionError error) {
                // Download errors and the tile limit are only logged; the progress bar and buttons
                // stay as they are.
                Log.e("ContentValues", "onError reason: " + error.getReason());
                Log.e("ContentValues", "onError message: " + error.getMessage());
            }

            @Override
            public void mapboxTileCountLimitExceeded(long limit) {
                Log.e("ContentValues", "Mapbox tile count limit exceeded: " + limit);
            }
        });

        // Change the region state
        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
    }

    private void downloadedRegionList() {
        // Reset to 0 to match the item preselected in the dialog, so pressing a button without
        // choosing acts on the first region.
        regionSelected = 0;
        // Query the DB asynchronously
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(final OfflineRegion[] offlineRegions) {
                // Check result. If no regions have been
                // downloaded yet, notify user and return
                if (offlineRegions == null || offlineRegions.length == 0) {
                    Toast.makeText(MappingLiveActivity.this, "You have no regions yet.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Add all of the region names to a list
                ArrayList<String> offlineRegionsNames = new ArrayList<>();
                for (OfflineRegion offlineRegion: offlineRegions) {
                    offlineRegionsNames.add(getRegionName(offlineRegion));
                }
                // Names are in the same order as offlineRegions, so a chosen index maps straight
                // to its region.
                final CharSequence[] items = offlineRegionsNames.toArray(new CharSequence[offlineRegionsNames.size()]);

                // Build a dialog containing the list of regions
                AlertDialog dialog = new AlertDialog.Builder(MappingLiveActivity.this)
                        .setTitle("List")
                        .setSingleChoiceItems(items, 0 ,(dialog1, which) -> regionSelected = which)
                        .setPositiveButton("Navigate to", (dialog12, which) -> {
                            // Get the region bounds and zoom
                            Toast.makeText(MappingLiveActivity.this, items[regionSelected], Toast.LENGTH_LONG).show();
                            // The camera goes to the centre of the region's bounds at the region's
                            // minimum zoom, the zoom it was saved from.
                            LatLngBounds bounds = offlineRegions[regionSelected].getDefinition().getBounds();
                            double regionZoom = ((OfflineTilePyramidRegionDefinition)
                                    offlineRegions[regionSelected].getDefinition()).getMinZoom();

                            // Create new camera position
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(bounds.getCenter())
                                    .zoom(regionZoom)
                                    .build();

                            // Move camera to new position
                            mMapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }).setNeutralButton("Delete", (dialog13, which) -> {
                            // Make progressBar indeterminate and
                            // set it to visible to signal that
                            // the deletion process has begun
                            progressBar.setIndeterminate(true);
                            // An indeterminate bar shows while the delete runs; both callbacks
                            // hide it and reset it to determinate.
                            progressBar.setVisibility(View.VISIBLE);

                            // Begin the deletion process
                            offlineRegions[regionSelected].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                                @Override
                                public void onDelete() {
                                    // Once the region is deleted, remove the
                                    // progressBar and display a toast
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressBar.setIndeterminate(false);
                                    Toast.makeText(MappingLiveActivity.this, "Region deleted", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(String error) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressBar.setIndeterminate(false);
                                    Log.e("ContentValues", "Error: " + error);
                                }
                            });
                        }).setNegativeButton("Cancel", (DialogInterface dialog14, int which) -> {
                            // When the user cancels, don't do anything.
                            // The dialog will automatically close
                        }).create();
                dialog.show();
            }

            @Override
            public void onError(String error) {
                Log.e("ContentValues", "Error: " + error);
            }
        });
    }

    /**
     * Falls back to "Region " plus the region id when the metadata cannot be decoded, for example
     * "Region 7".
     */
    private String getRegionName(OfflineRegion offlineRegion) {
        // Get the region name from the offline region metadata
        String regionName;

        try {
            byte[] metadata = offlineRegion.getMetadata();
            String json = new String(metadata, JSON_CHARSET);
            JSONObject jsonObject = new JSONObject(json);
            regionName = jsonObject.getString(JSON_FIELD_REGION_NAME);
        } catch (Exception exception) {
            Log.e("ContentValues", "Failed to decode metadata: " + exception.getMessage());
            regionName = "Region " + offlineRegion.getID();
        }
        return regionName;
    }

    /**
     * Disables both buttons so a second download or list cannot start, and clears isEndNotified
     * for this download.
     */
    private void startProgress() {
        // Disable buttons
        downloadButton.setEnabled(false);
        listButton.setEnabled(false);

        // Start and show the progress bar
        isEndNotified = false;
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the bar to determinate and shows a whole percentage from 0 to 100.
     */
    private void setPercentage(final int percentage) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(percentage);
    }

    /**
     * Enables the buttons again, hides the bar and shows the message, at most once per
     * startProgress.
     */
    private void endProgress(final String message) {
        // Don't notify more than once
        if (isEndNotified) {
            return;
        }

        // Enable buttons
        downloadButton.setEnabled(true);
        listButton.setEnabled(true);

        // Stop and hide the progress bar
        isEndNotified = true;
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);

        // Show a toast
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
