/*
 * Exercises the map screens against a simulated buoy that replays pings-map.txt. Live mapping
 * draws depth circles and follows the buoy; offline regions are downloaded, visited and deleted;
 * pin notes are added, edited and deleted. The mapping replay removes circles only on save, and
 * the sonar and map replay keeps the camera on the visible ping. Helpers lay each activity out at
 * 480 by 800, read the map's GeoJSON features, turn coordinates into screen pixels and send taps
 * or long presses. Stored data goes through a per-test SonarDataViewModel, read off the main
 * thread.
 */
package com.torsarel.fsep.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.torsarel.fsep.BuoyRule;
import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.map.live.MappingLiveActivity;
import com.torsarel.fsep.map.replay.MappingReplayActivity;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.sonar.sonar_replay.SonarAndMappingActivity;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The map screens: live mapping, pin notes and the two map replays. */
@RunWith(RobolectricTestRunner.class)
public class MappingTest {
    /**
     * Supplies the simulated buoy that live screens reach through BuoyControl; its sonarOn flag
     * shows whether the app switched the sonar on.
     */
    @Rule
    public BuoyRule buoy = new BuoyRule("pings-map.txt");
    private Application app;
    /**
     * Seeds locations and reads back locations, pin notes and sessions; it is built anew after the
     * singleton reset in setUp.
     */
    private SonarDataViewModel model;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        model = new SonarDataViewModel(app);
        // Creates the buoy link on the main thread before any screen starts, as the home screen
        // does.
        BuoyControl.getInstance(app);
    }

    /**
     * Gives the window a fixed 480 by 800 pixel size so the map view has an area, which pixel()
     * and touch() depend on. It then waits until both the map and its symbol manager exist, since
     * every test uses them right away.
     */
    private static <T extends BaseMappingActivity> T shown(T activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        TestSupport.waitUntil("the map's style", () -> activity.mMapboxMap != null && activity.symbolManager != null);
        return activity;
    }

    private static List<Feature> features(BaseMappingActivity activity) {
        // A missing source counts as no features, so a waitUntil on the count can begin polling
        // before the source has been added.
        GeoJsonSource source = activity.mMapboxMap.getStyle().getSource("geojson-source");
        return source == null ? new ArrayList<>() : source.getFeatures();
    }

    private static PointF pixel(BaseMappingActivity activity, double latitude, double longitude) {
        // The conversion goes through the current projection, so the result is valid only until
        // the camera next moves.
        return activity.mMapboxMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));
    }

    /** A finger on the map: a tap, or a press held past the long-press time. */
    private static void touch(BaseMappingActivity activity, PointF at, boolean hold) {
        // Both events share one down time, so they form a single gesture. Holding for one second
        // of main-looper time passes Android's long-press timeout, and the closing idle runs
        // whatever handlers the gesture posted.
        long down = SystemClock.uptimeMillis();
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String markerText(BaseMappingActivity activity, int id) {
        ViewGroup map = activity.mapView;
        // Reads from the map view's last child, where the most recently added marker view is
        // expected; if no marker was added, this finds some other child.
        TextView text = map.getChildAt(map.getChildCount() - 1).findViewById(id);
        return text.getText().toString();
    }

    private static Dialog dialogAfter(Dialog previous) {
        // Waits for any dialog other than previous, so pass the dialog seen before the action to
        // avoid getting an old one back; with null, any dialog at all ends the wait.
        TestSupport.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the dialog's edit_text_box and clicks the given button; the dialog must be an
     * AlertDialog or the cast throws.
     */
    private static void typeAndPress(Dialog dialog, String text, int button) {
        ((EditText) dialog.findViewById(R.id.edit_text_box)).setText(text);
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    /**
     * Stores a non-current session plus one location per triple of latitude, longitude and depth;
     * for example, six values give two locations. The length must be a multiple of three, or
     * reading i + 2 throws ArrayIndexOutOfBoundsException.
     */
    private int storeLocations(String title, double... latLonDepth) {
        int session = TestSupport.storeSession(app, title, false);
        List<GpsLocation> locations = new ArrayList<>();
        for (int i = 0; i < latLonDepth.length; i += 3) {
            GpsLocation location = new GpsLocation(session);
            location.setLatitude(latLonDepth[i]);
            location.setLongitude(latLonDepth[i + 1]);
            location.setEstDepth(latLonDepth[i + 2]);
            // Each location counts as a single depth sample.
            location.setDepthCount(1);
            locations.add(location);
        }
        model.addListLocations(locations);
        // Polls the stored count until it matches what was added, so the insert has landed before
        // the session id is returned.
        TestSupport.waitUntil("the stored locations", () -> TestSupport.offMain(() -> model.GetLocations(session)).size() == locations.size());
        return session;
    }

    @Test
    public void liveMappingDrawsEachPingsDepthFollowsTheBuoyAndShowsATappedCircle() {
        // Location permissions are granted before launch here, while the region test runs without
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.storeSession(app, "Chew Valley", true);
        // The controller is kept so the same activity can be paused, stopped and destroyed later.
        ActivityController<MappingLiveActivity> controller = Robolectric.buildActivity(MappingLiveActivity.class).setup().visible();
        MappingLiveActivity activity = shown(controller.get());

        TestSupport.waitUntil("sonar on the buoy", () -> buoy.buoy.sonarOn);
        // Each drawn ping adds one feature to the GeoJSON source.
        TestSupport.waitUntil("three depth circles", () -> features(activity).size() == 3);
        TestSupport.waitUntil("the buoy symbol", () -> activity.symbolManager.getAnnotations().stream()
                .anyMatch(s -> s.getIconImage().equals(BaseMappingActivity.BUOY_LOCATION_IMAGE_ID)));
        // The camera has followed the buoy to within 0.00021 degrees of latitude 51.5002, at
        // exactly zoom 18.
        LatLng camera = activity.mMapboxMap.getCameraPosition().target;
        assertEquals(51.5002, camera.getLatitude(), 0.00021);
        assertEquals(18, activity.mMapboxMap.getCameraPosition().zoom, 0);

        touch(activity, pixel(activity, 51.5002, -2.6), false);
        // 1.05 m times 3.28084 is 3.4449 ft, shown to two places as 3.44; the location line shows
        // five decimal places.
        assertEquals("1.05m / 3.44ft", markerText(activity, R.id.map_marker_depth));
        assertEquals("51.50020, -2.60000", markerText(activity, R.id.map_marker_location));

        // Closed and opened again, it draws the session's circles again.
        controller.pause().stop().destroy();
        // Destroying the activity must unregister it from EventBus; a registered subscriber would
        // keep receiving posted events after the screen is gone.
        assertFalse(EventBus.getDefault().isRegistered(activity));
        // A fresh instance must rebuild the circles from the stored session rather than from the
        // old activity.
        MappingLiveActivity again = shown(Robolectric.buildActivity(MappingLiveActivity.class).setup().visible().get());
        TestSupport.waitUntil("the circles again", () -> features(again).size() == 3);
    }

    @Test
    public void offlineRegionsAreDownloadedListedVisitedAndDeleted() {
        // A current session exists, but no location permission is granted in this test.
        TestSupport.storeSession(app, "Chew Valley", true);
        MappingLiveActivity activity = shown(Robolectric.buildActivity(MappingLiveActivity.class).setup().visible().get());

        activity.findViewById(R.id.download_button).performClick();
        // The first Download press, with no name typed, must be refused with a toast.
        Dialog named = dialogAfter(null);
        ((AlertDialog) named).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the refusal", () -> "Region name cannot be empty.".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.download_button).performClick();
        Dialog download = dialogAfter(named);
        // The name field is found by walking the dialog's view tree.
        EditText name = findEditText(download.getWindow().getDecorView());
        name.setText("Chew");
        ((AlertDialog) download).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the download", () -> "Region downloaded successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // Moves the camera far away, to 10, 10 at zoom 3, so a return to near latitude 51.5 proves
        // the listed region was visited.
        activity.mMapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(
                new com.mapbox.mapboxsdk.camera.CameraPosition.Builder().target(new LatLng(10, 10)).zoom(3).build()));
        activity.findViewById(R.id.list_button).performClick();
        Dialog list = dialogAfter(download);
        ((AlertDialog) list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the region's name", () -> "Chew".equals(ShadowToast.getTextOfLatestToast()));
        // Within 0.01 degrees of latitude of where the region was downloaded.
        assertEquals(51.5, activity.mMapboxMap.getCameraPosition().target.getLatitude(), 0.01);

        activity.findViewById(R.id.list_button).performClick();
        Dialog again = dialogAfter(list);
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button of the region list deletes the region.
        TestSupport.waitUntil("the delete", () -> "Region deleted".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.list_button).performClick();
        // With the only region deleted, listing again reports by toast that there are none.
        TestSupport.waitUntil("no regions", () -> "You have no regions yet.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pinNotesAreAddedShownEditedAndDeleted() {
        int session = storeLocations("Chew Valley", 51.3, -2.6, 4.0);
        Intent intent = new Intent(app, MappingReplayActivity.class).putExtra("SessionId", session);
        MappingReplayActivity activity = shown(Robolectric.buildActivity(MappingReplayActivity.class, intent).setup().visible().get());
        TestSupport.waitUntil("the circle", () -> features(activity).size() == 1);
        // Sixty pixels right of and below the circle, so the long press lands on open map rather
        // than on the circle.
        PointF away = pixel(activity, 51.3, -2.6);
        away.offset(60, 60);

        // A long press on open map opens the note dialog; saving it must create one pin symbol and
        // one stored note.
        touch(activity, away, true);
        typeAndPress(dialogAfter(null), "Big pike here", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil("the pin", () -> activity.symbolManager.getAnnotations().size() == 1);
        Symbol pin = activity.symbolManager.getAnnotations().get(0);
        assertEquals("Big pike here", TestSupport.offMain(() -> model.getPinNotes(session)).get(0).getNotesText());

        // Kept so the next dialogAfter waits for the edit dialog and not this one.
        Dialog saved = ShadowDialog.getLatestDialog();
        // Tapping the pin sets mMarker and shows its note.
        touch(activity, pixel(activity, pin.getLatLng().getLatitude(), pin.getLatLng().getLongitude()), false);
        TestSupport.waitUntil("the note", () -> activity.mMarker != null);
        assertEquals("Big pike here", markerText(activity, R.id.map_marker_notes));
        // Clicking the marker view opens the note editor; saving replaces the stored text rather
        // than adding a second note.
        activity.mMarker.getView().performClick();
        typeAndPress(dialogAfter(saved), "Two pike here", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil("the edit", () -> "Two pike here".equals(TestSupport.offMain(() -> model.getPinNotes(session)).get(0).getNotesText()));

        Dialog edited = ShadowDialog.getLatestDialog();
        touch(activity, pixel(activity, pin.getLatLng().getLatitude(), pin.getLatLng().getLongitude()), false);
        TestSupport.waitUntil("the note", () -> activity.mMarker != null);
        activity.mMarker.getView().performClick();
        // The editor's neutral button opens a confirmation dialog, and that dialog's positive
        // button deletes the pin.
        Dialog edit = dialogAfter(edited);
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ((AlertDialog) dialogAfter(edit)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the deletion", () -> TestSupport.offMain(() -> model.getPinNotes(session)).isEmpty());
        // The pin leaves the map as well as the store.
        assertTrue(activity.symbolManager.getAnnotations().isEmpty());
    }

    @Test
    public void mappingReplayDeletesTappedCirclesOnSaveAndRestoresThemOnCancel() {
        // Three circles 0.0005 degrees of latitude apart, at depths of 4, 6 and 8 m.
        int session = storeLocations("Chew Valley", 51.3, -2.6, 4.0, 51.3005, -2.6, 6.0, 51.301, -2.6, 8.0);
        Intent intent = new Intent(app, MappingReplayActivity.class).putExtra("SessionId", session);
        MappingReplayActivity activity = shown(Robolectric.buildActivity(MappingReplayActivity.class, intent).setup().visible().get());
        TestSupport.waitUntil("three circles", () -> features(activity).size() == 3);
        TestSupport.waitUntil("the title", () -> ((TextView) activity.findViewById(R.id.replay_file_name)).getText().toString().equals("Chew Valley"));
        assertEquals("2026-12-02", ((TextView) activity.findViewById(R.id.replay_date)).getText().toString());

        // In delete mode, a tap removes the circle under it from the map only; nothing is stored
        // until save.
        activity.findViewById(R.id.delete_mode_button).performClick();
        touch(activity, pixel(activity, 51.3, -2.6), false);
        TestSupport.waitUntil("one circle gone", () -> features(activity).size() == 2);
        // Cancel brings back the circle removed in delete mode.
        activity.cancelButtonClicked(null);
        TestSupport.waitUntil("the circle back", () -> features(activity).size() == 3);

        activity.findViewById(R.id.delete_mode_button).performClick();
        // This time the 6 m circle is tapped, so after save the stored pair is the 4 m and 8 m
        // locations.
        touch(activity, pixel(activity, 51.3005, -2.6), false);
        TestSupport.waitUntil("one circle gone", () -> features(activity).size() == 2);
        activity.saveButtonClicked(null);
        TestSupport.waitUntil("the saved locations", () -> TestSupport.offMain(() -> model.GetLocations(session)).size() == 2);
        assertTrue(TestSupport.offMain(() -> model.GetLocations(session)).stream().noneMatch(l -> l.getEstDepth() == 6.0));

        // The notes button edits the session's own note, which is saved on the session record.
        activity.findViewById(R.id.replay_notes).performClick();
        typeAndPress(dialogAfter(null), "Weed beds", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil("the note", () -> "Weed beds".equals(TestSupport.offMain(() -> model.GetSession(session)).getNote()));
    }

    @Test
    public void sonarAndMapReplayMovesTheMapToTheVisiblePing() {
        // One location gives the map its single circle; the pings are stored separately below.
        int session = storeLocations("Chew Valley", 51.4, -2.5, 4.0);
        // All 400 pings go in through one off-main block, which returns null only to supply a
        // value.
        TestSupport.offMain(() -> {
            for (int i = 0; i < 400; i++) {
                SonarPing ping = new SonarPing(session);
                // Within a degree of the prime meridian, as in London.
                ping.setLatitude(51.3);
                // Longitude steps by a millionth of a degree, from -0.6 at i = 0 to -0.599601 at i
                // = 399, so no two pings share a position.
                ping.setLongitude(-0.6 + i / 1e6);
                // The oldest 150 pings are 10 m deep, the newest, shown first, 4 m.
                ping.setDepthBin(i < 150 ? 200 : 80);
                ping.setDepthScale(50);
                SonarDataRepository.getRepository(app).insertPingDirect(ping);
            }
            return null;
        });
        Intent intent = new Intent(app, SonarAndMappingActivity.class).putExtra("SessionId", session);
        SonarAndMappingActivity activity = shown(Robolectric.buildActivity(SonarAndMappingActivity.class, intent).setup().visible().get());
        TestSupport.waitUntil("the title", () -> ((TextView) activity.findViewById(R.id.replay_file_name)).getText().toString().equals("Chew Valley"));
        TestSupport.waitUntil("the circle", () -> features(activity).size() == 1);

        RecyclerView strip = activity.findViewById(R.id.recyclerViewPings);
        TestSupport.waitUntil("the strip", () -> strip.getChildCount() > 0);
        // A scroll left and then back leaves the strip in place but makes it report scrolling,
        // after which the visible ping is chosen.
        strip.scrollBy(-100, 0);
        strip.scrollBy(100, 0);
        // The first visible pings are among the newest, so the depth reads 4.00m.
        TestSupport.waitUntil("the visible ping", () -> ((TextView) activity.findViewById(R.id.replay_depth)).getText().toString().equals("4.00m"));
        // The camera target, formatted to six decimals, must equal the location text, proving the
        // map moved to the ping shown.
        TestSupport.waitUntil("the map on it", () -> {
            LatLng target = activity.mMapboxMap.getCameraPosition().target;
            return String.format(Locale.ENGLISH, "%.6f, %.6f", target.getLatitude(), target.getLongitude())
                    .equals(((TextView) activity.findViewById(R.id.replay_location)).getText().toString());
        });
        // Every ping has latitude 51.3, so the camera matches it exactly.
        assertEquals(51.3, activity.mMapboxMap.getCameraPosition().target.getLatitude(), 1e-9);

        // Each ping is drawn 25 mm a pixel down to the strip's scale: 4 m, times 1.25, takes the
        // 10 m scale; scrolled to the 10 m pings, the 15 m one.
        TestSupport.waitUntil("the shallow scale", () -> drawnDepthPx(strip) == 400);
        // Position 399 is the far end of the strip, where the oldest 10 m pings sit because the
        // newest come first.
        strip.smoothScrollToPosition(399);
        // 15 m gives 15000 / 25 = 600 px.
        TestSupport.waitUntil("the deeper scale", () -> drawnDepthPx(strip) == 600);
    }

    private static int drawnDepthPx(RecyclerView strip) {
        // Reads the bitmap height of the first visible child's depth image, which is the drawn
        // scale in pixels.
        ImageView depth = strip.getChildAt(0).findViewById(R.id.depth_image_view);
        return ((BitmapDrawable) depth.getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void depthCirclesTakeTheirColourAndRadiusFromTheDepth() {
        TestSupport.storeSession(app, "Chew Valley", true);
        MappingLiveActivity activity = shown(Robolectric.buildActivity(MappingLiveActivity.class).setup().visible().get());
        // Waits until the style holds the layer named depth.
        TestSupport.waitUntil("the circle layer", () -> activity.mMapboxMap.getStyle().getLayer("depth") != null);
        CircleLayer layer = activity.mMapboxMap.getStyle().getLayer("depth");
        // The colour property holds an expression, evaluated below against features carrying
        // echopro_depth at zoom 18.
        Expression colour = (Expression) layer.getProperty("circle-color").value;

        Feature shallow = Feature.fromGeometry(Point.fromLngLat(0, 0));
        shallow.addNumberProperty("echopro_depth", 0.0);
        Feature half = Feature.fromGeometry(Point.fromLngLat(0, 0));
        half.addNumberProperty("echopro_depth", 5.0);
        Feature deep = Feature.fromGeometry(Point.fromLngLat(0, 0));
        deep.addNumberProperty("echopro_depth", 25.0);
        // 0 m gives green, 5 m yellow and 25 m red.
        assertEquals(Color.GREEN, colour.evaluate(shallow, 18));
        assertEquals(Color.YELLOW, colour.evaluate(half, 18));
        assertEquals(Color.RED, colour.evaluate(deep, 18));
        // 2 + 2 * depth / 50 up to zoom 10, 20 + 20 * depth / 50 at zoom 20
        assertEquals(2.2, layer.circleRadius(half, 0), 1e-9);
        assertEquals(22.0, layer.circleRadius(half, 20), 1e-9);
    }

    @Test
    public void featureArrayKeepsOneFeaturePerLocationInIdOrder() {
        FeatureArray features = new FeatureArray();
        Feature first = Feature.fromGeometry(Point.fromLngLat(1, 1));
        Feature second = Feature.fromGeometry(Point.fromLngLat(2, 2));
        Feature replaced = Feature.fromGeometry(Point.fromLngLat(3, 3));
        // Key 7 is put before key 3 and later replaced, so the list follows key order 3 then 7 and
        // holds the replacement instead of second.
        features.put(7, second);
        features.put(3, first);
        features.put(7, replaced);
        assertEquals(List.of(first, replaced), features.getValueList());
        // A key never put gives null.
        assertNull(features.get(5));
    }
}
