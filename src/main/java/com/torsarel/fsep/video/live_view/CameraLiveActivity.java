/*
 * Shows the buoy's live camera feed over RTSP, lets the user start and stop recording on the buoy,
 * opens the recorded-video list, and launches the sonar or mapping screens, first through a
 * resume-session dialog if needed. Buoy status packets reach a listener registered with
 * BuoyStatusThread and are passed to the UI thread, where they drive the signal/battery view and
 * the record button state. onResume switches the buoy to video and hooks the buoy's video state
 * machine: entering LIVE_VIDEO_ACTIVE opens the player after a 100 ms delay, and IDLE closes it.
 * onPause removes the listener, closes the player and stops buoy video.
 */
package com.torsarel.fsep.video.live_view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.ResumeSessionDialog;
import com.torsarel.fsep.home.FishSpyApp;
import com.torsarel.fsep.map.live.MappingLiveActivity;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.settings.UserSettingsActivity;
import com.torsarel.fsep.sonar.sonar_live.SonarLiveActivity;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;
import com.torsarel.fsep.udp.buoy_status.BuoyStatus;
import com.torsarel.fsep.udp.buoy_status.BuoyStatusThread;
import com.torsarel.fsep.udp.buoy_status.NewBuoyStatusCallback;
import com.torsarel.fsep.video.VideoTriStateButton;
import com.torsarel.fsep.video.VideoTriStateButtonCallback;
import com.torsarel.fsep.video.list_view.VideoListActivity;
import com.torsarel.fsep.views.RssiView;

import java.nio.ByteBuffer;

import timber.log.Timber;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

public class CameraLiveActivity extends FragmentActivity implements MediaPlayer.MediaPlayerCallback {
    /**
     * Built once when the activity is constructed from the static buoy address, so a later address
     * change is not seen by this instance.
     */
    String videoRtspUrl = "rtsp://" + BuoyControl.buoyIpAddress + ":8554/ep";
    RssiView mRssiView;
    VideoTriStateButton mRecBtn;
    VideoTriStateButton mLibBtn;
    BuoyControl buoy;
    NewBuoyStatusCallback mStatusCallback;
    SonarDataViewModel mSonarDataViewModel;

