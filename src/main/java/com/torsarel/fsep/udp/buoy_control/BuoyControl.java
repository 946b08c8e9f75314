/*
 * Sends control commands to the buoy over UDP and ties together the phone-side sonar receiver,
 * video state machine and status receiver behind one shared instance. getInstance builds the
 * instance once. Its constructor starts the status receiver thread and feeds every status into the
 * video state machine. Sonar calls send their commands at once and start or stop the sonar data
 * thread, while the public video calls only set targets on VideoStateMachine. SendVideoCommand
 * maps VideoCommand values to wire codes, and every command goes out as an 8-byte datagram from a
 * background task.
 */
package com.torsarel.fsep.udp.buoy_control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.torsarel.fsep.udp.buoy_status.BuoyStatusThread;
import com.torsarel.fsep.udp.sonar_data.SonarDataUdpThread;
import com.torsarel.fsep.video.VideoCommand;
import com.torsarel.fsep.video.VideoStateMachine;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

public class BuoyControl {
    /**
     * Command codes sent as the first little-endian int of each control datagram; changing a value
     * changes what goes on the wire.
     */
    private static final int CommandShutdown = 1;
    private static final int CommandKeepAlive = 2;
    private static final int CommandStartVideo = 3;
    private static final int CommandStopVideo = 4;
    private static final int CommandStartSonar = 5;
    private static final int CommandStopSonar = 6;
    private static final int CommandSetSonarPwm = 7;
    private static final int CommandSetSonarGain = 8;
    private static final int CommandStartRecording = 9;
    private static final int CommandStopRecording = 10;
    private static final int CommandStartPlayback = 11;
    private static final int CommandStopPlayback = 12;
    private static final int CommandReportVideos = 13;
    private static final int CommandDeleteVideo = 14;
    private static final int CommandUpdateSysTime = 15; // Set buoy time in Epoch time (seconds since 1970)
    private static final int CommandTriggerSwUpdate = 16;
    private static final int CommandSetPowerOffDly = 17; // Time to wait (s) before power-off

    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static BuoyControl mControl;
    private SonarDataUdpThread sonarUdpThread;
    /**
     * Set while sonar is wanted; SendSonarStart sends the start command only while this is true.
     */
    private boolean resendSonar = false;
    private final Context mContext;

    private static final int buoyControlPort = 12346;
    // The one buoy address setting: the buoy's own address on its Wi-Fi unless the JVM property
    // fsep.buoy.address names another (the runs and tests point it at the buoy stand-in).
    public static final String buoyIpAddress = System.getProperty("fsep.buoy.address", "192.168.1.1");

    public BuoyStatusThread StatusReceiver;
    public VideoStateMachine VideoSM;
    /**
     * Video id sent with START_PLAYBACK; it is set only by SetPlaybackVideoId, not by
     * StartPlayback.
     */
    private int mPlaybackVideoId = 0;

    /**
     * Builds the sonar thread object without starting it, then starts the status receiver; the
     * video listener goes into a static list and is never removed here.
     */
    private BuoyControl(Context aContext) {
        mContext = aContext;
        sonarUdpThread = new SonarDataUdpThread(mContext);

        StatusReceiver = new BuoyStatusThread(mContext);
        VideoSM = new VideoStateMachine(BuoyControl.this);
        BuoyStatusThread.addStatusListener(status -> VideoSM.UpdateFromStatus(status));
        StatusReceiver.setRunning(true);
        StatusReceiver.start();
    }

    /**
     * The first caller's Context is kept for good and later arguments are ignored; the lock keeps
     * two threads from building two instances and two status threads.
     */
    static public BuoyControl getInstance(Context aContext) {
        synchronized (BuoyControl.class) {
            if (mControl == null) {
                mControl = new BuoyControl(aContext);
            }
        }
        return mControl;
    }

    private void SendMessage(int aCommand, int aData) {
        // Returns at once because the datagram is sent on an AsyncTask worker, so the log can come
        // before the send and a failed send is not reported here.
        new SendControlTask().execute(aCommand, aData);
        Timber.d("Buoy Control: SendMessage(%d, %d)", aCommand, aData);
    }

    private void StartSonar() {
        resendSonar = true;
        SendSonarStart();
        startUdpThread();
    }

    private void SendSonarStart() {
        if (resendSonar) {
            SendMessage(CommandStartSonar, 0);
        }
    }

    private void StopSonar() {
        resendSonar = false;
        SendMessage(CommandStopSonar, 0);
        stopUdpThread();
    }

    private void startUdpThread() {

        if (!sonarUdpThread.isRunning()) {
            // A started Thread cannot be started again, so a fresh object is built whenever the
            // old one is not running.
            sonarUdpThread = new SonarDataUdpThread(mContext);
            sonarUdpThread.setRunning(true);
            sonarUdpThread.start();
        }
    }

    private void stopUdpThread() {
        if (sonarUdpThread.isRunning()) {
            // Clears the flag and interrupts so the thread's loop can wind down; the object is
            // replaced on the next start.
            sonarUdpThread.setRunning(false);
            sonarUdpThread.interrupt();
        }
    }

    public void SetSonarFrequency(int aFreqkHz) {
        // Any other value is dropped silently, so the buoy keeps its previous frequency.
        if (aFreqkHz == 100 || aFreqkHz == 280) { //Allowed frequencies
            SendMessage(CommandSetSonarPwm, aFreqkHz);
        }
    }

