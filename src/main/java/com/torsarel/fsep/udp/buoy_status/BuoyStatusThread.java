/*
 * Receives buoy status datagrams from a multicast group on the wlan0 interface and passes them to
 * the registered listeners about once a second. run keeps one socket open until the receiver is
 * stopped or a stale-status reset is requested, then rejoins on a fresh socket. A Handler runnable
 * on the constructing thread's Looper refreshes the Wi-Fi name and signal, computes the status
 * age, and flags a reset after more than five seconds without a valid packet. It then calls the
 * listeners. The receive thread and the runnable share Status, mStatusRxTime and the reset flag
 * through volatile fields.
 */
package com.torsarel.fsep.udp.buoy_status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.torsarel.fsep.logs.TimingLogger;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import timber.log.Timber;

public class BuoyStatusThread extends Thread {

    /**
     * Static, so listeners are shared by every instance and are called in the order added.
     */
    private static List<NewBuoyStatusCallback> statusCallbacks = new ArrayList<>();
    public volatile BuoyStatus Status;
    /**
     * Created without a Looper argument, so StatusUpdate runs on the constructing thread's Looper,
     * not on this thread.
     */
    private Handler StatusUpdater = new Handler();
    private int StatusUpdatePeriod = 1000; //ms
    private volatile boolean running = false;
    private volatile boolean triggerRecieverReset = false;
    private final Context mContext;

    public BuoyStatusThread(Context aContext) {
        mContext = aContext;
        Status = new BuoyStatus();
    }


    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }


    public static void addStatusListener(NewBuoyStatusCallback aCallback) {
        if (!statusCallbacks.contains(aCallback)) {
            statusCallbacks.add(aCallback);
        }
    }

    public static void removeStatusListener(NewBuoyStatusCallback aCallback) {
        statusCallbacks.remove(aCallback);
    }

    /**
     * Starts at construction time, so before any packet the age counts from when this object was
     * made.
     */
    private volatile long mStatusRxTime = System.currentTimeMillis();
    private long GetStatusAgeSeconds() {
        return (System.currentTimeMillis() - mStatusRxTime) / 1000;
    }

    public void run() {
        try {
            while (running) {
                byte[] buoy_status_data = new byte[32];
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                NetworkInterface ni = null;
                boolean searchingForNetwork = true;
                // Picks the interface named wlan0; without one the thread returns and stops
                // receiving.
                while (interfaces.hasMoreElements() && searchingForNetwork) {
                    ni = interfaces.nextElement();
                    if (ni.getName().equals("wlan0")) {
                        searchingForNetwork = false;
                    }
                }

                if (searchingForNetwork == true) {
                    return;
                }

                // Cleared before the new socket is opened, so an old reset request does not end
                // the fresh receive loop at once.
                triggerRecieverReset = false;

                InetSocketAddress group = new InetSocketAddress("225.0.0.37", 12347);
                MulticastSocket statusDataChannel = new MulticastSocket(12347);
                statusDataChannel.joinGroup(group, ni);

                Arrays.fill(buoy_status_data, (byte) 0x78);
                DatagramPacket statusPacket = new DatagramPacket(buoy_status_data, buoy_status_data.length);
                TimingLogger Log_StatusRx = new TimingLogger(6, "Status Rx");

                // Starts the periodic listener update for this socket's lifetime.
                StatusUpdater.postDelayed(StatusUpdate, StatusUpdatePeriod);

                while (running) {
                    // The one-second timeout lets the loop notice a cleared running flag or a
                    // reset request; a timeout without a reset just retries.
                    statusDataChannel.setSoTimeout(1000);
                    try {
                        Log_StatusRx.StartTiming();
                        statusDataChannel.receive(statusPacket);
                        Log_StatusRx.AddTimePoint(1);
                        buoy_status_data = statusPacket.getData();
                        Log_StatusRx.AddTimePoint(2);
                        ProcessBuoyStatus(buoy_status_data);
                        Log_StatusRx.AddTimePoint(5);
                        Log_StatusRx.OutputLog();

                    } catch (SocketTimeoutException e) {
                        System.out.println("Status Data has not arrived in 1s");
                        if (triggerRecieverReset) {
                            break;
                        }
                    } catch (Exception e) {
                        System.out.println("Other UDP Status error");
                    }
                }
                // Stops the periodic update; the next outer pass posts it again with a new socket.
                StatusUpdater.removeCallbacks(StatusUpdate);
                statusDataChannel.close();
            }
        } catch (Exception e) {
            // A setup failure, such as opening the socket or joining the group, ends the thread
            // with running cleared.
            System.out.println("Failed to setup UDP stream");
            running = false;
        }
    }

    private Runnable StatusUpdate = new Runnable(){
        public void run(){
            long UiUpdateStartTime = System.currentTimeMillis();

            UpdateWifiRssiAndName();

            Timber.d(Status.GetStatusString());

            // Written on the current object, so a newly received Status shows -1 until the next
            // tick.
            Status.StatusAge = GetStatusAgeSeconds();

            if (Status.StatusAge > 5) {
                // Monitor status age, reset status receiver if age becomes too big
                triggerRecieverReset = true;
            }

            for(NewBuoyStatusCallback callback : statusCallbacks) {
                callback.NewBuoyStatusCallbackCall(Status);
            }

            long UiUpdateTime = System.currentTimeMillis() - UiUpdateStartTime;

            if (isRunning()) {
                // Subtracting this tick's own work keeps ticks about a second apart, and
                // rescheduling stops once running is false.
                StatusUpdater.postDelayed(this, StatusUpdatePeriod - UiUpdateTime);
            }
        }
    };


    private void ProcessBuoyStatus(byte[] buoy_status_packet) {
        // Interpret into data
        BuoyStatus tempStatus = new BuoyStatus(buoy_status_packet);

        // hand off status to UI
        if (tempStatus.Valid) {
            // A new object replaces Status, so RssiLevel and ApName are refilled by the next tick;
            // invalid packets keep the previous status and let its age grow.
            Status = tempStatus;
            mStatusRxTime = System.currentTimeMillis();
        }
    }

    private void UpdateWifiRssiAndName() {
        WifiManager wifiManager;

        ConnectivityManager conmanager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conmanager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            wifiManager = (WifiManager) mContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null
                    && !TextUtils.isEmpty(wifiInfo.getSSID())) {

                Status.RssiLevel = wifiInfo.getRssi();
                Status.ApName = wifiInfo.getSSID().replace("\"", "");
                return;
            }
        }

        // Sentinel values used when there is no connected network or SSID.
        Status.RssiLevel = -1000;
        Status.ApName = "Unknown";
    }






}
