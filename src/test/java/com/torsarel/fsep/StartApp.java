/*
 * Runs as a single Robolectric test with native graphics, so the drawn screen is real pixels. Its
 * inputs and output are the system properties pings, seconds and screenshot. The Buoy runs
 * throughout, and the main looper is driven until the time runs out before the decor view is drawn
 * and saved.
 */
package com.torsarel.fsep;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import standin.Buoy;

/**
 * Not a test: the README's start command. It starts the buoy stand-in (pings from the file that
 * the system property pings names, src/test/resources/pings.txt by default), tells the host of the
 * fish alarm's sound as a phone's media framework knows it, then the application
 * and the launcher activity that the manifest names, as a phone would, lets them load for a few
 * seconds and writes a PNG of the screen they show (property screenshot, target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // A relative path resolves against the working directory.
        File pings = new File(System.getProperty("pings", "src/test/resources/pings.txt"));
        Buoy buoy = new Buoy(Files.readAllLines(pings.toPath()), Files.createTempDirectory("buoy").toFile(), new HashMap<>());
        buoy.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set up before the activity starts, so the sound is known whenever the app first plays
        // it.
        TestSupport.knowFishAlarmSound(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the activity class, which is loaded by name and must be an
        // Activity.
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("seconds", 3) * 1000;
        // Only time makes the condition true, so the looper runs for the chosen seconds. waitUntil
        // stops after 10 s, so a seconds value of 10 or more fails with a time-out.
        TestSupport.waitUntil("the start", () -> System.currentTimeMillis() > end);

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view as setup laid it out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcherClass.getName() + "; its screen is in " + out);
        // Reached only when everything above succeeded.
        buoy.stop();
    }
}
