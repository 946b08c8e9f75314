/*
 * Runs the live screen that shows a sonar history canvas, a current-ping canvas, buoy status icons
 * and an RTSP video view, and launches the mapping, sonar, camera and settings screens. onCreate
 * wires the views and a status listener that hops to the UI thread. It also starts a session-name
 * query whose result enables the mapping and camera buttons. onResume starts sonar and video on
 * the buoy, subscribes to the current session's recent pings once the history view is ready, and
 * opens or closes the player as the video state changes; onPause undoes this. Mode buttons may
 * first show a resume/create session dialog whose close callback launches the chosen mode.
 */
package com.torsarel.fsep.sonar.sonar_live;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.ResumeSessionDialog;
import com.torsarel.fsep.home.FishSpyApp;
import com.torsarel.fsep.logs.TimingLogger;
import com.torsarel.fsep.map.live.MappingLiveActivity;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.settings.UserSettingsActivity;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;
import com.torsarel.fsep.udp.buoy_status.BuoyStatus;
import com.torsarel.fsep.udp.buoy_status.BuoyStatusThread;
import com.torsarel.fsep.udp.buoy_status.NewBuoyStatusCallback;
import com.torsarel.fsep.video.list_view.VideoListActivity;
import com.torsarel.fsep.video.live_view.CameraLiveActivity;
import com.torsarel.fsep.views.RssiView;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.List;

