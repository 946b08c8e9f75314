/*
 * Replays a recorded session on a Mapbox map: it loads the session's details and GPS locations,
 * draws each location as a circle sized and coloured by depth, and lets the user delete points
 * before saving. triggerMapUpdate turns mGpsLocations into features, copies them into temporary
 * lists, and pushes the temporary features into a GeoJSON source that a circle layer reads. Delete
 * mode changes only the temporary copies. Cancel rebuilds them from the stored lists, while save
 * copies them back and replaces the session's locations in the view model. Taps query rendered
 * depth markers: in delete mode they remove the marker and its location, otherwise they open a
 * marker view showing the depth.
 */
package com.torsarel.fsep.map.replay;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.EditNoteDialog;
import com.torsarel.fsep.dialogs.PinNoteDialog;
import com.torsarel.fsep.map.BaseMappingActivity;
import com.torsarel.fsep.map.FeatureArray;
import com.torsarel.fsep.map.live.MappingLiveActivity;
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;
import com.torsarel.fsep.persistence.pinNote.PinNote;
import com.torsarel.fsep.persistence.session.GetSessionDetailsAsyncTask;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.settings.Settings;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * {@link BaseMappingActivity} view of recorded mapping data using GPS and sonar (echosounder) values.
 */

public class MappingReplayActivity extends BaseMappingActivity {
    /**
     * Shown together with infoLabel only while delete mode is on; see deleteModeChanged.
     */
    private LinearLayout bottomBarContainer;
    private TextView infoLabel;

    /**
     * Editable copy of mFeatures keyed by feature_id, and the set the GeoJSON source actually
     * displays; null until triggerMapUpdate calls resetTemporaryLists.
     */
    private FeatureArray temporaryFeatures;
    /**
     * Copy of mGpsLocations that delete mode edits; changes here reach the view model only through
     * saveButtonClicked.
     */
    private List<GpsLocation> temporaryLocations;

    /**
     * Filled asynchronously by the session details task, so it stays null for a while after
     * onCreate.
     */
    private Session mSession = null;

    private boolean isDeleteModeEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");

        setContentView(R.layout.activity_mapping_replay);

        mapView = findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        infoLabel = findViewById(R.id.infoLabel);
        bottomBarContainer = findViewById(R.id.bottomBarContainer);

        // HANDLE INTENT MESSAGES
        Bundle bundle = getIntent().getExtras();
        // Only a bundle carrying "SessionId" changes mCurrentSessionId; otherwise it keeps
        // whatever value it already had.
        if (bundle != null && !bundle.isEmpty() && bundle.containsKey("SessionId")) {
            // If we have a session ID passed in, we're looking at a specific session
            mCurrentSessionId = bundle.getInt("SessionId");
        }

        // The callback writes the session title and modified date into the header once the lookup
        // finishes, and also sets mSession, which note editing needs.
        new GetSessionDetailsAsyncTask(mSonarDataViewModel, session -> {
            mSession = session;
            ((TextView) findViewById(R.id.replay_file_name)).setText(mSession.getTitle());
            ((TextView) findViewById(R.id.replay_date)).setText(mSession.getModifiedDate());
        }).execute(mCurrentSessionId);

        configureGpsLocationsAsyncTask();
        configureMapView();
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

