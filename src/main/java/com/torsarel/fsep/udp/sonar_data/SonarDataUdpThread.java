/*
 * Receives sonar pings as UDP multicast on the wlan0 interface, parses each into a SonarPing
 * tagged with the current session, stores it through SonarDataRepository and announces it on the
 * EventBus. The current session id reaches the receive thread through a volatile field. A LiveData
 * observer, registered on the main thread, keeps that field updated. Callers must call
 * setRunning(true) before start(). The receive loop then runs until running is cleared, and
 * interrupt() closes the socket to release a blocked receive.
 */
package com.torsarel.fsep.udp.sonar_data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.torsarel.fsep.events.NewPingIdEvent;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;

import org.greenrobot.eventbus.EventBus;

public class SonarDataUdpThread extends Thread
{
    private SonarPing lastReceived = null;
    private long lastRxTime = 0;
    private static int UI_UPDATE_PERIOD = 80;
    private static int UI_UPDATE_TIMEOUT = 120;
    private final Context mContext;
    private SonarDataRepository mSonarDataRepository;
    /**
     * Written by the main-thread observer and read by the receive thread. -1 means no session, and
     * packets are dropped until the observer first delivers one.
     */
    private volatile int mCurrentSession = -1;

    /**
     * Checked at the top of every loop pass. If it is still false when the socket has joined the
     * group, the loop is skipped and the socket is closed at once.
     */
    private volatile boolean running = false;
    private MulticastSocket mUDPsocket;

    public SonarDataUdpThread(Context aContext)
    {
        super();
        mContext = aContext;
    }

    public boolean isRunning() { return running;}
    public void setRunning(boolean aRunning) { running = aRunning;}

    /**
     * Also closes the socket, so a receive blocked in run() returns and the thread ends.
     */
    @Override
    public void interrupt()
    {
        super.interrupt();
        if (mUDPsocket != null) mUDPsocket.close();
    }

    @Override
    public void run()
    {
        try
        {
            byte[] Buffer = new byte[640];
            String tName = "wlan0";

            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            NetworkInterface netInt = null;

            // Scans the interfaces until one named wlan0 appears. If none does, run returns
            // without opening a socket or receiving anything.
            boolean found = false;
            while( interfaces.hasMoreElements() && !found)
            {
                netInt = interfaces.nextElement();
                if(netInt.getName().equals(tName))
                {
                    found=true;
                }
            }

            if(found)
            {
                InetSocketAddress mGroup = new InetSocketAddress("225.0.0.37", 12345);
                mUDPsocket = new MulticastSocket(12345);
                mUDPsocket.joinGroup(mGroup, netInt);

                Arrays.fill(Buffer, (byte) 120);

                //get reference to sonar DB
                mSonarDataRepository = SonarDataRepository.getRepository(mContext);
                // LiveData.observeForever must be called on the main thread, so the registration
                // is posted to the main looper rather than made from this thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSonarDataRepository
                                .getCurrentSession()
                                .observeForever(new Observer<Session>() {
                                    @Override
                                    public void onChanged(@Nullable Session session) {
                                        if(session != null)
                                        {
                                            mCurrentSession = session.id;
                                        }
                                        else
                                            mCurrentSession = -1;
                                      }
                                });
                    }
                });

                while (running)
                {
                    try {
                        // A fresh 640-byte array is used for each packet, so a ping parsed from
                        // one array is never overwritten by the next receive. Datagrams longer
                        // than 640 bytes are truncated.
                        DatagramPacket sonarDatagramPacket = new DatagramPacket(new byte[640], 640);
                        mUDPsocket.receive(sonarDatagramPacket); // blocks here until new packet received

                        long t = System.currentTimeMillis();


                        // convert packet to byte buffer
                        byte[] packetData = sonarDatagramPacket.getData();

                        //ensure this was not a bad packet
                        if(sonarDatagramPacket.getLength() > 50)
                        {
                            // Datagrams of 50 bytes or fewer are discarded. The whole backing
                            // array is passed, not just getLength() bytes, so the bytes past the
                            // datagram's end stay zero.
                            ProcessSonarPacket(packetData);
                        }

                         Log.d("TIMING", "UDP Packet Processing time:" + (System.currentTimeMillis()-t));
                    }
                    catch(Exception e)
                    {
                        // A failure on one packet is logged, and the loop goes on to the next
                        // receive.
                        Log.e("UDP", "Error with UPD Date", e);
                    }
                }
                mUDPsocket.close();
            }

        }
        catch(Exception e)
        {
            System.out.println("Failed to setup UDP stream: " +e.getMessage()+ "\r\n");
            e.printStackTrace();
        }

    }

    private void ProcessSonarPacket(byte[] aUdpData)
    {
        // A session id of 0 or below, including the -1 placeholder, drops the packet without
        // storing or announcing it.
        if(mCurrentSession > 0)
        {
            SonarPing nPing = new SonarPing(mCurrentSession).parseUdpReceiveFormat(aUdpData);

            lastReceived = nPing;
            lastRxTime = System.currentTimeMillis();

            // A ping with depth bin 0 is not stored, yet the event below is still posted for it. A
            // stored ping with depth flags 0 is also added to the location data.
            if (lastReceived.getDepthBin() != 0) {
                //push to database
                mSonarDataRepository.insertPing(nPing);

                if (nPing.getDepthFlags() == 0) {
                    mSonarDataRepository.AddPingsLocation(nPing);
                }
            }

            //notify things of new ping;
            EventBus.getDefault().post(new NewPingIdEvent(nPing.getPingIndex()));
        }
    }
}
