/*
 * Checks the user settings screen and the Settings singleton behind it. Choices made on the screen
 * are saved to a settings file and read back, five taps on the version number switch
 * developer-mode file logging on and off, and a settings file with the wrong number of fields is
 * not applied. Because Settings is one instance shared across tests, tearDown removes any planted
 * Timber trees and the settings file, then has Settings read the file again.
 */
package com.torsarel.fsep.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.logs.FileLoggingTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Developer mode plants Timber trees that would outlive the test, so all of them are
        // removed here.
        Timber.uprootAll();
        new File(app.getFilesDir(), "fep_settings.bin").delete();
        Settings.getInstance().readFile(app);
    }

    @Test
    public void changesAreSavedOnPauseAndReadBackAfterARestart() {
        ActivityController<UserSettingsActivity> controller = Robolectric.buildActivity(UserSettingsActivity.class).setup();
        UserSettingsActivity activity = controller.get();
        ((RadioGroup) activity.findViewById(R.id.beamAngle)).check(R.id.sonarNarrow);
        ((RadioGroup) activity.findViewById(R.id.depth)).check(R.id.imperial);
        ((RadioGroup) activity.findViewById(R.id.fish_symbols)).check(R.id.fish_off);
        ((RadioGroup) activity.findViewById(R.id.fish_alarm)).check(R.id.alarm_on);
        ((SeekBar) activity.findViewById(R.id.sensitivitySeekBar)).setProgress(40);
        // Taking the activity through pause, stop and destroy is what causes the choices to be
        // saved to the file.
        controller.pause().stop().destroy();

        // A new process starts from the defaults and reads the file.
        Settings.getInstance().setSensitivity(0);
        Settings.getInstance().setFishOn(true);
        Settings.getInstance().readFile(app);
        // Choosing the narrow beam gives a sonar frequency of 280, and a seek bar progress of 40
        // reads back as a sensitivity of -20.
        assertEquals(280, Settings.getInstance().getSonarFrequency());
        assertEquals(-20, (int) Settings.getInstance().getSensitivity());
        assertEquals(false, Settings.getInstance().isFishOn());

        // A freshly built screen shows the values that were read back from the file.
        UserSettingsActivity again = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertEquals(R.id.imperial, ((RadioGroup) again.findViewById(R.id.depth)).getCheckedRadioButtonId());
        assertEquals(R.id.alarm_on, ((RadioGroup) again.findViewById(R.id.fish_alarm)).getCheckedRadioButtonId());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.sensitivitySeekBar)).getProgress());
    }

    @Test
    public void fiveTapsTurnOnDeveloperModeWhoseLogLinesReachTheFile() throws Exception {
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // Five taps on the version number turn developer mode on.
        for (int tap = 0; tap < 5; tap++) activity.findViewById(R.id.SettingsVersionNumber).performClick();

        assertTrue(Settings.getInstance().isDeveloperModeEnabled());
        // Developer mode plants a FileLoggingTree, so Timber's debug lines go to a log file.
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof FileLoggingTree));
        Timber.d("sonar ping %d stored", 42);
        // The debug line is expected in my-log-latest.txt, in an FSEP_Logs folder under the public
        // Documents directory.
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "FSEP_Logs/my-log-latest.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("sonar ping 42 stored"));

        for (int tap = 0; tap < 5; tap++) activity.findViewById(R.id.SettingsVersionNumber).performClick();
        // Five more taps turn developer mode off and leave no Timber tree planted.
        assertTrue(Timber.forest().isEmpty());
    }

    private void write(String line) throws Exception {
        // Mode 0 is MODE_PRIVATE, which replaces the file's whole contents with the given line.
        try (FileOutputStream out = app.openFileOutput("fep_settings.bin", 0)) {
            out.write(line.getBytes());
        }
    }

    @Test
    public void aSettingsFileWithAnotherFieldCountChangesNothing() throws Exception {
        // A file with seven fields and then one with six are both read. Afterwards the frequency
        // is still 100 and the depth is still metric, so neither file was applied.
        write("1,1,1,0,0,0,0");
        Settings.getInstance().readFile(app);
        write("0,0,0,1,0,0");
        Settings.getInstance().readFile(app);
        assertEquals(100, Settings.getInstance().getSonarFrequency());
        assertTrue(Settings.getInstance().isDepthMetric());
    }
}
