/*
 * Replays one recorded sonar session as a horizontal strip of pings beside a Mapbox map of the
 * session's GPS track. onCreate reads the session id and starts loading the session details, the
 * ping paged list and the map. It then attaches a scroll listener that shows the depth and
 * position of the first fully visible ping and re-centres the map on it. When scrolling stops,
 * RefreshVerticalScale picks a depth range from the on-screen pings and gives it to both the scale
 * bar and the adapter. Once the map style loads, triggerMapUpdate draws each GPS location as a
 * circle sized and coloured by its estimated depth, and panning or pinching the map hides the
 * centre pin until the strip is scrolled again.
 */
package com.torsarel.fsep.sonar.sonar_replay;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.EditNoteDialog;
import com.torsarel.fsep.map.BaseMappingActivity;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;
import com.torsarel.fsep.persistence.session.GetSessionDetailsAsyncTask;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.sonar.SonarScaleBar;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.mapbox.mapboxsdk.style.expressions.Expression.exponential;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.linear;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.product;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.sum;
import static com.mapbox.mapboxsdk.style.expressions.Expression.toNumber;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;

/**
 * mapView, mMapboxMap, mCurrentSessionId, mGpsLocations and the marker and symbol helpers are
 * inherited, and the lifecycle overrides below keep the MapView in step with the activity.
 */
public class SonarAndMappingActivity extends BaseMappingActivity
{
    RecyclerView mRvPings;
    PingAdapter mPingAdapter;
    LinearLayoutManager mLayoutManager;
    SonarScaleBar mScaleBar;
    /**
     * Filled in by the session details task and null until that callback runs, which
     * editSessionNotes checks.
     */
    private Session mSession = null;
    private SonarDataViewModel mSonarModel;
    /**
     * Overlay marking the map centre: a ping scroll makes it visible, and a hand pan or pinch of
     * the map hides it.
     */
    ImageView mapPin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");

        setContentView(R.layout.activity_sonar_and_mapping);

        Bundle extras = getIntent().getExtras();
        // Without a SessionId extra, mCurrentSessionId keeps its inherited value.
        if (extras != null && !extras.isEmpty() && extras.containsKey("SessionId")) {
            mCurrentSessionId = extras.getInt("SessionId");
        }

