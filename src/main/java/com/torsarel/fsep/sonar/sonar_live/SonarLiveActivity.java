/*
 * Shows the live sonar screen for a buoy. On resume it switches the buoy to sonar at the
 * configured frequency and, once the history canvas is ready, subscribes to the current session's
 * recent pings. Each batch goes through processSessionPings, which fills the scrolling history
 * canvas and hands the newest ping to processNewestPing for the single-ping canvas, the blinking
 * ping icon and the last buoy coordinates. A buoy status listener drives the signal, battery and
 * power indicators, and is removed on pause along with the ping subscription and the buoy's sonar.
 * Location settings are checked at creation to seed the user's coordinates.
 */
package com.torsarel.fsep.sonar.sonar_live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.torsarel.fsep.R;
import com.torsarel.fsep.map.live.MappingLiveActivity;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.SessionNames;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.settings.UserSettingsActivity;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;
import com.torsarel.fsep.udp.buoy_status.BuoyStatusThread;
import com.torsarel.fsep.udp.buoy_status.NewBuoyStatusCallback;
import com.torsarel.fsep.video.live_view.CameraLiveActivity;
import com.torsarel.fsep.views.RssiView;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.mapbox.mapboxsdk.geometry.LatLng;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SonarLiveActivity extends FragmentActivity implements Observer<SessionNames> {

    SonarCanvasView myHistoryView;
    PingCanvasView myPingView;
    ImageView mPingIcon;
    RssiView mRssiView;
    Disposable disposable;
    BuoyControl buoy;
    /**
     * Id of the ping that last toggled the ping icon; ShowMarkerPing holds the icon's current on
     * or off state.
     */
    int LastMarkerPingReceived = 0;
    boolean ShowMarkerPing = false;
    private SonarDataViewModel mSonarDataViewModel;
    /**
     * Position reported by the newest ping, while mLastUserCoordinatesReceived holds the device's
     * own last known position.
     */
    LatLng mLastSonarPingCoordinatesReceived = null;
    LatLng mLastUserCoordinatesReceived = null;
    FusedLocationProviderClient mFusedLocationClient;
    LocationCallback mLocationCallback;
    NewBuoyStatusCallback mStatusCallback;
    LocationRequest mLocationRequest;
    Boolean requestingLocationUpdates = false;
    /**
     * Passed to startResolutionForResult and matched in onActivityResult, so the settings dialog's
     * answer can be told apart from other results.
     */
    private static final int CHECK_LOCATION_SETTINGS_REQUEST_CODE = 1000;
    Ringtone fishAlarmAlert;
    Handler hideDistanceLabelHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonar_live);

        mSonarDataViewModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);
        buoy = BuoyControl.getInstance(getApplicationContext());

        Uri alertSound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.fish_alarm);

        if (alertSound == null) {
            alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alertSound == null) {
                alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        fishAlarmAlert = RingtoneManager.getRingtone(getApplicationContext(), alertSound);



        // Get the views from the layout
        myHistoryView = findViewById(R.id.ping_history);
        myPingView = findViewById(R.id.current_ping);
        mPingIcon = findViewById(R.id.pingIcon);
        mRssiView = findViewById(R.id.rssiIcon);


        // High accuracy fixes, every 5 s, but no more often than every 2 s. The same request is
        // used by the settings check, so the check tests the settings these values need.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(2000)
                .setInterval(5000);




        // Keeps only the latest fix. A null result leaves the previous coordinates in place.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                mLastUserCoordinatesReceived = new LatLng(locationResult.getLastLocation());
            }
        };

        // The work is posted to the UI thread because it touches the RSSI view.
        mStatusCallback = newStatus-> runOnUiThread(() -> {


            // A negative ShuttingDown value changes neither powered-down state.
            if (newStatus.ShuttingDown > 0) {
                mRssiView.setPoweredDown();
            } else if (newStatus.ShuttingDown == 0) {
                mRssiView.clearPoweredDown();
            }

            // The battery warning is refreshed only while the status is under 5 in age, so a stale
            // status does not overwrite it.
            if (newStatus.StatusAge < 5) {

                mRssiView.setBatteryWarning((int)newStatus.GetBatteryLevel());
            }

            mRssiView.setAccessPointWarning(newStatus.ApName);
            mRssiView.setRssiValue(newStatus.RssiLevel);
        });
        BuoyStatusThread.addStatusListener(mStatusCallback);

        initialiseFineLocationRequests();
    }

    /**
     * Does nothing unless both fine and coarse location are granted. On a successful settings
     * check it seeds the user's coordinates from the last known location, if there is one, and
     * then marks updates as started. A failure that the user can resolve opens the system dialog.
     * Any other failure, or an error sending the dialog, is dropped.
     */
    private void initialiseFineLocationRequests() {
        // Only proceed when the location permissions have been granted
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mFusedLocationClient =  LocationServices.getFusedLocationProviderClient(this);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            SettingsClient client = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(response -> mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, location -> {
                        if (location != null) {
                            mLastUserCoordinatesReceived = new LatLng(location);
                        }
                        startLocationUpdates();
                    })).addOnFailureListener(e -> {
                if (e instanceof ResolvableApiException) {
                    try {
                        // Prompt the user to change the location settings
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(SonarLiveActivity.this,
                                CHECK_LOCATION_SETTINGS_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            });
        }
    }

    /**
     * Only sets the flag. The guard makes the calls from onResume and from the settings success
     * path harmless when repeated.
     */
    private void startLocationUpdates() {

        if (!requestingLocationUpdates) {
            requestingLocationUpdates = true;
        }
    }

    private void stopLocationUpdates() {
        if (requestingLocationUpdates) {
            requestingLocationUpdates = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            // Only RESULT_OK retries; if the user declines, location stays off.
            case CHECK_LOCATION_SETTINGS_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Runs the whole check again, which now succeeds and seeds the coordinates
                        // if the user enabled location.
                        initialiseFineLocationRequests();
                        break;
                }

        }
    }

    /**
     * Locks the history view's surface holder, so the whole batch is added and drawn before any
     * other code holding the same lock can draw. The list must not be empty, since its first
     * element is passed on as the newest ping.
     */
    private void processSessionPings(List<SonarPing> pings) {

        synchronized (myHistoryView.getHolder())
        {
            // pings are ordered with the latest first
            // we need to process them oldest first
            // so loop from the back of the list to the front
            for (int pingIndex = pings.size()-1; pingIndex >= 0; pingIndex--) {
                SonarPing curPing = pings.get(pingIndex);

                // A depth bin of 0 marks a ping with no valid bottom, so the canvas records a gap
                // instead of a ping.
                if (curPing.getDepthBin() != 0) {
                    myHistoryView.addPing(curPing, false);
                }
                else {
                    myHistoryView.invalidPingReceived();
                }
            }

            myHistoryView.drawSomething();
            // Sounds only when the canvas reports fish and the user enabled the alarm. The alert
            // is not restarted while it is still playing, so consecutive batches do not stack
            // sounds.
            if (myHistoryView.fishAlarm() && Settings.getInstance().isAlarmOn())
                if (!fishAlarmAlert.isPlaying())
                    fishAlarmAlert.play();

            processNewestPing(pings.get(0));
        }
    }

    private void processNewestPing(SonarPing newPing) {
        synchronized (myPingView.getHolder())
        {
            // Passes the history view's displayed depth so both canvases draw at the same vertical
            // scale.
            myPingView.drawSomething(newPing, myHistoryView.getDisplayedDepthInMm());
        }

        // Toggles the icon when the ping id has moved more than 2 from the last toggle. For
        // example, after a toggle at id 10, id 12 gives 2 and does nothing, while id 13 gives 3
        // and toggles. So the icon blinks about every third ping, and a large backwards jump in
        // ids also toggles it.
        if (Math.abs(LastMarkerPingReceived - newPing.getPingId()) > 2) {


            ShowMarkerPing = !ShowMarkerPing;
            LastMarkerPingReceived = newPing.getPingId();
            // The background is set on the UI thread, since this method runs inside the ping
            // subscription.
            runOnUiThread(() -> {
                if (ShowMarkerPing) {
                    mPingIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ping_hlt, null));
                } else {
                    mPingIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ping_off, null));
                }
            });
        }

        mLastSonarPingCoordinatesReceived =  new LatLng(newPing.getLatitude(),newPing.getLongitude());
    }

    @Override
    public void onChanged(SessionNames curSessionNames) {
    }


    @Override
    public void onResume() {
        BuoyStatusThread.addStatusListener(mStatusCallback);

        startLocationUpdates();

        // Sensitivity and frequency are read again on every resume, so changes made in the
        // settings screen apply when the user returns.
        myHistoryView.sensitivity = Settings.getInstance().getSensitivity();
        buoy.switchToSonar(Settings.getInstance().getSonarFrequency());

        // The ping stream starts only after the history canvas's ready signal completes, so no
        // ping is drawn before its surface exists.
        disposable = myHistoryView.ready.andThen(mSonarDataViewModel.getCurrentSessionRecentPings())
                .subscribeOn(Schedulers.single())
                .subscribe(this::processSessionPings);

        super.onResume();

    }

    @Override
    public void onPause() {


        stopLocationUpdates();
        BuoyStatusThread.removeStatusListener(mStatusCallback);
        // Dispose is called before the buoy is stopped, so no more pings reach the canvases once
        // sonar is turned off.
        disposable.dispose();
        buoy.stopVideoAndSonar();
        super.onPause();
    }

    public void camera(View v) {
        // With the buoy reachable, the camera screen opens on top of its parent stack. Otherwise a
        // toast is shown and this screen closes, since there is no buoy to show.
        if (buoy.checkWifiConnection(getApplicationContext())) {
            Intent cameraIntent = new Intent(this, CameraLiveActivity.class);

            // Create the TaskStackBuilder and add the intent, which inflates the back stack
            TaskStackBuilder.create(this).addNextIntentWithParentStack(cameraIntent).startActivities();
        }
        else {
            Toast.makeText(this, "WiFi is not connected to an Echo Pro device", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    public void mapping(View v) {
        // Same WiFi gate as the camera button, opening the live map instead.
        if (buoy.checkWifiConnection(getApplicationContext())) {
            Intent nextIntent = new Intent(this, MappingLiveActivity.class);

            // Create the TaskStackBuilder and add the intent, which inflates the back stack
            TaskStackBuilder.create(this).addNextIntentWithParentStack(nextIntent).startActivities();
        }
        else {
            Toast.makeText(this, "WiFi is not connected to an Echo Pro device", Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    public void settings(View v) {
            Intent intent = new Intent(this, UserSettingsActivity.class);
            startActivity(intent);
    }

    /**
     * Returns null while the device has no fix yet; otherwise it gives the distance from the user
     * to the newest ping's position.
     */
    private Double calculateBuoyDistance() {
        if (mLastUserCoordinatesReceived != null)
            return mLastUserCoordinatesReceived.distanceTo(mLastSonarPingCoordinatesReceived);
        return null;
    }
}
