/*
 * Abstract base for map screens: it loads a Mapbox map, draws the session's GPS depth points as a
 * GeoJSON source, and manages pin notes as map symbols backed by the database through
 * SonarDataViewModel. configureMapView needs mapView to be set already; its style callback assigns
 * mMapboxMap, symbolManager and mMarkerViewManager, so any method that uses these requires the
 * style to have loaded. Data is fetched off the main thread, and triggerMapUpdate runs once the
 * map is ready and again when locations arrive. Pin editing goes from a long press or symbol tap
 * to PinNoteDialog and then onOptionClicked, with currentPinNote shared across those steps.
 */
package com.torsarel.fsep.map;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.ConfirmDialog;
import com.torsarel.fsep.dialogs.PinNoteDialog;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;
import com.torsarel.fsep.persistence.pinNote.GetPinNoteDetailsAsyncTask;
import com.torsarel.fsep.persistence.pinNote.GetPinNotesAsyncTask;
import com.torsarel.fsep.persistence.pinNote.InsertPinNoteAsyncTask;
import com.torsarel.fsep.persistence.pinNote.PinNote;
import com.torsarel.fsep.settings.Settings;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.StandardScaleGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

/**
 * Map utility functions for handling the loading and display of the MAPBOX MapView which depend
 * on either db resource access or sensor resource access (GPS). To make use of this functionality,
 * your activity must extend this class.
 */
