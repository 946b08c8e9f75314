/*
 * Edits the Settings singleton. Four radio groups and the sensitivity bar start from its values.
 * The radio choices are written back and saved on pause and again on destroy. The sensitivity bar
 * writes to Settings on each change, and the next store saves it. Every fifth call to
 * ToggleDeveloperMode flips developer mode, planting or uprooting a file-logging tree in Timber.
 */
package com.torsarel.fsep.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torsarel.fsep.R;
import com.torsarel.fsep.logs.FileLoggingTree;
import com.torsarel.fsep.udp.buoy_status.BuoyStatusActivity;

import timber.log.Timber;

public class UserSettingsActivity extends Activity
{
    /**
     * Number of ToggleDeveloperMode calls needed for each flip.
     */
    private static final int TOGGLES_REQUIRED = 5;

    private RadioGroup beamAngle;
    private RadioGroup depth;
    private RadioGroup symbols;
    private RadioGroup alarm;
    private SeekBar  sensitivitySeekBar;
    /**
     * Counts calls since the activity was created or since the last flip.
     */
    private int ToggleCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        TextView version_tv = findViewById(R.id.SettingsVersionNumber);
        version_tv.setText("v0.34.0");

        beamAngle = findViewById(R.id.beamAngle);
        depth = findViewById(R.id.depth);
        symbols = findViewById(R.id.fish_symbols);
        alarm = findViewById(R.id.fish_alarm);
        sensitivitySeekBar = findViewById(R.id.sensitivitySeekBar);

        // The wide button stands for the 100 kHz setting and the narrow one for the other
        // frequency.
        beamAngle.check(
                Settings.getInstance().isSonar100kHz() ? R.id.sonarWide : R.id.sonarNarrow);
        depth.check(
                Settings.getInstance().isDepthMetric() ? R.id.metric : R.id.imperial);
        symbols.check(
                Settings.getInstance().isFishOn() ? R.id.fish_on : R.id.fish_off);
        alarm.check(
                Settings.getInstance().isAlarmOn() ? R.id.alarm_on : R.id.alarm_off);
        setupSensitivity();
    }

    /**
     * Only the radio groups are read here. Sensitivity and developer mode were already set
     * directly, and saveFile persists all of them together.
     */
    private void store_settings()
    {
        Settings.getInstance().setSonar100kHz(
                beamAngle.getCheckedRadioButtonId() == R.id.sonarWide);
        Settings.getInstance().setDepthMetric(
                depth.getCheckedRadioButtonId() == R.id.metric);
        Settings.getInstance().setFishOn(
                symbols.getCheckedRadioButtonId() == R.id.fish_on);
        Settings.getInstance().setAlarmOn(
                alarm.getCheckedRadioButtonId() == R.id.alarm_on);
        Settings.getInstance().saveFile(this);
    }

    private void setupSensitivity()
    {
        int value = Settings.getInstance().getSensitivity();
        // Maps sensitivity to a bar centred on 50, e.g. -20 gives 40 and 0 gives 50. Integer
        // division drops odd values: 7 gives 53, which reads back as 6. The listener is attached
        // only after this call, so this initial set does not write back into Settings.
        sensitivitySeekBar.setProgress( value / 2 + 50);
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                int value = sensitivitySeekBar.getProgress();
                // Inverse of the setup mapping, e.g. progress 60 stores 20 and progress 40 stores
                // -20.
                Settings.getInstance().setSensitivity( (value - 50) * 2 );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    @Override
    public void onPause()
    {
        // Saving on pause keeps changes even if the activity is never destroyed.
        store_settings();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        store_settings();
        super.onDestroy();
    }

    public void ToggleDeveloperMode(View view)
    {
        ToggleCount++;
        if( ToggleCount == TOGGLES_REQUIRED )
        {
            ToggleCount = 0;
            // The new flag reaches the file only at the next store_settings, on pause or destroy.
            if(Settings.getInstance().isDeveloperModeEnabled())
            {
                Settings.getInstance().setDeveloperModeEnabled(false);
                // The exact class comparison removes only plain FileLoggingTree instances, not
                // subclasses.
                for (Timber.Tree tree : Timber.forest()) {
                    if( tree.getClass() ==  FileLoggingTree.class)
                    {
                        Timber.uproot(tree);
                    }
                }
                Toast.makeText(this,"Developer Mode Disabled", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Settings.getInstance().setDeveloperModeEnabled(true);
                // Each enable plants a new tree; disabling removes every FileLoggingTree found.
                Timber.plant(new FileLoggingTree(this));
                Toast.makeText(this,"Developer Mode Enabled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void LaunchBuoyStatus(View view)
    {
        Intent BuoyStatus = new Intent(this, BuoyStatusActivity.class);
        startActivity(BuoyStatus);
    }
}
