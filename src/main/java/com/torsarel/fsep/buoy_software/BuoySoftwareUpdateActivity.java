/*
 * Uploads two firmware images bundled as raw resources to the buoy over FTP, reads each one back
 * into a public Documents folder, then tells the buoy to apply the update and set its power-off
 * delay. The screen reveals a row of progress as each stage ends. onCreate stores the application
 * context and starts SwUpdateTask, whose doInBackground runs the whole sequence off the UI thread.
 * It publishes stage codes 0 to 3, or -1 on any exception, and onProgressUpdate hands each code to
 * SetProgressStage on the UI thread. CheckFTPReply runs after the FTP steps and turns a non-2xx
 * reply into an exception, so a failed step skips every later stage.
 */
package com.torsarel.fsep.buoy_software;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.torsarel.fsep.R;
import com.torsarel.fsep.udp.buoy_control.BuoyControl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class BuoySoftwareUpdateActivity extends Activity {

    /**
     * Application context, assigned in onCreate before the task starts; the task reaches the raw
     * resources and the BuoyControl instance through it.
     */
    Context mContext;

//    UTILITY AND CONFIGURATION

    public File getStorageDir()
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),"EchoProSwUpdate");
        // mkdirs returns false when the folder already exists as well as when creation fails, so
        // this log line does not by itself mean the folder is missing; the File is returned either
        // way.
        if (!dir.mkdirs())
            Log.e("FSEP", "Directory not created");

        return dir;
    }

    private class SwUpdateTask extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            FTPClient ftpClient;

            try {
                ftpClient = new FTPClient();
                ftpClient.setConnectTimeout(10000);
                // Connects to port 21 at the address held by BuoyControl; the check that follows
                // reads the server's greeting reply.
                ftpClient.connect(BuoyControl.buoyIpAddress, 21);
                CheckFTPReply(ftpClient);

                ftpClient.setDataTimeout(10000);
                ftpClient.login("epftp", "FTP_PASSWORD");
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.changeWorkingDirectory(ftpClient.printWorkingDirectory() + "/Updates");
                ftpClient.storeFile("EchoProM4.bin", mContext.getResources().openRawResourceFd(R.raw.echoprom4_v137).createInputStream());
                // Reply to the upload just finished; a failure here disconnects and jumps to the
                // catch before the second image is sent.
                CheckFTPReply(ftpClient);

                ftpClient.storeFile("echopro-app", mContext.getResources().openRawResourceFd(R.raw.echopro_app_v46).createInputStream());
                CheckFTPReply(ftpClient);

                //委托给进度显示器
                publishProgress(0);
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                CheckFTPReply(ftpClient);

                long start = System.currentTimeMillis();
                // Holds the worker thread for 2000 ms by polling the clock; the same pattern gives
                // the 1000 ms and 5000 ms pauses below.
                while(System.currentTimeMillis() < start+2000){}


                File downloadFile1 = new File(getStorageDir(),"File1.bin");
                OutputStream outputStream1 = new BufferedOutputStream(new FileOutputStream(downloadFile1));
                // Reads the just-uploaded image back into File1.bin; the stream is closed before
                // the reply check, so the local file is flushed even when that check then fails.
                ftpClient.retrieveFile("EchoProM4.bin", outputStream1);
                outputStream1.close();
                CheckFTPReply(ftpClient);
                long start1 = System.currentTimeMillis();
                while(System.currentTimeMillis() < start1+2000){}


                File downloadFile2 = new File(getStorageDir(),"File2.bin");
                OutputStream outputStream2 = new BufferedOutputStream(new FileOutputStream(downloadFile2));
                ftpClient.retrieveFile("echopro-app", outputStream2);
                outputStream2.close();
                CheckFTPReply(ftpClient);

                long start2 = System.currentTimeMillis();
                while(System.currentTimeMillis() < start2+2000){}


                //委托给进度显示器
                publishProgress(1);
                long start3 = System.currentTimeMillis();
                while(System.currentTimeMillis() < start3+1000){}

                // Reached only when both uploads and both read-backs returned 2xx replies.
                BuoyControl.getInstance(mContext).TriggerSoftwareUpdate();

                publishProgress(2);
                long start4 = System.currentTimeMillis();
                while(System.currentTimeMillis() < start4+5000){}

                BuoyControl.getInstance(mContext).SetPowerOffDelay(1);




                publishProgress(3);



                return null;
            }

            catch(Exception e) {
                // Every failure ends here and shows the error view through stage -1, including an
                // exception thrown by CheckFTPReply.
                Log.d("FTP", "ERROR: " + e.getMessage());
                publishProgress(-1);

                return null;
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Only the first value is used; publishProgress is always called with a single stage
            // code.
            SetProgressStage(values[0]);

        }

    }
    /**
     * Positive completion means a 2xx code; a 550 reply, for example, disconnects the client and
     * throws "FTP Error: 550".
     */
    public void CheckFTPReply(FTPClient ftpClient) throws Exception {

        int reply = ftpClient.getReplyCode();
        if(!FTPReply.isPositiveCompletion(reply))
        {
            ftpClient.disconnect();
            throw new Exception("FTP Error: " + reply);
        }
    }

    private void SetProgressStage(Integer stage) {

        // Stages reveal rows cumulatively: 0 marks the upload done and shows the checking row, 1
        // and 2 mark the later steps, and 3 shows the restart row. -1 swaps the table for the
        // error message, and any other value is ignored.
        switch(stage) {

            case -1:

                findViewById(R.id.UpdateProgressTable).setVisibility(View.GONE);
                findViewById(R.id.ErrorMessage).setVisibility(View.VISIBLE);

                break;

            case 0:

                findViewById(R.id.UploadComplete).setVisibility(View.VISIBLE);
                findViewById(R.id.CheckingRow).setVisibility(View.VISIBLE);

                break;

            case 1:

                findViewById(R.id.CheckingComplete).setVisibility(View.VISIBLE);
                findViewById(R.id.TriggeringRow).setVisibility(View.VISIBLE);


                break;

            case 2:

                findViewById(R.id.TriggeringComplete).setVisibility(View.VISIBLE);
                break;

            case 3:

                findViewById(R.id.RestartRow).setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_software_update);

        mContext = getApplicationContext();

        // Show the upload row
        View uploadRow = findViewById(R.id.UploadRow);
        uploadRow.setVisibility(View.VISIBLE);

        SwUpdateTask task = new SwUpdateTask();
        // execute runs doInBackground on a worker thread, while each onProgressUpdate call comes
        // back on the UI thread that owns these views.
        task.execute();
    }
}
