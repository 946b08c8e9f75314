/*
 * Screen that shows the buoy's battery, software versions, water state, video storage use and
 * whether an over-the-air update is offered. On resume it shows the shared BuoyControl's current
 * status, then follows each status BuoyStatusThread pushes while in the foreground, and drops its
 * listener on pause. Stale or invalid status turns every field except the network name into a dash
 * and hides the update button.
 */
package com.torsarel.fsep.udp.buoy_status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.buoy_software.BuoySoftwareUpdateActivity;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import java.util.Locale;

public class BuoyStatusActivity extends Activity {
    BuoyControl buoy;

    NewBuoyStatusCallback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buoy_status);
        // Status receiver
        buoy = BuoyControl.getInstance(getApplicationContext());

        // Status callbacks arrive from the status thread's Handler, so the view update is posted
        // to the UI thread.
        mCallback = aBuoyStatus -> runOnUiThread( () -> UpdateUI(aBuoyStatus));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the last known status at once instead of waiting for the next tick; adding the
        // same callback twice is ignored.
        UpdateUI(buoy.StatusReceiver.Status);
        BuoyStatusThread.addStatusListener(mCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();

        BuoyStatusThread.removeStatusListener(mCallback);
    }

    private void UpdateUI(BuoyStatus aStatus) {

        TextView tv;
        // Always display Name
        tv = findViewById(R.id.ssidName);
        tv.setText(buoy.GetWifiAPName());

        // Five seconds or more without a valid packet counts as stale here, while the status
        // thread resets its socket only after more than five.
        if (!aStatus.Valid || aStatus.StatusAge >= 5) {
            tv = findViewById(R.id.batteryLevel);
            tv.setText("-");

            tv = findViewById(R.id.swVersion);
            tv.setText("- / -");

            tv = findViewById(R.id.waterDetectStatus);
            tv.setText("-");

            tv = findViewById(R.id.videoCapacity);
            tv.setText("-");

            tv = findViewById(R.id.swUpdateAvailable);
            tv.setText("-");

            View vw = findViewById(R.id.SwUpdateButton);
            vw.setVisibility(View.GONE);
        } else {

            tv = findViewById(R.id.batteryLevel);
            double bat_level = aStatus.GetBatteryLevel();
            if (bat_level < 0) {
                tv.setText("CHARGING");
            } else {
                tv.setText(String.format(Locale.ENGLISH, "%.1f%%", bat_level));
            }

            tv = findViewById(R.id.swVersion);
            tv.setText(String.format(Locale.ENGLISH, "%d / %d", aStatus.M4AppVersion, aStatus.A7AppVersion));

            tv = findViewById(R.id.waterDetectStatus);
            tv.setText(aStatus.WaterIndicator > 0 ? "IN" : "OUT");

            tv = findViewById(R.id.videoCapacity);
            tv.setText(String.format(Locale.ENGLISH, "%d%%", aStatus.VideoCapacity));

            tv = findViewById(R.id.swUpdateAvailable);
            tv.setText(SwUpdateAvailable(aStatus) ? "Available" :  "None Available");

            View vw = findViewById(R.id.SwUpdateButton);
            vw.setVisibility(SwUpdateAvailable(aStatus) ? View.VISIBLE : View.GONE);

        }
    }

    private boolean SwUpdateAvailable(BuoyStatus aStatus) {
        // Offered only when A7 is at least 0x21 and either side is below its update version: A7
        // 0x30 with M4 0x80 qualifies because 0x80 < 0x89.
        return (aStatus.A7AppVersion >= BuoyStatus.MinA7VersionForOTA && (aStatus.M4AppVersion < BuoyStatus.UpdateM4AppVersion || aStatus.A7AppVersion < BuoyStatus.UpdateA7AppVersion)) ;
    }

    /**
     * The View parameter matches the layout onClick handler signature and is not used.
     */
    public void PerformSwUpdate(View aView) {
        Intent intent = new Intent(this, BuoySoftwareUpdateActivity.class);
        startActivity(intent);
    }

}
