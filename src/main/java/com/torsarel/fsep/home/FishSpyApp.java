/*
 * Application subclass that, when the process starts, keeps a static application context for code
 * with no Context of its own, loads the settings and, only when developer mode is on, plants a
 * Timber tree that logs to files. It also holds a per-process flag recording whether the sonar has
 * started yet.
 */
package com.torsarel.fsep.home;

import android.app.Application;
import android.content.Context;

import com.torsarel.fsep.logs.FileLoggingTree;
import com.torsarel.fsep.settings.Settings;

import timber.log.Timber;

public class FishSpyApp extends Application {
    private static Context applicationContext;
    private Boolean mFirstSonarStart = true;

    public FishSpyApp() { }

    public Boolean getFirstSonarStart() { return mFirstSonarStart; }

    public void setFirstSonarStart(Boolean firstSonarStart) {
        mFirstSonarStart = firstSonarStart;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that getAppContext is non-null from here on; before onCreate
        // it returns null.
        applicationContext = getApplicationContext();

        //READ SETTINGS FILE
        Settings.getInstance().readFile(this);

        //TIMBER LOGS
        if (Settings.getInstance().isDeveloperModeEnabled()) {
            // Settings must already be read at this point, because the developer-mode check
            // depends on them.
            Timber.plant(new FileLoggingTree(FishSpyApp.this));
        }
    }

    public static Context getAppContext() {
        return applicationContext;
    }
}