import timber.log.Timber;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class SonarAndCameraActivity extends FragmentActivity implements MediaPlayer.MediaPlayerCallback,
        ResumeSessionDialog.ResumeSessionDialogListener {
    /**
     * Created anew in each onResume and disposed in onPause, so pings are only processed while the
     * screen is in the foreground.
     */
    Disposable pingsDisposable;

    SonarCanvasView myHistoryView;
    PingCanvasView myPingView;
    Ringtone fishAlarmAlert;
    BuoyControl buoy;
    ImageView mPingIcon;
    RssiView mRssiView;

    /**
     * Replaced in onCreate by the player view from the layout; closeVideoStream still checks for
     * null.
     */
    MediaPlayer mPlayer = null;
    /**
     * Built once from the buoy's static IP address, on port 8554.
     */
    String videoRtspUrl = "rtsp://" + BuoyControl.buoyIpAddress + ":8554/ep";

    /**
     * Ping id seen at the last icon toggle; starts at 0, so the first toggle needs a ping id above
     * 2.
     */
    int     LastMarkerPingReceived  = 0;
    boolean ShowMarkerPing          = false;

    /* created to time the update display code */
    TimingLogger                   activityUpdateDisplay    = new TimingLogger(8, "SonarAndCameraActivity Update");

    SonarDataViewModel      mSonarDataViewModel;
    NewBuoyStatusCallback   mStatusCallback;

    /**
     * Both titles stay empty until the session-name query answers, which is also when the mapping
     * and camera start buttons get enabled.
     */
    String mResumeSessionTitle = "";
    String mCreateSessionTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonar_and_camera_live);

        buoy = BuoyControl.getInstance(getApplicationContext());

        // Set up alarm tone
        Uri alertId = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fish_alarm);
        if (alertId == null)
        {
            // alert is null, using backup
            alertId = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alertId == null)
                // alert backup is null, using alternative
                alertId = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        // Played by the fish alarm in processSessionPings, and only when not already playing, so
        // repeated alarms do not restart it.
        fishAlarmAlert = RingtoneManager.getRingtone(getApplicationContext(), alertId);

        myHistoryView = findViewById(R.id.ping_history);
        myPingView = findViewById(R.id.current_ping);
        mPingIcon = findViewById(R.id.pingIcon);
        mRssiView = findViewById(R.id.rssiIcon);

        mPlayer = findViewById(R.id.livePlayerView);

        // Draws the status already held by the buoy's receiver, so icons are correct before the
        // first callback arrives.
        UpdateUIFromStatus(buoy.StatusReceiver.Status);

        // callbacks from data receiver threads
        mStatusCallback = status -> runOnUiThread(() -> UpdateUIFromStatus(status));

        mSonarDataViewModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);
        BuoyStatusThread.addStatusListener(mStatusCallback);

        // The lambda returns null only because the callback type expects a return value.
        mSonarDataViewModel.getSessionNames(names -> {
            // Queries to set session titles
            mResumeSessionTitle = names.getResumeName();
            mCreateSessionTitle = names.getCreateName();

            // Enable buttons to start corresponding mode
            findViewById(R.id.startCameraButton).setEnabled(true);
            findViewById(R.id.startMappingButton).setEnabled(true);

            return null;
        });
    }

    /**
     * Runs on the single scheduler thread of the ping subscription. The list is newest first
     * (index 0 is the newest ping), so the loop walks backwards to add pings oldest to newest. A
     * depth bin of 0 is counted as an invalid ping rather than drawn.
     */
    private void processSessionPings(List<SonarPing> results) {
      		/* synchronize on the holder of the canvas, guarantees no conflict */
        synchronized (myHistoryView.getHolder())
        {

            for (int i = results.size() - 1; i >= 0; i--) {

                SonarPing inb = results.get(i);
                if (inb.getDepthBin() != 0) {
                    myHistoryView.addPing(inb, false);
                }
                else
                {
                    myHistoryView.invalidPingReceived();
                }
            }

            // Drawn once after the whole batch instead of once per ping.
            myHistoryView.drawSomething();

            //fish alarm detection
            if (myHistoryView.fishAlarm() && Settings.getInstance().isAlarmOn() && !fishAlarmAlert.isPlaying()) {

                fishAlarmAlert.play();

            }

            // Show newest ping on canvas
            if (!results.isEmpty()) {
                SonarPing inb = results.get(0);
                processNewestPing(inb);
            }

        }

    }

    private void processNewestPing(SonarPing ping) {
        /* synchronize on the holder of the canvas, guarantees no conflict */
        synchronized (myPingView.getHolder()) {
            // Passes the history view's displayed depth so both canvases use the same depth scale.
            myPingView.drawSomething(ping, myHistoryView.getDisplayedDepthInMm());
        }

        /*
         * 		Flashing Ping Icon:
         * 		Only update the Ping Icon if pingId has changed by more than 2 counts
         */
        if (Math.abs(LastMarkerPingReceived - ping.getPingId()) > 2) {
            //toggle icon marked status
            ShowMarkerPing = !ShowMarkerPing;

            //set last received sequence number to current
            LastMarkerPingReceived = ping.getPingId();

            // Called from the ping thread, so the icon change is posted to the UI thread;
            // ShowMarkerPing is read when the post runs.
            runOnUiThread(() -> {
                if (ShowMarkerPing) {
                    mPingIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ping_hlt, null));
                } else {
                    mPingIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ping_off, null));
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Teardown order: stop ping processing, stop status updates, close the player, then tell
        // the buoy to stop video and sonar.
        pingsDisposable.dispose();
        BuoyStatusThread.removeStatusListener(mStatusCallback);
        closeVideoStream();
        pingsDisposable.dispose();
        buoy.stopVideoAndSonar();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        BuoyStatusThread.addStatusListener(mStatusCallback);
        // The frequency is read from settings on every resume, so changes made in the settings
        // screen apply on return.
        buoy.startSonarAndVideo(Settings.getInstance().getSonarFrequency());

        // Re-read on each resume for the same reason as the frequency.
        myHistoryView.sensitivity = Settings.getInstance().getSensitivity();

        // subscribe and display current sessions records
        pingsDisposable = myHistoryView.ready
                .andThen(mSonarDataViewModel.getCurrentSessionRecentPings())
                .subscribeOn(Schedulers.single())
                .subscribe(this::processSessionPings);

        // open or close the stream on video state transitions
        buoy.VideoSM.SetTransitionCallback(state -> {
            switch (state) {

                case LIVE_VIDEO_ACTIVE:
                    // Opens the stream 100 ms later on the main thread's looper instead of at once
                    // inside the transition.
                    new Handler().postDelayed(this::setUpVideoStream, 100);
                    break;

                case IDLE:
                    // IDLE closes the player; any other state leaves it as it is.
                    closeVideoStream();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BuoyStatusThread.removeStatusListener(mStatusCallback);
    }

    /**
     * ShuttingDown above 0 marks the buoy as powered down and exactly 0 clears it; a negative
     * value leaves the flag unchanged. Battery is only shown for a StatusAge below 5, while the
     * access point name and RSSI are applied on every status.
     */
    private void UpdateUIFromStatus(BuoyStatus s) {
        if (s.ShuttingDown  > 0) {
            mRssiView.setPoweredDown();
        }
        else if (s.ShuttingDown == 0) {
            mRssiView.clearPoweredDown();
        }

        //display battery warning only if it is the current status
        if (s.StatusAge < 5L) {
            mRssiView.setBatteryWarning((int) s.GetBatteryLevel());
        }

        mRssiView.setAccessPointWarning(s.ApName);

        mRssiView.setRssiValue(s.RssiLevel);
    }

    /**
     * Builds one of two player profiles from the hardware-decode setting: with it, 300 detection
     * time, zero buffering and decoding type 1; without it, 1000 detection time, 500 buffering
     * time and size, decoding type 0 and decoder latency 1. Audio, sync and recording are turned
     * off in both. Opening with this activity as the callback routes player events to Status and
     * OnReceiveData.
     */
    private void setUpVideoStream()
    {
        MediaPlayerConfig cfg = new MediaPlayerConfig();
        cfg.setConnectionUrl(videoRtspUrl);
        cfg.setConnectionNetworkProtocol(1);

        if (Settings.getInstance().isVideoHardwareDecodeEnabled())
        {
            cfg.setConnectionDetectionTime(300);
            // buffering disabled
            cfg.setConnectionBufferingTime(0);
            cfg.setConnectionBufferingSize(0);
            cfg.setDecodingType(1);
        }
        else
        {
            cfg.setConnectionDetectionTime(1000);
            cfg.setConnectionBufferingTime(500);
            cfg.setConnectionBufferingSize(500);
            cfg.setDecodingType(0);

            cfg.setDecoderLatency(1);
        }

        cfg.setSynchroEnable(0);
        cfg.setEnableAudio(0); // disable audio
        cfg.setSynchroNeedDropVideoFrames(0);

        cfg.setAspectRatioMode(1);
        cfg.setDataReceiveTimeout(30000);
        cfg.setRecordPath("");
        cfg.setRecordFlags(0);
        cfg.setRecordSplitTime(0);
        cfg.setRecordSplitSize(0);

        mPlayer.Open(cfg, this);

    }

    /**
     * Opens the video list when WiFi to the device is up; otherwise shows a toast and finishes
     * this screen.
     */
    private void startReplayList() {
        //check to see if wifi is active and connected
        if (buoy.checkWifiConnection(getApplicationContext())) {
            Intent i = new Intent(this, VideoListActivity.class);
            startActivity(i);

        }
        else {
            Toast t = Toast.makeText(
                    this,
                    "WiFi is not connected to an Echo Pro device",
                    Toast.LENGTH_SHORT);
            t.show();
            finish();
        }
    }

    private void closeVideoStream()
    {
        // Stop and Close run in every state but Closed, so a stream still opening is released too.
        if (mPlayer != null && mPlayer.getState() != MediaPlayer.PlayerState.Closed)
        {
            mPlayer.Stop();
            mPlayer.Close();
        }
    }

    /* ************************************************************************
     * 	On Click Handlers called by buttons
     * ************************************************************************
     */

    public void onMappingClicked(View v)
    {
        // Prompt Resume or Create session option if app has just opened
        // Else start activity
        if (((FishSpyApp) getApplication()).getFirstSonarStart()) {

            // Show Resume or Create Session Dialog and set MappingLiveActivity as callback
            ResumeSessionDialog.display(this, this, MappingLiveActivity.class, mResumeSessionTitle, mCreateSessionTitle);
        } else {

            // After the first start has been handled, the mode opens directly without the dialog.
            startSonarModeActivity(MappingLiveActivity.class);

        }
    }

    /**
     * Same flow as onMappingClicked, but for the sonar-only screen.
     */
    public void onSonarClicked(View v)
    {
        // Prompt Resume or Create session option if app has just opened
        // Else start activity
        if (((FishSpyApp) getApplication()).getFirstSonarStart()) {

            // Show Resume or Create Session Dialog and set SonarLiveActivity as callback
            ResumeSessionDialog.display(this, this, SonarLiveActivity.class, mResumeSessionTitle, mCreateSessionTitle);
        } else {

            startSonarModeActivity(SonarLiveActivity.class);

        }
    }

    /**
     * The camera skips the session dialog. Without WiFi it toasts and finishes this screen,
     * whereas startSonarModeActivity only toasts.
     */
    public void onCameraClicked(View v)
    {
        //check to see if wifi is active and connected
        if (buoy.checkWifiConnection(getApplicationContext()))
        {
            // Starts with the declared parent stack so Back goes through the parent screens.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(new Intent(this,CameraLiveActivity.class))
                    .startActivities();

        }
        else
        {
            Toast t = Toast.makeText(
                    this,
                    "WiFi is not connected to an Echo Pro device",
                    Toast.LENGTH_SHORT);
            t.show();
            finish();
        }

    }

    public void onSettingsClicked(View v)
    {
        // Settings open without a WiFi check.
        startActivity(new Intent(this, UserSettingsActivity.class));
    }

    /* ************************************************************************
     * 	SDK required overrides -- started on Thread -- no UI access
     * ************************************************************************
     */
    @Override
    public int Status(int status)
    {
        // Called on the player's thread, so the loading view is hidden through runOnUiThread, and
        // only on a successful play.
        Timber.d("Status: %d", status);
        if(MediaPlayer.PlayerNotifyCodes.forValue(status) == MediaPlayer.PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL)
        {
            runOnUiThread(()-> {
                View v = findViewById(R.id.video_loading);
                v.setVisibility(View.GONE);
            });
        }

        // A failed connection is only logged; the loading view stays visible.
        if(MediaPlayer.PlayerNotifyCodes.forValue(status) == MediaPlayer.PlayerNotifyCodes.CP_CONNECT_FAILED) {
            Timber.d("CP_CONNECT_FAILED");
        }
        return 0;
    }

    @Override
    public int OnReceiveData(ByteBuffer frame, int size, long ts)
    {
        // Frame data from the player is logged and not used.
        Timber.e("Form Native Player OnReceiveData: size: %d, pts: %d", size, ts);
        return 0;
    }

    /* ************************************************************************
     * 	Helper Methods
     * ************************************************************************
     */

    /**
     * Starts the given sonar mode activity if the WiFi connection to the device is up.
     */
    public void startSonarModeActivity(Class activityClass) {
        //check to see if wifi is active and connected
        if (buoy.checkWifiConnection(getApplicationContext())) {

            // The same parent-stack launch as the camera, for whichever mode class is passed in.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(new Intent(this, activityClass))
                    .startActivities();

        }
        else {
            Toast t = Toast.makeText(
                    this,
                    "WiFi is not connected to an Echo Pro device",
                    Toast.LENGTH_SHORT);
            t.show();
        }

    }

    /**
     * Callback from the resume session dialog: optionally creates a new session,
     * then starts the chosen activity.
     */
    @Override
    public void onResumeSessionDialogClose(Class activityClass, Boolean createNewSession, String createSessionTitle) {
        // The new session is inserted as current before the mode is launched, so the mode starts
        // on that session.
        if (createNewSession) {
            mSonarDataViewModel.insertSessionAsCurrent(new Session(createSessionTitle));
        }

        ((FishSpyApp) getApplication()).setFirstSonarStart(false);

        // The first-start flag is already cleared here, so if WiFi is down the toast shows and
        // later clicks skip the dialog.
        startSonarModeActivity(activityClass);

    }

}