        // Scale labels use integer division, so a scale of 2500 mm shows "2 m"; the imperial
        // branch converts millimetres to feet and truncates the same way.
        if (Settings.getInstance().isDepthMetric()) {
            ((TextView) findViewById(R.id.scale_lo_text)).setText(String.format(Locale.ENGLISH, "%d m", MappingLiveActivity.MappingLoScaleMm / 1000));
            ((TextView) findViewById(R.id.scale_hi_text)).setText(String.format(Locale.ENGLISH, "%d m", MappingLiveActivity.MappingHiScaleMm / 1000));
        } else { // imperial
            ((TextView) findViewById(R.id.scale_lo_text)).setText(String.format(Locale.ENGLISH, "%d ft", (int) ((double) MappingLiveActivity.MappingLoScaleMm * Settings.FeetPerMetre / 1000.0)));
            ((TextView) findViewById(R.id.scale_hi_text)).setText(String.format(Locale.ENGLISH, "%d ft", (int) ((double) MappingLiveActivity.MappingHiScaleMm * Settings.FeetPerMetre / 1000.0)));
        }
    }

    @Override
    public void onPause() {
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
        super.onDestroy();

        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void triggerMapUpdate() {
        // Does nothing until the map, its style and the location list are all available.
        if (mMapboxMap != null && mMapboxMap.getStyle() != null && mGpsLocations != null) {
            // An empty list returns before any source, layer or camera change is made.
            if (mGpsLocations.size() == 0) {
                Toast.makeText(this, "There are no GPS locations to show in this log file!", Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(this, "We have " + mGpsLocations.size() + " locations to show!", Toast.LENGTH_SHORT).show();

            // The temporary copies are built from the features added here, so the displayed source
            // starts with every recorded point.
            for (GpsLocation loc : mGpsLocations) {
                AddLocationToFeatureList(loc);
            }

            // Must come before RefreshDepthMarkerLayer, which reads temporaryFeatures.
            resetTemporaryLists();
            RefreshDepthMarkerLayer();

            // Circle radius grows with zoom level and with depth / 50
            Expression fillRadius = Expression.interpolate(
                    Expression.exponential(1.75f), Expression.zoom(),
                    Expression.stop(0, Expression.sum(Expression.toNumber(Expression.literal(2.0)),
                            Expression.product(Expression.toNumber(Expression.literal(2.0)),
                                    Expression.division(Expression.toNumber(Expression.get("echopro_depth")),
                                            Expression.toNumber(Expression.literal(50.0))
                                    )))),
                    Expression.stop(10, Expression.sum(Expression.toNumber(Expression.literal(2.0)),
                            Expression.product(Expression.toNumber(Expression.literal(2.0)),
                                    Expression.division(Expression.toNumber(Expression.get("echopro_depth")),
                                            Expression.toNumber(Expression.literal(50.0))
                                    )))),
                    Expression.stop(20, Expression.sum(Expression.toNumber(Expression.literal(20.0)),
                            Expression.product(Expression.toNumber(Expression.literal(20.0)),
                                    Expression.division(Expression.toNumber(Expression.get("echopro_depth")),
                                            Expression.toNumber(Expression.literal(50.0))
                                    ))))
            );

            // With the radius above, a depth of 25 gives 2 + 2 × 0.5 = 3 px at zooms 0 to 10 and
            // 20 + 20 × 0.5 = 30 px at zoom 20, interpolated exponentially (base 1.75) in between;
            // the colour blends linearly from green at 0 through yellow at 5 to red at 10 and
            // stays red beyond.
            Expression fillColor = Expression.interpolate(
                    Expression.linear(), Expression.get("echopro_depth"),
                    // transition between depths
                    // green - yellow - red
                    Expression.stop(0f, Expression.color(android.graphics.Color.GREEN)),
                    Expression.stop(5f, Expression.color(android.graphics.Color.YELLOW)),
                    Expression.stop(10f, Expression.color(android.graphics.Color.RED))
            );

            // The layer reads from the source id "geojson-source", the id RefreshDepthMarkerLayer
            // gives the source it creates.
            CircleLayer myLayer = new CircleLayer("population", "geojson-source");
            myLayer.setSourceLayer("geojson-source");
            myLayer.withProperties(
                    PropertyFactory.circleRadius(fillRadius),
                    PropertyFactory.circleColor(fillColor)
            );

            mMapboxMap.getStyle().addLayer(myLayer);

            // Centres on the last recorded location at zoom 18 and animates there over 1000 ms.
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(mGpsLocations.get(mGpsLocations.size() - 1).getLatitude(), mGpsLocations.get(mGpsLocations.size() - 1).getLongitude())) // Sets the new camera position
                    .zoom(18) // Set the zoom level
                    .tilt(0) // Set the camera tilt
                    .build(); // Builds the CameraPosition object from the builder


            mMapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
        }
    }

    public void editMapSessionNotes(View view) {
        // Ignored until the session details have arrived.
        if (mSession != null)
            EditNoteDialog.display(getSupportFragmentManager(), mSession, mSonarDataViewModel);
    }

    // We replay logs here, every time we refresh, update temporary values instead of database
    @Override
    protected void RefreshDepthMarkerLayer() {
        // The source is created and added to the style on the first call; later calls swap in the
        // current temporary features, so deletions and cancels redraw without adding a second
        // source.
        runOnUiThread(() -> {
            if (mGeoJsonSource == null) {
                mGeoJsonSource = new GeoJsonSource("geojson-source", FeatureCollection.fromFeatures(temporaryFeatures.getValueList()));
                mMapboxMap.getStyle().addSource(mGeoJsonSource);
            } else {
                mGeoJsonSource.setGeoJson(FeatureCollection.fromFeatures(temporaryFeatures.getValueList()));
            }
        });
    }

    /**
     * Discards unsaved deletions by rebuilding both temporary collections from the stored ones;
     * the collections are new, so removing entries from them leaves mFeatures and mGpsLocations
     * untouched.
     */
    private void resetTemporaryLists() {
        temporaryFeatures = new FeatureArray();

        for (Feature feature : mFeatures.getValueList()) {
            int FeatureId = feature.getNumberProperty("feature_id").intValue();
            temporaryFeatures.put(FeatureId, feature);
        }

        temporaryLocations = new ArrayList<>();
        temporaryLocations.addAll(mGpsLocations);
    }

    /**
     * Reverse of resetTemporaryLists: the stored collections are replaced by new ones holding
     * whatever survived delete mode.
     */
    private void saveTemporaryChanges() {
        mFeatures = new FeatureArray();

        for (Feature feature : temporaryFeatures.getValueList()) {
            int FeatureId = feature.getNumberProperty("feature_id").intValue();
            mFeatures.put(FeatureId, feature);
        }

        mGpsLocations = new ArrayList<>();
        mGpsLocations.addAll(temporaryLocations);
    }

    /**
     * Removes every location whose GpsId equals the given id; onMapClick passes a feature_id here,
     * so this relies on a feature's id matching its location's GpsId.
     */
    private void deleteLocationFromTemporaryList(Integer GpsId) {
        Iterator<GpsLocation> iterator = temporaryLocations.iterator();
        while (iterator.hasNext()) {
            GpsLocation el = iterator.next();
            if (el.GpsId.equals(GpsId))
                iterator.remove();
        }
    }

    public void deleteModeButtonClicked(View view) {
        isDeleteModeEnabled = true;
        deleteModeChanged();
    }

    /**
     * Leaves delete mode, throws away pending deletions and redraws from the stored data.
     */
    public void cancelButtonClicked(View view) {
        isDeleteModeEnabled = false;
        deleteModeChanged();
        resetTemporaryLists();
        RefreshDepthMarkerLayer();
    }

    /**
     * Commits the temporary lists, then replaces the session's locations by deleting them all and
     * re-adding the remaining list; the delete has to be issued before the add.
     */
    public void saveButtonClicked(View view) {
        isDeleteModeEnabled = false;
        deleteModeChanged();
        saveTemporaryChanges();
        mSonarDataViewModel.deleteSessionLocations(mCurrentSessionId);
        mSonarDataViewModel.addListLocations(mGpsLocations);
    }

    /**
     * Delete mode shows the bottom bar and label, outlines the map in red and clears the
     * symbolManager symbols; leaving it hides them, removes the border and calls
     * configurePinNotesAsyncTask.
     */
    private void deleteModeChanged() {
        int state;
        if (isDeleteModeEnabled) {
            state = View.VISIBLE;
        } else {
            state = View.INVISIBLE;
        }
        bottomBarContainer.setVisibility(state);
        infoLabel.setVisibility(state);

        if (isDeleteModeEnabled) {
            mapView.setBackgroundResource((R.drawable.red_border));
            symbolManager.deleteAll();
        } else {
            mapView.setBackground(null);
            configurePinNotesAsyncTask();
        }
    }

    @Override
    public boolean onMapClick(LatLng point) {
        // Any open marker view is closed on every tap, whatever the tap hits.
        if (mMarker != null) {
            mMarkerViewManager.removeMarker(mMarker);

            mMarker = null;
        }

        // Converts the tap to screen coordinates and collects every rendered feature under it.
        PointF pt = mMapboxMap.getProjection().toScreenLocation(point);
        List<Feature> features = mMapboxMap.queryRenderedFeatures(pt);

        if (features.size() > 0) {
            for (Feature feature : features) {
                // Only features carrying both properties count as depth markers; the break means
                // one tap acts on at most one marker.
                if (feature.hasProperty("echopro_depth") && feature.hasProperty("feature_id")) {
                    if (isDeleteModeEnabled) {
                        // Remove Depth Marker
                        int FeatureId = feature.getNumberProperty("feature_id").intValue();
                        // Removes both the marker and its location from the temporary lists;
                        // nothing is saved until saveButtonClicked.
                        temporaryFeatures.delete(FeatureId);
                        // Remove Location
                        deleteLocationFromTemporaryList(FeatureId);
                        RefreshDepthMarkerLayer();
                    } else {
                        double depth = feature.getNumberProperty("echopro_depth").doubleValue();
                        // Moves the passed point onto the feature's own position, so the marker
                        // view sits on the recorded point rather than the exact tap spot.
                        Point geometry = (Point) feature.geometry();
                        if (geometry != null) {
                            point.setLatitude(geometry.latitude());
                            point.setLongitude(geometry.longitude());
                        }

                        drawMarkerView(depth, point);
                    }

                    break;
                }
            }
        }

        // Returning false leaves the click unconsumed, so Mapbox passes it on to other click
        // listeners.
        return false;
    }

    // Long-press on map to add notes pinned to location
    @Override
    public boolean onMapLongClick(LatLng point) {
        // Long presses are ignored in delete mode; otherwise a note is started at the pressed
        // position and kept in currentPinNote while the dialog is open.
        if (!isDeleteModeEnabled) {
            currentPinNote = new PinNote(mCurrentSessionId, point.getLatitude(), point.getLongitude());
            PinNoteDialog.display(this, this, "Enter notes", null, false);
        }

        return true;
    }
}
