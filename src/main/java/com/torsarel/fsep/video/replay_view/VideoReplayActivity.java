package com.torsarel.fsep.video.replay_view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.torsarel.fsep.R;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

/**
 * Plays a replayed video over RTSP. Entering the view asks the buoy to play mVideoId. The player
 * is opened only after the buoy's video state machine reports PLAYBACK_ACTIVE. The view closes
 * itself on the start timeout or after the last frame.
 */
public class VideoReplayActivity extends FragmentActivity implements MediaPlayer.MediaPlayerCallback{
    String videoRtspUrl = "rtsp://" + BuoyControl.buoyIpAddress + ":8554/ep";

    Handler StartTimeoutHandler;

    Timer mPlayerTimer;
    TextView textPanelPlayerControlDuration, textPanelPlayerControlPosition;
    private SeekBar seekPanelPlayerControlSeekbar;
    private int mCloseMeCount = -1;
    private MediaPlayer mPlayer = null;

    BuoyControl buoy;
    /**
     * Stays 0 when the launching intent carries no "VideoId" extra.
     */
    int mVideoId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_replay);

        buoy = BuoyControl.getInstance(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty() && extras.containsKey("VideoId")) {
            mVideoId = extras.getInt("VideoId");
        }

        mPlayer = findViewById(R.id.playerView);
        textPanelPlayerControlDuration = findViewById(R.id.textPanelPlayerControlDuration);
        textPanelPlayerControlPosition = findViewById(R.id.textPanelPlayerControlPosition);
        seekPanelPlayerControlSeekbar = findViewById(R.id.seekPanelPlayerControlSeekbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new timer each time, as onPause cancels the last. It ticks every 100 ms; each tick
        // refreshes the position display and advances the close countdown, both on the UI thread.
        mPlayerTimer = new Timer();
        mPlayerTimer.schedule(new mediaPositionTimerMethod(), 100, 100);
        // PLAYBACK_ACTIVE opens the stream 100 ms later, IDLE closes it, and every other state is
        // ignored.
        buoy.VideoSM.SetTransitionCallback((state) -> {
            switch (state) {
                case PLAYBACK_ACTIVE:
                    new Handler().postDelayed(this::setUpVideoStream, 100);
                    break;
                case IDLE:
                    closeVideoStream();
                    break;
                default:
                    break;
            }
        } );
        buoy.StartPlayback(mVideoId);

        // Set up a 30 second timer to check if the video stream has started or not
        StartTimeoutHandler = new Handler();
        // Cancelled in Status on PLP_PLAY_SUCCESSFUL; otherwise StartTimeout ends the activity.
        StartTimeoutHandler.postDelayed(StartTimeout, 30000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same cleanup as StartTimeout, except that the activity is not finished here. onResume
        // posts the timeout again.
        StartTimeoutHandler.removeCallbacks(StartTimeout);
        closeVideoStream();
        buoy.StopPlayback();
        mPlayerTimer.cancel();
        mPlayerTimer.purge();
    }

    @Override
    public int Status(final int arg) {
        Timber.d("VXG Status: %d", arg);

        // View changes below go through runOnUiThread, so the UI is touched only on the UI thread.
        if (MediaPlayer.PlayerNotifyCodes.forValue(arg) == MediaPlayer.PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL) {
            // Stream started, so stop the timeout
            if (StartTimeoutHandler != null) {
                // A null token removes every pending callback on this handler, which only ever
                // holds StartTimeout.
                StartTimeoutHandler.removeCallbacksAndMessages(null);
            }

            // Disable loading icon
            runOnUiThread(() -> {
                findViewById(R.id.video_replay_loading).setVisibility(View.GONE);
            });
        }

        // TODO: Replace with control signal from the buoy
        if (MediaPlayer.PlayerNotifyCodes.forValue(arg) == MediaPlayer.PlayerNotifyCodes.VRP_LASTFRAME) {
            // Start countdown to close
            // Actual countdown will occur in checkCloseMeCount
            mCloseMeCount = 20;                 // TODO: Add call to buoy to indicate video has fully closed
        }

        return 0;
    }

    @Override
    public int OnReceiveData(final ByteBuffer buffer, final int size, final long pts) {
        Timber.e("Form Native Player OnReceiveData: size: %d, pts: %d", size, pts);
        return 0;
    }

    private void setUpVideoStream()    {
        findViewById(R.id.video_replay_loading).setVisibility(View.VISIBLE);

        final MediaPlayerConfig conf = new MediaPlayerConfig();
        conf.setConnectionUrl(videoRtspUrl);

        // Set up connection parameters
        conf.setConnectionNetworkProtocol(1);
        // Hardware decoding runs with no buffering and a shorter detection time. Software decoding
        // buffers with 500 for both time and size.
        if(Settings.getInstance().isVideoHardwareDecodeEnabled()) {
            // Hardware codec
            conf.setConnectionDetectionTime(300);
            conf.setConnectionBufferingTime(0);
            conf.setConnectionBufferingSize(0);
            conf.setDecodingType(1);
        }
        else    {
            // Software codec
            conf.setConnectionDetectionTime(1000);
            conf.setConnectionBufferingTime(500);
            conf.setConnectionBufferingSize(500);
            conf.setDecodingType(0);
            conf.setDecoderLatency(1);
        }
        conf.setSynchroEnable(0); // TODO Check this
        conf.setEnableAudio(0); // TODO Take this from config
        conf.setSynchroNeedDropVideoFrames(0);

        //Aspect Ratio: 0: Original; 1: Full; 2: 4x3; 3: 16x9
        conf.setAspectRatioMode(1);
        conf.setDataReceiveTimeout(30000); // TODO Check this

        conf.setRecordPath("");
        conf.setRecordFlags(0);
        conf.setRecordSplitTime(0);
        conf.setRecordSplitSize(0);

        mPlayer.Open(conf, this);
    }

    private void closeVideoStream() {
        // Stop and Close run in every state but Closed, so a paused or still opening stream is
        // released too.
        if ((mPlayer != null) && (mPlayer.getState() != MediaPlayer.PlayerState.Closed)) {
            mPlayer.Stop();
            mPlayer.Close();
        }
    }

//----------------------------- TIMER ------------------------------------
    class mediaPositionTimerMethod extends TimerTask {
        @Override
        public void run() {
            VideoReplayActivity.this.runOnUiThread(() -> {
                VideoReplayActivity.this.mediaPositionUpdate();
                VideoReplayActivity.this.checkCloseMeCount();
            });// End RunOnUIThread
        } // End run()
    } // End mediaPositionTimer

    // TODO: add support for stream duration/seeking if needed?
    synchronized private void mediaPositionUpdate() {
        if (mPlayer == null)
            return;

        // Both values are milliseconds. Example: a reported 125,000 becomes 124,000 after the trim
        // and is shown as 00:02:04.
        long streamDuration = mPlayer.getStreamDuration();
        long streamPosition = mPlayer.getStreamPosition();

        //get player state
        if (mPlayer != null &&
                mPlayer.getState() != MediaPlayer.PlayerState.Started &&
                mPlayer.getState() != MediaPlayer.PlayerState.Opened &&
                mPlayer.getState() != MediaPlayer.PlayerState.Stopped &&
                mPlayer.getState() != MediaPlayer.PlayerState.Paused)
            streamDuration = 0;

        // Trim one second from the reported duration
        if (streamDuration > 0)
            streamDuration = streamDuration - 1000;

        // If we do not yet have a stream duration, or it is greater than 12 hours, revert to simple play mode
        if (streamDuration <= 0 || streamDuration > 12 * (60 * 60 * 1000)) {  // 12 hour max
            // 43,200,000 ms, which still fits the int SeekBar max. In this mode the position is
            // held at 0.
            streamDuration = 12 * (60 * 60 * 1000);
            streamPosition = 0;
        }

        // Ensure Stream Position is not beyond Stream Duration
        if (streamPosition > streamDuration)
            streamPosition = streamDuration;

        Timber.i("=mediaPositionUpdate= %d, %d", streamPosition, streamDuration);

        // Update text position and seek bar
        if ((int) streamPosition != seekPanelPlayerControlSeekbar.getProgress()) {
            textPanelPlayerControlPosition.setText(convertStreamPositionToTime(streamPosition / 1000));
            seekPanelPlayerControlSeekbar.setProgress((int) streamPosition);
        }
        if ((int) streamDuration != seekPanelPlayerControlSeekbar.getMax()) {
            seekPanelPlayerControlSeekbar.setMax((int) streamDuration);
        }

        textPanelPlayerControlDuration.setText(convertStreamPositionToTime(streamDuration / 1000));

        // If we are counting down, set position to end
        if(mCloseMeCount > 0) {
            // Pins the bar to full while the close countdown runs, overriding the position set
            // above.
            seekPanelPlayerControlSeekbar.setProgress(seekPanelPlayerControlSeekbar.getMax());
        }
    }

    private void checkCloseMeCount() {
        // Only positive values count down. The initial -1 and a spent 0 are inert, so finish() is
        // called once.
        if (mCloseMeCount > 0) {
            mCloseMeCount -= 1;
            if (mCloseMeCount == 0) {
                finish();
            }
        }
    }

    public void play_pause_button(View view) {
        ImageButton button = findViewById(R.id.replayPlayPauseButton);

        // Any tag other than "play", including an unset one, takes the pause branch.
        if (button.getTag() == "play") {
            // Resume playback and show the pause icon
            mPlayer.Play();
            button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_pause_circle_outline_white_24, null));
            button.setTag("pause");
        } else {
            // Pause playback and show the play icon
            mPlayer.Pause();
            button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_play_circle_outline_white_24, null));
            button.setTag("play");
        }
    }

    /**
     * Takes whole seconds. Example: 3725 gives "01:02:05". Hours are not wrapped at 24.
     */
    private String convertStreamPositionToTime(long Time) {
        long hours = Time / 3600;
        long minutes = (Time % 3600) / 60;
        long secs = Time % 60;

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, secs);
    }

    // *****************************************************
    // Instantiate Play Error Timer
    // Simply act as an additional (software only) failsafe if the video stream doesn't open correctly.
    private Runnable StartTimeout = new Runnable() {
        @Override
        public void run() {
            // Runs only if PLP_PLAY_SUCCESSFUL did not arrive within 30 s of onResume.
            Toast.makeText(VideoReplayActivity.this, "Could not start video", Toast.LENGTH_SHORT).show();
            closeVideoStream();
            buoy.StopPlayback();
            mPlayerTimer.cancel();
            mPlayerTimer.purge();
            finish();
        }
    };
}