    private MediaPlayer mPlayer = null;
    /**
     * Called by ResumeSessionDialog with the activity class to launch, whether to create a new
     * session, and the session name to use.
     */
    private ResumeSessionDialog.ResumeSessionDialogListener mResumeSessionListener = null;
    /**
     * Both titles stay empty until the session-names callback in onCreate fills them, and that
     * same callback is what enables the sonar and mapping buttons.
     */
    String mResumeSessionTitle = "";
    String mCreateSessionTitle = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live);
        buoy = BuoyControl.getInstance(getApplicationContext());

        mRecBtn = findViewById(R.id.recordButton);
        mLibBtn = findViewById(R.id.playbackButton);

        mRssiView = findViewById(R.id.rssiIcon);

        mPlayer = findViewById(R.id.livePlayerView);

        InitialiseLibraryButton();
        InitialiseRecordButton();

        // Primes the UI from the last status the receiver holds, before any listener callback
        // arrives.
        UpdateUIFromStatus(buoy.StatusReceiver.Status);

        //UI callback on change to Buoy status
        mStatusCallback = (BuoyStatus status) -> runOnUiThread(() -> UpdateUIFromStatus(status));
        // Status packets arrive off the UI thread, hence the runOnUiThread wrapper; onPause
        // removes this listener and onResume adds it again.
        BuoyStatusThread.addStatusListener(mStatusCallback);

        mSonarDataViewModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);
        // get the session names
        mSonarDataViewModel.getSessionNames(fishSpySessionNames -> {
            mResumeSessionTitle = fishSpySessionNames.getResumeName();
            mCreateSessionTitle = fishSpySessionNames.getCreateName();

            //enable the buttons once we have the data
            findViewById(R.id.startSonarButton).setEnabled(true);
            findViewById(R.id.startMappingButton).setEnabled(true);
            // The callback type expects a return value, so null is returned.
            return null;
        });

        //create the listener - passed as a call back into resume session dialog.
        mResumeSessionListener = (Class c, Boolean bCreateNew, String sessionName) -> {
            // When the user chooses to resume, no database change is made and the existing current
            // session is kept.
            if (bCreateNew) {
                // Create a new session
                Session latestSession = new Session(sessionName);

                // Insert the session into the database as the current session
                mSonarDataViewModel.insertSessionAsCurrent(latestSession);
            }

            //now a session is available we no longer show the dialog.
            FishSpyApp app = ((FishSpyApp) getApplication());
            // With the flag cleared, later sonar() and mapping() calls skip the dialog and go
            // straight to StartSonarActivity.
            app.setFirstSonarStart(false);

            //Start the relevant activity
            StartSonarActivity(c);
        };

    }

    private void InitialiseRecordButton() {
        mRecBtn.SetIcons(ResourcesCompat.getDrawable(getResources(), R.drawable.record,null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.stop,null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.non_record,null));
        // ON shows the record icon and means ready to record, OFF shows stop and means recording;
        // the button starts DISABLED until a status packet shows the live stream running.
        mRecBtn.SetState(VideoTriStateButton.State.DISABLED);

        mRecBtn.Callbacks = new VideoTriStateButtonCallback() {
            @Override
            public void onOnClick(View v) {
                Timber.d("RecBtn - onOnClick");
                // The state is flipped before the buoy command is sent, and the library button is
                // disabled, whose disabled click does nothing, so the list cannot be opened while
                // recording.
                mRecBtn.SetState(VideoTriStateButton.State.OFF);
                mLibBtn.SetState(VideoTriStateButton.State.DISABLED);
                buoy.StartRecording();
            }

            @Override
            public void onOffClick(View v) {
                Timber.d("RecBtn - onOffClick");
                mRecBtn.SetState(VideoTriStateButton.State.ON);
                mLibBtn.SetState(VideoTriStateButton.State.ON);
                buoy.StopRecording();
            }

            @Override
            public void onDisabledClick(View v) {
            }
        };
    }

    private void InitialiseLibraryButton() {
        mLibBtn.SetIcons(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_video_library_white_24dp,null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.stop,null),
                ResourcesCompat.getDrawable(getResources(), R.drawable.non_play_circle_outline_white_54x54,null));

        // ON opens the recorded-video list; the OFF path stops buoy playback and restarts live
        // video.
        mLibBtn.SetState(VideoTriStateButton.State.ON);
        mLibBtn.Callbacks = new VideoTriStateButtonCallback() {
            @Override
            public void onOnClick(View v) {
                Timber.d("LibBtn - onOnClick");
                // The local player is closed before the buoy is told to stop its stream.
                closeVideoStream();
                buoy.StopVideo();
                StartReplayList();
            }

            @Override
            public void onOffClick(View v) {
                Timber.d("LibBtn - onOffClick");
                mLibBtn.SetState(VideoTriStateButton.State.ON);
                closeVideoStream();
                buoy.StopPlayback();
                // The player is not reopened here; it is opened only by the transition callback
                // set in onResume when the state machine reaches LIVE_VIDEO_ACTIVE.
                buoy.StartVideo();
            }

            @Override
            public void onDisabledClick(View v) {
            }
        };
    }

    private void StartReplayList() {
        if (buoy.checkWifiConnection(getApplicationContext())) {
            Intent intent = new Intent(this, VideoListActivity.class);
            startActivity(intent);
        }
        else {
            Toast.makeText(this, "WiFi is not connected to an Echo Pro device", Toast.LENGTH_SHORT).show();
            // Without a buoy WiFi connection this activity finishes itself, whereas
            // StartSonarActivity only shows the toast.
            finish();
        }
    }

    /**
     * Applies one status packet to the signal view and reconciles the record button with what the
     * buoy reports, since a recording started elsewhere is only known from status.
     */
    private void UpdateUIFromStatus(BuoyStatus status) {

        //Extract buoy status from status packet and update the UI
        if (status.ShuttingDown > 0) {
            mRssiView.setPoweredDown();
        } else if (status.ShuttingDown == 0) {
            mRssiView.clearPoweredDown();
        }
        // Battery level is only shown from a status younger than 5, so a stale packet never
        // changes the battery warning.
        if (status.StatusAge < 5) {
            mRssiView.setBatteryWarning((int)status.GetBatteryLevel());
        }
        mRssiView.setAccessPointWarning(status.ApName);
        mRssiView.setRssiValue(status.RssiLevel);

        //check the state of the record button, we don't know we are recording until we receive the first status update
        switch (mRecBtn.GetState()){
            case DISABLED:
                if(status.isRecordingRunning()){
                    mRecBtn.SetState(VideoTriStateButton.State.OFF);
                }
                else if(status.isLiveStreamRunning()) {
                    mRecBtn.SetState(VideoTriStateButton.State.ON);
                }
                break;
            case ON:
                if(status.isRecordingRunning()){
                    mRecBtn.SetState(VideoTriStateButton.State.OFF);
                }
                else if(!status.isLiveStreamRunning()) {
                    mRecBtn.SetState(VideoTriStateButton.State.DISABLED);
                }
                break;
            case OFF:
                if(!status.isRecordingRunning()){
                    mRecBtn.SetState(VideoTriStateButton.State.ON);
                }
                else if(!status.isLiveStreamRunning()) {
                    mRecBtn.SetState(VideoTriStateButton.State.DISABLED);
                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The order matters: no further status callbacks touch the UI, then the player is closed
        // before the buoy stops streaming.
        BuoyStatusThread.removeStatusListener(mStatusCallback);
        closeVideoStream();
        buoy.StopVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        buoy.SwitchToVideo();
        BuoyStatusThread.addStatusListener(mStatusCallback);

        //add the UI state transition callback
        buoy.VideoSM.SetTransitionCallback((state) -> {
            switch (state) {
                case LIVE_VIDEO_ACTIVE:
                    // The no-argument Handler binds to the calling thread's Looper, so this
                    // callback must run on a thread that has one; the delay postpones opening the
                    // player by 100 ms.
                    new Handler().postDelayed(this::setUpVideoStream, 100);
                    break;
                case IDLE:
                    closeVideoStream();
                    break;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BuoyStatusThread.removeStatusListener(mStatusCallback);
    }

    @Override
    public int Status(int statusCode) {
        Timber.d("Status: %d", statusCode);

        if (MediaPlayer.PlayerNotifyCodes.forValue(statusCode) == MediaPlayer.PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL) {
            //hide the spinner
            runOnUiThread(() -> findViewById(R.id.video_loading).setVisibility(View.GONE));
        }
        if (MediaPlayer.PlayerNotifyCodes.forValue(statusCode) == MediaPlayer.PlayerNotifyCodes.CP_CONNECT_FAILED) {
            Timber.d("CP_CONNECT_FAILED");
        }

        // Always returns 0 whatever the code.
        return 0;
    }

    @Override
    public int OnReceiveData(ByteBuffer byteBuffer, int size, long pts) {
        // Only logs each received buffer and returns 0; the data is not used.
        Timber.e("Form Native Player OnReceiveData: size: %d, pts: %d", size, pts);
        return 0;
    }

    /**
     * Builds a fresh player configuration on every open, so a change to the hardware-decode
     * setting takes effect the next time live video becomes active.
     */
    private void setUpVideoStream() {
        MediaPlayerConfig config = new MediaPlayerConfig();

        // get the RTSP live stream video connect url
        config.setConnectionUrl(videoRtspUrl);

        // set the network protocol used to receive the live stream
        config.setConnectionNetworkProtocol(1);

        // Hardware decoding uses a 300 detection time with zero buffering time and size; software
        // decoding uses 1000 detection and 500 buffering time and size.
        if (Settings.getInstance().isVideoHardwareDecodeEnabled()) {
            config.setConnectionDetectionTime(300);
            config.setConnectionBufferingTime(0);
            config.setConnectionBufferingSize(0);
            config.setDecodingType(1);
        } else {
            config.setConnectionDetectionTime(1000);
            config.setConnectionBufferingTime(500);
            config.setConnectionBufferingSize(500);
            config.setDecodingType(0);
            config.setDecoderLatency(1);

        }

        // low latency
        config.setSynchroEnable(0);
        //disable the audio
        config.setEnableAudio(0);
        config.setSynchroNeedDropVideoFrames(0);

        config.setAspectRatioMode(1);
        config.setDataReceiveTimeout(30000);

        // no recording on the client side
        config.setRecordPath("");
        config.setRecordFlags(0);
        config.setRecordSplitTime(0);
        config.setRecordSplitSize(0);

        // open the mPlayer
        mPlayer.Open(config, this);
    }

    private void closeVideoStream(){
        // is the mPlayer open, opening or playing?
        if (mPlayer != null && mPlayer.getState() != MediaPlayer.PlayerState.Closed) {
            // stop and close the mPlayer
            mPlayer.Stop();
            mPlayer.Close();
        }
    }

    /**
     * Click handler for the mapping button; the first-start flag lives on the application object,
     * so it is shared with the sonar button and other activities.
     */
    public void mapping(View view) {
        FishSpyApp app = ((FishSpyApp) getApplication());
        if (app.getFirstSonarStart()){
            // display the dialog asking if you want to resume
            ResumeSessionDialog.display(this, mResumeSessionListener, MappingLiveActivity.class, mResumeSessionTitle, mCreateSessionTitle);
        }
        else{
            // just start without the dialog
            StartSonarActivity(MappingLiveActivity.class);
        }
    }

    /**
     * Same flow as mapping(), but the target is the live sonar screen.
     */
    public void sonar(View view) {
        FishSpyApp app = ((FishSpyApp) getApplication());
        if (app.getFirstSonarStart()){
            // display the dialog asking if you want to resume
            ResumeSessionDialog.display(this, mResumeSessionListener, SonarLiveActivity.class, mResumeSessionTitle, mCreateSessionTitle);
        }
        else{
            // just start without the dialog
            StartSonarActivity(SonarLiveActivity.class);
        }
    }

    public void StartSonarActivity(Class aClass) {
        if(buoy.checkWifiConnection(getApplicationContext())) {
            // addNextIntentWithParentStack also adds the target's declared parent activities, so
            // Back from the new screen goes to that parent rather than here.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(new Intent(this, aClass))
                    .startActivities();
        }
        else {
            // Unlike StartReplayList, this activity stays open when WiFi is missing.
            Toast.makeText(this, "WiFi is not connected to an Echo Pro device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler that opens user settings without any WiFi check.
     */
    public void settings(View v){
        Intent intent = new Intent(this, UserSettingsActivity.class);
        startActivity(intent);
    }

}
