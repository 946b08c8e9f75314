/*
 * Launches the home screen under Robolectric and checks three things. A stored current session's
 * title appears, and the Sonar and Mapping buttons become enabled once session names load. The
 * help button fires a browser view intent. On first start, the location and storage permissions
 * are requested one at a time. Each test resets singletons first, and the permission test answers
 * every request itself through the framework's result dispatch.
 */
package com.torsarel.fsep.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.session.Session;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Uses the package's launcher intent so the activity starts as it would from the device's home
     * screen; setup() takes it through create, start and resume before returning.
     */
    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startShowsCurrentSessionAndEnablesLiveButtonsOnceNamesLoad() {
        Session session = new Session("Chew Valley");
        session.setCurrent(true);
        // Inserted off the main thread and before launch, so the session already exists when the
        // activity loads its names.
        TestSupport.offMain(() -> SonarDataRepository.getRepository(app).insertSession(session));

        // The layout starts them disabled; the loaded names enable them.
        assertFalse(LayoutInflater.from(app).inflate(R.layout.activity_main, null).findViewById(R.id.startSonarButton).isEnabled());
        MainActivity activity = launch();

        TextView title = activity.findViewById(R.id.txtSessionName);
        TestSupport.waitUntil("the session title", () -> title.getText().toString().equals("Chew Valley"));
        TestSupport.waitUntil("Sonar and Mapping enabled", () -> activity.findViewById(R.id.startSonarButton).isEnabled()
                && activity.findViewById(R.id.startMappingButton).isEnabled());
        // The title must reach the activity's resume field as well as the text view.
        assertEquals("Chew Valley", activity.getMResumeSessionTitle());
    }

    @Test
    public void helpButtonOpensTheHelpPageInABrowser() {
        MainActivity activity = launch();

        activity.findViewById(R.id.showOnlineHelp).performClick();

        // The click must start an activity, and this reads the first one started; a null here
        // means nothing was launched.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.product-help.example/echo", intent.getDataString());
    }

    /** Android refuses a request while another is open; the user's answer closes it. */
    @Test
    public void firstStartAsksForEachPermissionInTurn() throws Exception {
        MainActivity activity = launch();
        // dispatchRequestPermissionsResult is not public, so it is looked up on Activity by
        // reflection and opened with setAccessible.
        Method answer = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        answer.setAccessible(true);
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // Each pass expects exactly one permission in the latest request, in this array's
            // order; a request for two at once, or in another order, fails the array comparison.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{permission}, request.requestedPermissions);
            // The grant is recorded on the shadow application before the answer is dispatched, so
            // any permission check made while handling the result sees it granted.
            shadowOf(app).grantPermissions(permission);
            // The extras use the framework's keys for names and results and carry one
            // PERMISSION_GRANTED for the single requested name.
            answer.invoke(activity, request.requestCode, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // After all three grants, no toast has been shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