        // Both lookups return the same activity-scoped ViewModel instance, so model and
        // mSonarModel are interchangeable.
        final SonarDataViewModel
                model = ViewModelProviders.of(this).get(SonarDataViewModel.class);
        mSonarModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);

        // The callback fills the title and date views once the session has loaded, and until then
        // mSession is null.
        new GetSessionDetailsAsyncTask(mSonarModel, session -> {
            mSession = session;
            ((TextView) findViewById(R.id.replay_file_name)).setText(mSession.getTitle());
            ((TextView) findViewById(R.id.replay_date)).setText(mSession.getModifiedDate());
        }).execute(mCurrentSessionId);

        mapPin = findViewById(R.id.mapPin);
        mapView = findViewById(R.id.mapView);
        // The saved state is forwarded to the MapView before configureMapView asks it for the map.
        mapView.onCreate(savedInstanceState);
        configureGpsLocationsAsyncTask();
        configureMapView();

        mScaleBar = findViewById(R.id.sonar_scale_bar);
        mRvPings = findViewById(R.id.recyclerViewPings);
        mRvPings.setHasFixedSize(true);

        mPingAdapter = new PingAdapter();
        mRvPings.setAdapter(mPingAdapter);

        // With reverseLayout true, adapter position 0 sits at the right edge and later pings
        // extend to the left.
        mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                true);
        mRvPings.setLayoutManager(mLayoutManager);

        // Each paged list emitted for this session replaces the adapter's list while the activity
        // is at least started.
        model.SetupReplaySessionPingPagedList(mCurrentSessionId).observe(this, mPingAdapter::submitList);
        mRvPings.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // As in SonarReplayActivity: rescaled only when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    RefreshVerticalScale();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the first completely visible ping, so a ping partly scrolled off the edge
                // is skipped. While none is fully visible, or none is bound at that position, the
                // readouts are left unchanged.
                PingAdapter.ViewHolder holder = (PingAdapter.ViewHolder)mRvPings.findViewHolderForLayoutPosition(mLayoutManager.findFirstCompletelyVisibleItemPosition());
                if (holder == null) {
                    return;
                }

                // depthMm is cast to double before dividing, so 12340 mm shows as 12.34m rather
                // than 12.00m. The feet branch scales those metres by Settings.FeetPerMetre.
                if(Settings.getInstance().isDepthMetric()) {
                    ((TextView) findViewById(R.id.replay_depth)).setText(String.format(Locale.ENGLISH, "%.2fm", (double)holder.depthMm/1000));
                }
                else {
                    ((TextView) findViewById(R.id.replay_depth)).setText(String.format(Locale.ENGLISH, "%.2fft", (double)holder.depthMm/1000 * Settings.FeetPerMetre));
                }
                double latitude = holder.mPing.getLatitude();
                double longitude = holder.mPing.getLongitude();
                ((TextView) findViewById(R.id.replay_location)).setText(String.format(Locale.ENGLISH, "%.6f, %.6f", latitude, longitude));
                // The pin is shown on every scroll step, even when the check below fails and the
                // camera is not moved.
                mapPin.setVisibility(View.VISIBLE);
                // Pings whose position truncates to 0,0 leave the camera where it is.
                if (areCoordinatesValid(latitude, longitude)) {
                    centreOnCoordinates(latitude, longitude);
                }
            }
        });

        // As in SonarReplayActivity: the first scan waits until the pings are attached.
        mRvPings.postDelayed(this::RefreshVerticalScale, 2000);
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

    /**
     * Current vertical range in millimetres, shared by the scale bar and the adapter. It starts at
     * the largest scale until the first refresh.
     */
    int mDrawDepthMm = 50000;
    /**
     * Candidate ranges in ascending order; RefreshVerticalScale takes the first one greater than
     * the padded maximum depth.
     */
    private Integer[] verticalScales = {
            5000,
            10000,
            15000,
            20000,
            25000,
            30000,
            40000,
            50000
    };

    /**
     * Only child views attached to the RecyclerView are scanned, so the range follows the pings on
     * screen rather than the whole session.
     */
    void RefreshVerticalScale() {
        final int pingsToScan = mRvPings.getChildCount();
        int maxPingDepthMm = 0;

        for(int i = 0; i < pingsToScan; i++) {
            View v = mRvPings.getLayoutManager().getChildAt(i);
            if(null != v) {
                PingAdapter.ViewHolder vh = (PingAdapter.ViewHolder) mRvPings.getChildViewHolder(v);

                if(vh.depthMm > maxPingDepthMm) {
                    maxPingDepthMm = vh.depthMm;
                }
            }
        }

        // TODO : Make displayed scale factor a sensible variable or equation
        maxPingDepthMm *= 1.25;

        // The compound multiply above truncates back to int and adds 25% headroom. A 7000 mm
        // maximum becomes 8750 and selects 10000, and with no children the maximum stays 0 and
        // selects 5000. A padded value of 50000 or more matches nothing and keeps this default.
        mDrawDepthMm = 50000;

        for(Integer drawDepthMm : verticalScales) {
            if (maxPingDepthMm < drawDepthMm) {
                mDrawDepthMm = drawDepthMm;
                break;
            }
        }

        // The scale bar and the adapter get the same value, and notifyDataSetChanged rebinds each
        // ping so it is drawn against the new range.
        mScaleBar.SetDisplayDepth(mDrawDepthMm);
        mPingAdapter.displayDepthMm = mDrawDepthMm;
        mPingAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until the session details have loaded.
     */
    public void editSessionNotes(View view){
        if(mSession != null){
            EditNoteDialog.display(getSupportFragmentManager(), mSession, mSonarModel);
        }
    }

    /**
     * Everything inside runs after the style finishes loading, so mMapboxMap stays null until
     * then. centreOnCoordinates and triggerMapUpdate check for that.
     */
    @Override
    protected void configureMapView() {
        mapView.getMapAsync(mapboxMap ->
                mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", style -> {
                    this.mMapboxMap = mapboxMap;
                    this.mMapboxMap.addOnMapClickListener(this);
                    this.mMapboxMap.addOnMapLongClickListener(this);
                    // Draws the track now if mGpsLocations is already set; otherwise
                    // triggerMapUpdate returns without drawing.
                    triggerMapUpdate();
                    mMarkerViewManager = new MarkerViewManager(mapView, mMapboxMap);
                    symbolManager = new SymbolManager(mapView, mapboxMap, style);
                    symbolManager.setIconAllowOverlap(true);
                    symbolManager.setIconIgnorePlacement(true);
                    // Registers the pin-note icon with the style under PIN_NOTE_IMAGE_ID so
                    // symbols can refer to it by that id.
                    style.addImage(PIN_NOTE_IMAGE_ID, BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.map_pin)));
                    symbolManager.addClickListener(symbol -> handleSymbolClicked(symbol));

                    configurePinNotesAsyncTask();

                    // A hand pan or pinch zoom moves the map away from the ping it was centred on,
                    // so the centre pin is hidden as either gesture begins.
                    mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
                        @Override
                        public void onMoveBegin(@NonNull MoveGestureDetector detector) {
                            mapPin.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onMove(@NonNull MoveGestureDetector detector) {

                        }
                        @Override
                        public void onMoveEnd(@NonNull MoveGestureDetector detector) {

                        }
                    });
                    mapboxMap.addOnScaleListener(new MapboxMap.OnScaleListener() {
                        @Override
                        public void onScaleBegin(@NonNull StandardScaleGestureDetector detector) {
                            mapPin.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onScale(@NonNull StandardScaleGestureDetector detector) {

                        }
                        @Override
                        public void onScaleEnd(@NonNull StandardScaleGestureDetector detector) {

                        }
                    });

                }));
    }

    /**
     * Returns early until the map, its style and mGpsLocations all exist.
     */
    @Override
    protected void triggerMapUpdate() {
        if (null == mMapboxMap || null == mMapboxMap.getStyle() || null == mGpsLocations) {
            return;
        }

        // An empty track only shows a toast; otherwise a short toast reports the count before
        // drawing.
        if (mGpsLocations.size() == 0) {
            Toast.makeText(
                    SonarAndMappingActivity.this,
                    "There are no GPS locations to show in this log file!",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        else {
            Toast.makeText(
                    SonarAndMappingActivity.this,
                    "We have " + mGpsLocations.size() + " locations to show!",
                    Toast.LENGTH_SHORT
            ).show();
        }

        // Create a list to store our feature-points
        List<Feature> symbolLayerIconFeatureList = new ArrayList<>();
        // GeoJSON points take longitude first, and each point carries its estimated depth as
        // echopro_depth for the layer expressions.
        for (GpsLocation gpsLocation : mGpsLocations) {
            Feature feature = Feature.fromGeometry(Point.fromLngLat(gpsLocation.getLongitude(), gpsLocation.getLatitude()));
            feature.addNumberProperty("echopro_depth", gpsLocation.getEstDepth());
            symbolLayerIconFeatureList.add(feature);
        }
        FeatureCollection featureCollection = FeatureCollection.fromFeatures(symbolLayerIconFeatureList);
        GeoJsonSource featureGeoJsonSource = new GeoJsonSource("geojson-source", featureCollection);
        mMapboxMap.getStyle().addSource(featureGeoJsonSource);

        // scale is the depth divided by 50, so a depth of 25 gives 0.5.
        Expression scale = toNumber(Expression.division(toNumber(get("echopro_depth")), toNumber(literal(50.0))));

        // Radius is 2 plus 2 times scale up to zoom 10, then rises exponentially with base 1.75 to
        // 20 plus 20 times scale at zoom 20. With scale 0.5 that is 3 at zoom 10 and 30 at zoom
        // 20. Colour runs from green at depth 0 through yellow at 5 to red at 10 and beyond.
        CircleLayer bubbles = new CircleLayer("population", "geojson-source");
        bubbles.setSourceLayer("geojson-source");
        bubbles.withProperties(
                circleRadius(
                        interpolate(
                                exponential(1.75f), zoom(),
                                stop(0, sum(toNumber(literal(2.0)), product(toNumber(literal(2.0)), scale))),
                                stop(10, sum(toNumber(literal(2.0)), product(toNumber(literal(2.0)), scale))),
                                stop(20, sum(toNumber(literal(20.0)), product(toNumber(literal(20.0)), scale)))
                        )
                ),
                // Circle colour interpolated from echopro_depth
                circleColor(
                        interpolate(
                                linear(), get("echopro_depth"),
                                stop(0f, Expression.color(Color.GREEN)),
                                stop(5f, Expression.color(Color.YELLOW)),
                                stop(10f, Expression.color(Color.RED))
                        )
                )
        );

        mMapboxMap.getStyle().addLayer(bubbles);

        //Add animation to move camera to last point
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(mGpsLocations.get(mGpsLocations.size()-1).getLatitude(), mGpsLocations.get(mGpsLocations.size()-1).getLongitude())) // Sets the new camera position
                .zoom(18) // Sets the zoom
                .tilt(0)
                .build(); // Creates a CameraPosition from the builder

        // Flies to the last recorded location at zoom 18 over one second.
        mMapboxMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(position), 1000);
    }

    /**
     * Builds a north-up, untilted camera at zoom 18 and animates to it over half a second on the
     * UI thread. Before the map is ready the call does nothing.
     */
    private void centreOnCoordinates(double lat, double lon) {

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lon))
                .zoom(18)
                .bearing(0)
                .tilt(0)
                .build());

        runOnUiThread(() -> {
            if(null != mMapboxMap) {
                mMapboxMap.animateCamera(update, 500);
            }
        });
    }

    private boolean areCoordinatesValid(final double latitude, final double longitude) {
        // The cast truncates toward zero, so -0.9 and 0.9 both become 0.
        final int lat = (int)latitude;
        final int lon = (int)longitude;

        // Only coordinates within a degree of 0,0, where a position never fixed reads, are treated
        // as invalid; the equator and the prime meridian are valid.
        if((0 == lat) && (0 == lon)) {
            return false;
        }

        // For example, (0.5, 51.4) truncates to 0 and 51 and passes, while (0.9, -0.9) truncates
        // to 0 and 0 and fails.
        return true;
    }
}
