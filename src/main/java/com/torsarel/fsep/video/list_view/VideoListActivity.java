/*
 * Lists the video files held on the buoy's FTP server and lets the user open, delete or download
 * them. On each resume the list is emptied, a RetrieveVideoTask lists the server directory in the
 * background, and a ten-second timer closes the screen unless a successful listing cancels it
 * first. Menu choices in VideoListAdapter open confirm dialogs whose answers come back through
 * onConfirmDialogClick, keyed by the dialog tag. The same task, given a file name, downloads one
 * video into a folder under the public Movies directory. The adapter keeps its own list object, so
 * each refresh clears it and copies videoFiles into it.
 */
package com.torsarel.fsep.video.list_view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.ConfirmDialog;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;
import com.torsarel.fsep.video.VideoFile;
import com.torsarel.fsep.video.replay_view.VideoReplayActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class VideoListActivity extends FragmentActivity implements ConfirmDialog.ConfirmDialogListener {

    private ListView listView;
    /**
     * Replaced on each successful listing with only the .avi entries, in reverse of VideoFile's
     * natural order; row positions index it directly, and onConfirmDialogClick searches it by ID.
     */
    private ArrayList<VideoFile> videoFiles;
    private VideoListAdapter adapter;

    /**
     * Created anew in each onResume; onPause and onDestroy assume onResume has already run, and
     * onPostExecute cancels its pending timeout.
     */
    Handler RefreshTimeoutHandler;

    BuoyControl buoy;

    /**
     * Fires ten seconds after onResume unless a successful listing cancelled it, then shows a
     * message and closes the activity.
     */
    private Runnable RefreshTimeout = () -> {
        Toast.makeText(VideoListActivity.this, "No video files found on device", Toast.LENGTH_SHORT).show();
        finish();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        buoy = BuoyControl.getInstance(getApplicationContext());

        TextView capacity = findViewById(R.id.video_capacity);
        // Shows the buoy's last reported video storage usage as a percentage, read once when the
        // activity is created.
        capacity.setText(String.format(Locale.ENGLISH, "%d%%", buoy.StatusReceiver.Status.VideoCapacity));

        InitialiseList();

        // The tapped row position indexes videoFiles, and the replay screen receives only the
        // numeric video ID under the key VideoId.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            VideoFile currentVideo = videoFiles.get(position);

            Intent detailScreenIntent = new Intent(VideoListActivity.this, VideoReplayActivity.class);
            Bundle bundleVideoDetails = new Bundle();
            bundleVideoDetails.putInt("VideoId", currentVideo.ID);
            detailScreenIntent.putExtras(bundleVideoDetails);
            startActivity(detailScreenIntent);
        });
    }

    /**
     * Starts from an empty list with a fresh adapter bound to it, showing the nothing-to-show
     * placeholder until a listing arrives.
     */
    private void InitialiseList() {
        videoFiles = new ArrayList<>();
        videoFiles.clear();
        listView = findViewById(R.id.video_list);
        adapter = new VideoListAdapter(videoFiles, VideoListActivity.this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        findViewById(R.id.video_replay_nothing_to_show).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        InitialiseList();

        // An empty argument makes the task only list the server's files.
        new RetrieveVideoTask().execute("");

        RefreshTimeoutHandler = new Handler();
        // Arms the close timer; onPostExecute cancels it only when the listing succeeded, so a
        // failed connection ends with the activity closing.
        RefreshTimeoutHandler.postDelayed(RefreshTimeout, 10000);
    }

    // When activity goes off screen or gets launched to the background the handler is removed
    @Override
    public void onPause() {
        RefreshTimeoutHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        RefreshTimeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs one FTP session per execution: connect, log in, list the root directory, and optionally
     * download one named file. The argument is the file name to fetch, or empty to only list.
     * files is written on the background thread and read in onPostExecute.
     */
    class RetrieveVideoTask extends AsyncTask<String, Void, Boolean> {
        FTPFile[] files;
        Boolean downloadInProgress = false;

        protected Boolean doInBackground(String... downloadName) {
            FTPClient ftpClient = null;
            boolean success = false;
            BufferedOutputStream outputStream = null;

            try {
                ftpClient = new FTPClient();
                ftpClient.setConnectTimeout(10000);
                ftpClient.connect(BuoyControl.buoyIpAddress, 21);
                ftpClient.setDataTimeout(10000);
                ftpClient.login("FTP_USERNAME", "FTP_PASSWORD");
                Log.d("FTP","Status: " + ftpClient.getStatus());
                // The listing is taken before any download, so a download also refreshes the shown
                // list.
                files = ftpClient.listFiles();

                // Download File Operation
                String download = downloadName[0];
                // Binary mode keeps the video bytes unchanged during transfer.
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                if (!download.isEmpty()) {
                    boolean fileFound = false;
                    // Exact, case-sensitive match against the listing; if the name is absent,
                    // success stays false and no local file is created.
                    for (FTPFile file : files) {
                        if (file.getName().compareTo(download) == 0) {
                            fileFound = true;
                            break;
                        }
                    }
                    if(fileFound) {
                        File downloadFile = new File(getStorageDir(), download);
                        boolean retrieved = false;
                        try {
                            outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
                            downloadInProgress = true;
                            retrieved = ftpClient.retrieveFile(download, outputStream);
                        } catch(Exception ex) {
                            Log.e("FTP", "Download ERROR: " + ex.getMessage());
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                        // Only report success once the file has been closed
                        success = retrieved;
                    }
                } else {
                    success = true;
                }
            } catch(Exception e) {
                Log.e("FTP", "Connect ERROR: " + e.getMessage());
            } finally {
                // Runs whether or not the session succeeded; logout and disconnect errors are only
                // logged and do not change the result.
                if (ftpClient != null) {
                    try {
                        ftpClient.logout();
                        ftpClient.disconnect();
                    } catch(Exception e1) {
                        Log.e("FTP", "Logout ERROR: " + e1.getMessage());
                    }
                }
            }

            return success;
        }

        /**
         * Runs on the UI thread. On failure nothing is touched, so files, which can still be null
         * then, is not read.
         */
        protected void onPostExecute(Boolean success) {

            if(success) {
                videoFiles = new ArrayList<>();
                for (FTPFile file : files) {
                    // Only names ending in avi become list entries; all others are skipped.
                    if (file.getName().endsWith("avi")) {
                        VideoFile videoFile = new VideoFile();

                        videoFile.Name = file.getName();
                        // The ID is the text between the last hyphen and the first dot, so
                        // cam-17.avi gives 17; with no hyphen the text starts at the beginning, so
                        // 17.avi also gives 17.
                        videoFile.ID = Integer.parseInt(videoFile.Name.substring(videoFile.Name.lastIndexOf("-") + 1, videoFile.Name.indexOf(".")));
                        videoFile.Size = file.getSize();

                        videoFiles.add(videoFile);
                    }
                }

                Collections.sort(videoFiles);
                // Sorting and then reversing yields the reverse of VideoFile's natural order.
                Collections.reverse(videoFiles);

                RefreshTimeoutHandler.removeCallbacksAndMessages(null);

                findViewById(R.id.video_list_loading).setVisibility(View.GONE);
                if(videoFiles.size() > 0) {
                    findViewById(R.id.video_replay_nothing_to_show).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.video_replay_nothing_to_show).setVisibility(View.VISIBLE);
                }

                // The adapter still holds the list object it was built with, not the new
                // videoFiles, so the contents are copied into it.
                adapter.getData().clear();
                adapter.getData().addAll(videoFiles);
                adapter.notifyDataSetChanged();
            }

            // downloadInProgress is set as soon as a transfer starts; only a whole file is complete.
            if(downloadInProgress && success) {
                Toast.makeText(VideoListActivity.this, "Video Download Complete...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the EchoProVideos folder under the public Movies directory, creating it if needed;
     * mkdirs also returns false when the folder already exists, so the log entry alone does not
     * mean failure.
     */
    public File getStorageDir() {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "EchoProVideos");
        if (!path.mkdirs()) {
            Log.e("FSEP", "Directory not created");
        }
        return path;
    }

    @Override
    public void onConfirmDialogClick(DialogFragment dialog, int id, Boolean result) {
        if (result) {
            switch (dialog.getTag()) {
                case "Delete":
                    // The entry is then removed from the local list directly rather than by
                    // listing the server again.
                    buoy.DeleteVideo(id);
                    Toast.makeText(VideoListActivity.this, "Video file deleted", Toast.LENGTH_SHORT).show();
                    for (VideoFile file : videoFiles) {
                        if (file.ID == id) {
                            // The break right after removal stops the loop, so iteration does not
                            // continue over the changed list.
                            videoFiles.remove(file);
                            break;
                        }
                    }
                    adapter.getData().clear();
                    adapter.getData().addAll(videoFiles);
                    adapter.notifyDataSetChanged();
                    break;
                case "Download":
                    String fileName = "";

                    for (VideoFile file : videoFiles) {
                        if (file.ID == id) {
                            fileName = file.getFileName();
                            break;
                        }
                    }

                    if(!fileName.isEmpty()) {
                        // The new task also lists the server again and shows the completion toast
                        // only if the transfer succeeded.
                        new RetrieveVideoTask().execute(fileName);
                    }

                    Toast.makeText(VideoListActivity.this, "Video file downloading...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