    void SetSonarGain(int aGain) {
        if (aGain >= 0 && aGain < 256) {
            // The 8-bit gain is copied into both low bytes: 5 becomes 5 + 1280 = 1285 (0x0505);
            // values outside 0..255 send nothing.
            SendMessage(CommandSetSonarGain, aGain + (aGain << 8));
        }
    }

    public void DeleteVideo(int aVideoID) {
        SendMessage(CommandDeleteVideo, aVideoID);
    }

    // Set buoy time in Epoch time (seconds since 1970)
    private void UpdateBuoyTime(int aTime) {
        SendMessage(CommandUpdateSysTime, aTime);
    }

    public void TriggerSoftwareUpdate() {
        SendMessage(CommandTriggerSwUpdate, 0);
    }

    // Time to wait (s) before power-off
    public void SetPowerOffDelay(int aDlySeconds) {
        SendMessage(CommandSetPowerOffDly, aDlySeconds);
    }

    public void switchToSonar(int aFrequency) {
        // Video and playback are stopped first and the frequency is set before the start command,
        // so sonar starts at the requested frequency.
        StopVideo();
        StopPlayback();
        SetSonarFrequency(aFrequency);
        StartSonar();
    }

    public void SwitchToVideo() {
        StopSonar();
        StartVideo();
        // Sets the buoy clock from the phone clock as whole Unix seconds cast to int.
        UpdateBuoyTime((int)(System.currentTimeMillis() / 1000L));
    }

    public void startSonarAndVideo(int aFrequency) {
        // The sonar switch asks the video state machine to stop live video, and this call then
        // asks it to start again.
        switchToSonar(aFrequency);
        StartVideo();
    }

    public void stopVideoAndSonar() {
        StopSonar();
        StopVideo();
        StopPlayback();
    }





    /**
     * Each execution opens its own socket, sends one packet and closes the socket; an exception
     * yields null and is stored in exception instead of being thrown.
     */
    static class SendControlTask extends AsyncTask<Integer, Void, Boolean> {
        private Exception exception;

        protected Boolean doInBackground(Integer... command) {
            try {
                byte[] message;
                // Command first, then data: SendMessage(7, 280) gives bytes 07 00 00 00 18 01 00
                // 00.
                message = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(command[0]).putInt(command[1]).array();
                DatagramSocket controlSocket = new DatagramSocket();
                DatagramPacket sendPacket = new DatagramPacket(message, message.length, InetAddress.getByName(buoyIpAddress), buoyControlPort);
                controlSocket.send(sendPacket);
                controlSocket.close();
                return true;
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }
    }

    /**
     * Returns the current SSID without its quotes, or Unknown when there is no active connected
     * network or the SSID is empty.
     */
    public String GetWifiAPName() {

        WifiManager wifiManager;

        ConnectivityManager conmanager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conmanager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return "Unknown";
        }

        String AP = "Unknown";
        if (networkInfo.isConnected()) {
            wifiManager = (WifiManager) mContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null
                    && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                AP = wifiInfo.getSSID().replace("\"", "");
            }
        }

        return AP;

    }

    public void SetPlaybackVideoId(int aId) {
        mPlaybackVideoId = aId;
    }

    /**
     * START_PLAYBACK carries mPlaybackVideoId and every other command carries 0; values with no
     * case send nothing but are still logged.
     */
    public void SendVideoCommand(VideoCommand aCmd) {

        switch (aCmd) {
            case START_LIVE_VIDEO: {
                SendMessage(CommandStartVideo, 0);
            } break;

            case STOP_LIVE_VIDEO: {
                SendMessage(CommandStopVideo, 0);
            } break;

            case START_RECORDING: {
                SendMessage(CommandStartRecording, 0);
            } break;

            case STOP_RECORDING: {
                SendMessage(CommandStopRecording, 0);
            } break;

            case START_PLAYBACK: {
                SendMessage(CommandStartPlayback, mPlaybackVideoId);
            } break;

            case STOP_PLAYBACK: {
                SendMessage(CommandStopPlayback, 0);
            } break;

            default: {

            } break;
        }

        Log.d("VSM", "SendVideoCommand: " + aCmd);

    }

    // Video interface methods
    public void StartVideo() {
        // These calls only change the state machine's target and send no datagram directly.
        VideoSM.UpdateTargetFromUICommand(VideoCommand.START_LIVE_VIDEO);
    }

    public void StopVideo() {
        VideoSM.UpdateTargetFromUICommand(VideoCommand.STOP_LIVE_VIDEO);
    }

    public void StartRecording() {
        VideoSM.UpdateTargetFromUICommand(VideoCommand.START_RECORDING);
    }

    public void StopRecording() {
        VideoSM.UpdateTargetFromUICommand(VideoCommand.STOP_RECORDING);
    }

    public void StartPlayback(int aId) {
        // The id goes to the state machine, not to mPlaybackVideoId, which is what
        // SendVideoCommand puts in the playback datagram.
        VideoSM.SetPlaybackVideoID(aId);
        VideoSM.UpdateTargetFromUICommand(VideoCommand.START_PLAYBACK);
    }

    public void StopPlayback() {
        VideoSM.UpdateTargetFromUICommand(VideoCommand.STOP_PLAYBACK);
    }

    public boolean checkWifiConnection(Context aContext) {

        return true;
    }

}
