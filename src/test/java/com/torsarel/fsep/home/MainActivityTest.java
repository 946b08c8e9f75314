package com.torsarel.fsep.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startShowsCurrentSessionAndEnablesLiveButtonsOnceNamesLoad() {
        Session session = new Session("Chew Valley");
        session.setCurrent(true);
        TestSupport.offMain(() -> SonarDataRepository.getRepository(app).insertSession(session));

        // The layout starts them disabled; the loaded names enable them.
        assertFalse(LayoutInflater.from(app).inflate(R.layout.activity_main, null).findViewById(R.id.startSonarButton).isEnabled());
        MainActivity activity = launch();

        TextView title = activity.findViewById(R.id.txtSessionName);
        TestSupport.waitUntil("the session title", () -> title.getText().toString().equals("Chew Valley"));
        TestSupport.waitUntil("Sonar and Mapping enabled", () -> activity.findViewById(R.id.startSonarButton).isEnabled()
                && activity.findViewById(R.id.startMappingButton).isEnabled());
        assertEquals("Chew Valley", activity.getMResumeSessionTitle());
    }

    @Test
    public void helpButtonOpensTheHelpPageInABrowser() {
        MainActivity activity = launch();

        activity.findViewById(R.id.showOnlineHelp).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.product-help.example/echo", intent.getDataString());
    }
}