public abstract class BaseMappingActivity extends FragmentActivity
        implements MapboxMap.OnMapClickListener, MapboxMap.OnMapLongClickListener,
        PinNoteDialog.PinNotesDialogListener, ConfirmDialog.ConfirmDialogListener {

    protected static final String PIN_NOTE_IMAGE_ID = "pin_image_id";
    protected static final String BUOY_LOCATION_IMAGE_ID = "buoy_location_image_id";
    protected MapboxMap mMapboxMap;
    protected GeoJsonSource mGeoJsonSource;
    protected SonarDataViewModel mSonarDataViewModel;
    protected MapView mapView;
    /**
     * -1 means the session id is not known yet; configureGpsLocationsAsyncTask fetches the id in
     * that case, and the pin-notes task overwrites it with the id it reports.
     */
    protected int mCurrentSessionId = -1;
    /**
     * Cleared by the first pan or pinch gesture; nothing in this class sets it back to true.
     */
    protected boolean mFollowPing = true;
    /**
     * The single marker view on screen, showing either a depth readout or a pin's notes; it is
     * removed on the next map click or when the notes view is tapped.
     */
    protected MarkerView mMarker = null;
    protected MarkerViewManager mMarkerViewManager = null;
    protected List<GpsLocation> mGpsLocations = null;
    protected SymbolManager symbolManager;
    /**
     * The pin being created or edited, shared by the long-press handler, the dialog callbacks and
     * deletion.
     */
    protected PinNote currentPinNote;
    /**
     * The symbol of the pin tapped last; handlePinDeletion removes this symbol from the map.
     */
    protected Symbol currentPinNoteAnnotation;
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Features are keyed by GPS id, so a location that arrives again updates its existing feature
     * instead of adding a duplicate.
     */
    protected FeatureArray mFeatures = new FeatureArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSonarDataViewModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops any pending location query from delivering its result to the destroyed
        // activity.
        disposables.dispose();
        super.onDestroy();
    }

    protected void RefreshDepthMarkerLayer() {
        // Runs on the UI thread and needs the style to be loaded. The first call adds the source
        // to the style; later calls only replace its data, because adding a second source with the
        // same id is rejected by Mapbox.
        runOnUiThread(() -> {
            if (mGeoJsonSource == null)
            {
                mGeoJsonSource = new GeoJsonSource(
                        "geojson-source",
                        FeatureCollection.fromFeatures(mFeatures.getValueList()));

                mMapboxMap.getStyle().addSource(mGeoJsonSource);
            }
            else {
                mGeoJsonSource.setGeoJson(FeatureCollection.fromFeatures(mFeatures.getValueList()));
            }
        });
    }

    protected void AddLocationToFeatureList(GpsLocation loc) {
        // An existing feature keeps its original point and only has its properties refreshed. The
        // depth is stored as echopro_depth, which is the property onMapClick looks for.
        Feature feature = mFeatures.get(loc.GpsId);
        if (feature == null)
            feature = Feature.fromGeometry(Point.fromLngLat(loc.getLongitude(), loc.getLatitude()));
        feature.addNumberProperty("feature_id", loc.GpsId);
        feature.addNumberProperty("echopro_depth", loc.getEstDepth());
        mFeatures.put(loc.GpsId, feature);
    }

    protected void configureGpsLocationsAsyncTask() {
        // The lambda writes the field as a side effect, so the location query and any later pin
        // inserts use the fetched id.
        Completable getId = Completable.fromCallable(() -> mCurrentSessionId = mSonarDataViewModel.getCurrentSessionId());
        Single<List<GpsLocation>> getLocationSingle = Single.fromCallable(() -> mSonarDataViewModel.GetLocations(mCurrentSessionId));

        Single<List<GpsLocation>> getLocationsCall = getLocationSingle;
        // The check runs once, when the chain is built. When the id is -1, the id is fetched
        // first, and the location query then reads the updated field when it runs; otherwise the
        // known id is used directly.
        if (mCurrentSessionId == -1) {
            getLocationsCall = getId.andThen(getLocationSingle);
        }

        // Database work runs on the io scheduler and the result is handled on the main thread,
        // where mGpsLocations is filled before triggerMapUpdate is called.
        disposables.add(getLocationsCall.subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(result -> {
                    mGpsLocations = result;
                    triggerMapUpdate();
                }));

    }

    protected void configurePinNotesAsyncTask() {
        new GetPinNotesAsyncTask(mSonarDataViewModel, (sessionId, pinNotes) -> {
            mCurrentSessionId = sessionId;

            for (PinNote pinNote : pinNotes) {
                addPinNoteToMap(pinNote);
            }
        }).execute(mCurrentSessionId);
    }

    /**
     * The pin id is stored as the symbol's text at size 0, so it is invisible but lets
     * handleSymbolClicked find the note again. Requires symbolManager and the pin image registered
     * in configureMapView.
     */
    protected void addPinNoteToMap(PinNote pinNote) {
        symbolManager.create(new SymbolOptions()
                .withLatLng(new LatLng(pinNote.getLatitude(),
                        pinNote.getLongitude()))
                .withIconImage(PIN_NOTE_IMAGE_ID)
                .withTextField(pinNote.PinId.toString())
                .withTextSize(0f)
                .withIconSize(1.5f));
    }

    /**
     * Deletes both the database row and the map symbol of the current pin; does nothing when no
     * pin is current.
     */
    protected void handlePinDeletion() {
        if (currentPinNote != null) {
            mSonarDataViewModel.deletePinNote(currentPinNote.PinId);
            symbolManager.delete(currentPinNoteAnnotation);
        }
    }

    /**
     * The first call can come from the style callback before the location query has returned, so
     * mGpsLocations may still be null at that point.
     */
    protected abstract void triggerMapUpdate();

    protected void configureMapView() {
        // Everything below runs only after the style has loaded, so the map, listeners, managers
        // and images exist only from then on.
        mapView.getMapAsync(map -> map.setStyle("mapbox://styles/mapbox/streets-v11", style -> {
            this.mMapboxMap = map;

            map.addOnMapClickListener(this);
            mMapboxMap.addOnMapLongClickListener(this);

            enableUserLocation(style);

            triggerMapUpdate();

            mMarkerViewManager = new MarkerViewManager(mapView, mMapboxMap);

            //Connected to Sonar Session Pins
            symbolManager = new SymbolManager(mapView, map, style);

            // Pins are drawn even where they overlap each other or other map labels.
            symbolManager.setIconAllowOverlap(true);
            symbolManager.setIconIgnorePlacement(true);

            Bitmap pinNoteImage = BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.map_pin));
            Bitmap buoyLocationImage = BitmapUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.map_pin_blue));
            // Images are registered under the ids that SymbolOptions refer to by name, such as
            // PIN_NOTE_IMAGE_ID in addPinNoteToMap.
            style.addImage(PIN_NOTE_IMAGE_ID, pinNoteImage);
            style.addImage(BUOY_LOCATION_IMAGE_ID, buoyLocationImage);

            symbolManager.addClickListener(this::handleSymbolClicked);

            // Pins are loaded only after symbolManager and the pin image exist, because
            // addPinNoteToMap needs both.
            configurePinNotesAsyncTask();

            // Pan and pinch gestures both clear mFollowPing as soon as they begin; their other
            // callbacks do nothing.
            mMapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
                @Override
                public void onMoveBegin(@NonNull MoveGestureDetector detector) {
                    mFollowPing = false;
                }

                @Override
                public void onMove(@NonNull MoveGestureDetector detector) {

                }

                @Override
                public void onMoveEnd(@NonNull MoveGestureDetector detector) {

                }
            });

            map.addOnScaleListener(new MapboxMap.OnScaleListener() {
                @Override
                public void onScaleBegin(@NonNull StandardScaleGestureDetector detector) {
                    mFollowPing = false;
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

    protected void drawMarkerView(double depth, LatLng pos) {
        View customView = LayoutInflater.from(BaseMappingActivity.this).inflate(R.layout.view_map_marker, null);
        customView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView depth_text = customView.findViewById(R.id.map_marker_depth);
        // Depth is in metres and is also shown in feet; for example, 2.5 prints as 2.50m, followed
        // by 2.5 times FeetPerMetre in feet, both to two decimals.
        depth_text.setText(String.format(Locale.ENGLISH, "%.2fm / %.2fft", depth, depth*Settings.FeetPerMetre));
        TextView location_text = customView.findViewById(R.id.map_marker_location);
        // Five decimals per coordinate; for example, a latitude of 51.123456 shows as 51.12346.
        location_text.setText(String.format(Locale.ENGLISH, "%.5f, %.5f", pos.getLatitude(), pos.getLongitude()));

        mMarker = new MarkerView(pos, customView);
        mMarkerViewManager.addMarker(mMarker);
    }

    @SuppressWarnings( {"MissingPermission"})
    private void enableUserLocation(@NonNull Style loadedMapStyle) {
        LocationComponent locationComponent = mMapboxMap.getLocationComponent();
        // Activation needs the loaded style, and location permission must already be granted when
        // this runs.
        locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(this, loadedMapStyle).build());
        locationComponent.setLocationComponentEnabled(true);
        locationComponent.setCameraMode(CameraMode.TRACKING);
        locationComponent.setRenderMode(RenderMode.COMPASS);
    }

    /**
     * Divides by the cosine of the latitude, so the result grows toward the poles. At 60 degrees
     * the cosine is 0.5, so 3 metres gives 3 / 0.075 / 0.5 = 80.
     */
    public static double metersToPixelsAtMaxZoom(double meters, double latitude) {
        return meters / 0.075 / Math.cos(latitude * Math.PI / 180);
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        // Any open marker is closed first, so a click on an empty part of the map simply dismisses
        // it.
        if (mMarker != null) {
            mMarkerViewManager.removeMarker(mMarker);
            mMarker = null;
        }

        PointF pixel = mMapboxMap.getProjection().toScreenLocation(point);
        // Returns the features rendered at the tapped pixel across all layers; only the first one
        // that carries echopro_depth is shown.
        List<Feature> features = mMapboxMap.queryRenderedFeatures(pixel);

        if (features.size() > 0) {
            for (Feature feature : features) {
                if (feature.hasProperty("echopro_depth")) {
                    double depth = feature.getNumberProperty("echopro_depth").doubleValue();

                    Point dp = (Point) feature.geometry();
                    if (dp != null) {
                        // Moves the marker onto the feature's exact point instead of the tapped
                        // spot, changing the passed LatLng in place.
                        point.setLatitude(dp.latitude());
                        point.setLongitude(dp.longitude());
                    }

                    drawMarkerView(depth, point);
                    break;
                }
            }
        }

        // Returning false leaves the click unconsumed for any other click listeners.
        return false;
    }

    @Override
    public boolean onMapLongClick(@NonNull LatLng point) {
        // A new, unsaved note at the pressed spot for the current session; it gets an id only
        // after SAVE inserts it.
        currentPinNote = new PinNote(mCurrentSessionId, point.getLatitude(), point.getLongitude());
        PinNoteDialog.display(BaseMappingActivity.this, this, "Enter notes", null, false);

        return true;
    }

    protected void handleSymbolClicked(Symbol symbol) {
        // Only pin notes carry their id as text; a tap on the buoy's symbol is no pin.
        if (symbol.getTextField() == null) {
            return;
        }
        currentPinNoteAnnotation = symbol;

        // The text is the pin id written by addPinNoteToMap; parseInt throws if the text is not a
        // number.
        Integer pinId = Integer.parseInt(symbol.getTextField());

        new GetPinNoteDetailsAsyncTask(mSonarDataViewModel, result -> {
            // currentPinNote is replaced even when the lookup returns null, and in that case no
            // marker is shown.
            currentPinNote = result;

            if (result != null) {
                displayPinNoteMarkerView(symbol);
            }
        }).execute(pinId);
    }

    private void displayPinNoteMarkerView(Symbol symbol) {
        View customView = LayoutInflater.from(this).inflate(R.layout.view_map_pin_note_marker, null);
        customView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView notesText = customView.findViewById(R.id.map_marker_notes);
        notesText.setText(currentPinNote.getNotesText());

        mMarker = new MarkerView(symbol.getLatLng(), customView);
        mMarkerViewManager.addMarker(mMarker);
        // Updates marker positions now, instead of waiting for the next rendered frame.
        mMarkerViewManager.onDidFinishRenderingFrame(true);

        // Tapping the notes view closes it and reopens the dialog in edit mode, with newNote false
        // and the current text filled in.
        customView.setOnClickListener(v -> {
            if (mMarker != null) {
                mMarkerViewManager.removeMarker(mMarker);
                mMarker = null;
            }

            PinNoteDialog.display(this, this, "Edit notes", currentPinNote.getNotesText(), true);
        });
    }

    @Override
    public void onOptionClicked(PinNoteDialog.PinNotesDialogButtonType buttonClicked, String notesText, boolean newNote) {
        switch (buttonClicked) {
            case SAVE:
                // Nothing is saved when there is no current pin. A new note is drawn only after
                // the insert returns its id, which the symbol text needs; an existing note has its
                // text updated by id, and its symbol stays as it is.
                if (currentPinNote != null) {
                    currentPinNote.setNotesText(notesText);

                    if (newNote) {
                        new InsertPinNoteAsyncTask(mSonarDataViewModel, pinNoteId -> {
                            currentPinNote.PinId = pinNoteId;
                            addPinNoteToMap(currentPinNote);
                        }).execute(currentPinNote);
                    } else {
                        mSonarDataViewModel.updatePinNoteText(currentPinNote.PinId, notesText);
                    }
                }

                break;
            case DELETE:
                // Deletion waits for confirmation; a positive answer reaches onConfirmDialogClick,
                // which then deletes the current pin.
                ConfirmDialog.display(this, "Delete pin", "Are you sure you want to delete this pin?", mCurrentSessionId);
                break;
        }
    }

    @Override
    public void onConfirmDialogClick(DialogFragment dialog, int sessionId, Boolean result) {
        // The Boolean is unboxed here, so a null result would throw.
        if (result) {
            handlePinDeletion();
        }
    }
}
