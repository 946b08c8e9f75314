/*
 * Drives the live camera, video library and replay screens against a buoy run by BuoyRule from
 * pings.txt, whose video folder the tests fill with files and whose streamBits show which streams
 * the app has asked for. Video files are written straight into that folder with video(), listed
 * over the buoy's FTP, and downloaded or deleted through each row's menu and its confirmation
 * dialog. The work runs on background threads, so state is polled with waitUntil; where a test
 * waits for something not to happen, it sleeps in real time and then idles the main looper to run
 * what was posted.
 */
package com.torsarel.fsep.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.fsep.BuoyRule;
import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;
import com.torsarel.fsep.video.list_view.VideoListActivity;
import com.torsarel.fsep.video.live_view.CameraLiveActivity;
import com.torsarel.fsep.video.replay_view.VideoReplayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.Buoy;

/** The buoy's videos: live camera, the video library and replay. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule
    public BuoyRule buoy = new BuoyRule("pings.txt");
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The home screen makes the buoy link, on the main thread, before any video screen.
        BuoyControl.getInstance(app);
    }

    /**
     * Writes a file named with a four-digit id, so video(3, 30) makes video-0003.avi holding 450
     * bytes that all equal 3.
     */
    private File video(int id, int frames) throws Exception {
        File file = new File(buoy.buoy.getVideoFolder(), String.format("video-%04d.avi", id));
        byte[] bytes = new byte[15 * frames];
        Arrays.fill(bytes, (byte) id);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * True only when every bit asked for is set; other bits in streamBits do not matter.
     */
    private boolean bits(int bits) {
        return (buoy.buoy.streamBits & bits) == bits;
    }

    @Test
    public void liveCameraStreamsRecordsOnTheBuoyAndOpensTheLibrary() {
        ActivityController<CameraLiveActivity> controller = Robolectric.buildActivity(CameraLiveActivity.class).setup();
        CameraLiveActivity activity = controller.get();
        TestSupport.waitUntil("live video on the buoy", () -> bits(Buoy.LIVE_VIDEO) && buoy.received(6, null));
        TestSupport.waitUntil("the stream playing", () -> activity.findViewById(R.id.video_loading).getVisibility() == View.GONE);

        VideoTriStateButton record = activity.findViewById(R.id.recordButton);
        // ON here means a recording can be started; while recording runs, the button reads OFF.
        TestSupport.waitUntil("recording possible", () -> record.GetState() == VideoTriStateButton.State.ON);
        record.performClick();
        TestSupport.waitUntil("recording on the buoy and in its status", () -> bits(Buoy.RECORDING)
                && BuoyControl.getInstance(app).StatusReceiver.Status.isRecordingRunning() && record.GetState() == VideoTriStateButton.State.OFF);
        record.performClick();
        // The second click stops the recording, which the buoy saves as video-0001.avi.
        TestSupport.waitUntil("the recorded video", () -> new File(buoy.buoy.getVideoFolder(), "video-0001.avi").exists());
        TestSupport.waitUntil("the button following the status", () -> record.GetState() == VideoTriStateButton.State.ON);

        activity.findViewById(R.id.playbackButton).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing the screen must clear the live video bit on the buoy.
        controller.pause();
        TestSupport.waitUntil("live video stopped", () -> !bits(Buoy.LIVE_VIDEO));
    }

    @Test
    public void libraryListsNewestFirstDownloadsAndDeletes() throws Exception {
        File first = video(1, 10);
        // Video 2 is written last, so newest first puts it at position 0.
        video(2, 20);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.video_list);
        TestSupport.waitUntil("the listing", () -> list.getAdapter().getCount() == 2);
        assertEquals("video-0002.avi", ((VideoFile) list.getAdapter().getItem(0)).getFileName());
        assertEquals(View.GONE, activity.findViewById(R.id.video_replay_nothing_to_show).getVisibility());

        // Builds row 1, which is video 1, straight from the adapter, so its menu button can be
        // clicked without the list being laid out.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.menuButton).performClick();
        TestSupport.pickLatestMenuItem(R.id.context_download);
        TestSupport.answerLatestDialog(null, DialogInterface.BUTTON_POSITIVE);
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "EchoProVideos/video-0001.avi");
        TestSupport.waitUntil("the download", () -> "Video Download Complete...".equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded copy must match the buoy's file byte for byte.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(downloaded.toPath()));

        list.getAdapter().getView(1, null, list).findViewById(R.id.menuButton).performClick();
        // Taken before the delete item is picked, while the download's dialog is still the latest
        // one shown.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        TestSupport.pickLatestMenuItem(R.id.context_delete);
        TestSupport.answerLatestDialog(before, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil("the buoy deleting it", () -> !first.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aDownloadTheBuoyRefusesIsNotReportedComplete() throws Exception {
        // A name the buoy lists but cannot send as a file.
        new File(buoy.buoy.getVideoFolder(), "video-0005.avi").mkdir();
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.video_list);
        TestSupport.waitUntil("the listing", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
        TestSupport.pickLatestMenuItem(R.id.context_download);
        TestSupport.answerLatestDialog(null, DialogInterface.BUTTON_POSITIVE);
        // The real sleep gives the failing download time to end; idling the main looper then runs
        // what it posted, so if the downloading toast is still the latest, no complete toast was
        // raised.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video file downloading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyLibraryShowsNothingToShow() {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // The loading view going away marks the listing as finished, even when there are no files.
        TestSupport.waitUntil("the listing", () -> activity.findViewById(R.id.video_list_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_replay_nothing_to_show).getVisibility());
        // An empty listing keeps the screen open, unlike an unreachable buoy in the next test.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void libraryClosesWhenTheBuoysFtpCannotBeReached() throws Exception {
        // With the buoy stopped, its FTP cannot be reached.
        buoy.buoy.stop();
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        Thread.sleep(1000);
        // The sleep lets the background connection fail; ten seconds of looper time then run the
        // posted and delayed main-thread work that shows the toast and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("No video files found on device", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replayPlaysTheChosenVideoThenCloses() throws Exception {
        video(3, 30);
        // VideoId 3 picks the video-0003.avi written just above.
        Intent intent = new Intent(app, VideoReplayActivity.class).putExtra("VideoId", 3);
        ActivityController<VideoReplayActivity> controller = Robolectric.buildActivity(VideoReplayActivity.class, intent).setup();
        VideoReplayActivity activity = controller.get();
        // Left and back before the stream plays.
        controller.pause().resume();

        TestSupport.waitUntil("playback of video 3", () -> bits(Buoy.PLAYBACK) && buoy.received(11, 3));
        TestSupport.waitUntil("the stream playing", () -> activity.findViewById(R.id.video_replay_loading).getVisibility() == View.GONE);
        // The laid-out player fills its frame, so a phone shows the video.
        assertTrue(activity.findViewById(R.id.playerView).getHeight() > 0);
        activity.findViewById(R.id.replayPlayPauseButton).performClick();
        // Paused playback shows the play tag; the second click resumes it, so the video can reach
        // its end.
        assertEquals("play", activity.findViewById(R.id.replayPlayPauseButton).getTag());
        activity.findViewById(R.id.replayPlayPauseButton).performClick();

        TestSupport.waitUntil("the end and the close", 20, activity::isFinishing);
        // Three seconds of video, less the second the player trims, not the 12-hour fallback.
        String duration = ((TextView) activity.findViewById(R.id.textPanelPlayerControlDuration)).getText().toString();
        assertTrue(duration, duration.equals("00:00:01") || duration.equals("00:00:02"));
        // The start timeout of the first visit does not go off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Null means no toast was shown at all in this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
