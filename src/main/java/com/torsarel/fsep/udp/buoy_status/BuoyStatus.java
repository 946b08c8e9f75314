/*
 * Holds one decoded buoy status report, plus the phone's Wi-Fi name and signal level, which the
 * status thread fills in. The packet constructor reads a 32-byte little-endian layout by absolute
 * offsets. Any other length leaves Valid false and every field at its default. Helpers turn the
 * raw fields into a battery percentage and stream flags.
 */
package com.torsarel.fsep.udp.buoy_status;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BuoyStatus {
    // received from buoy
    public int RssiLevel = 0;
    public String ApName = "";
    /**
     * Version thresholds BuoyStatusActivity uses to decide whether an over-the-air update is
     * offered.
     */
    static final int MinA7VersionForOTA = 0x21;
    static final int UpdateA7AppVersion = 0x2e; // Re-download A7 is old version to allow OTA update
    static final int UpdateM4AppVersion = 0x89; // Re-send M4 code is old version to allow OTA update
    int M4AppVersion = 0;
    int AppBuildDate = 0;
    public int ShuttingDown = 0;
    int VBat = 0;
    int SonarPwmFreq = 0;
    int WaterIndicator = 0;
    int StreamIndicator = 0; // bitmap 1 = live video, 2 playback video, 4 recording in progress
    public int VideoCapacity = 0; // percentage used
    int A7AppVersion = 0;
    Boolean Valid;
    /**
     * Whole seconds since the last valid packet, set by the status thread on each tick; -1 on an
     * object no tick has reached yet.
     */
    public long StatusAge = -1;  // age of status

    BuoyStatus() {
        Valid = false;
    }

    BuoyStatus(byte[] buoy_status_packet) {
        // Convert UDP data packet into buffer bytebuffer
        if (buoy_status_packet.length != 32) {
            Valid = false;
        } else {
            ByteBuffer udp_packet_buffer = ByteBuffer.wrap(buoy_status_packet);
            udp_packet_buffer.order(ByteOrder.LITTLE_ENDIAN);

            M4AppVersion = udp_packet_buffer.getInt(0);
            AppBuildDate = udp_packet_buffer.getInt(4);
            ShuttingDown = udp_packet_buffer.getInt(8);
            VBat = udp_packet_buffer.getInt(12);
            SonarPwmFreq = udp_packet_buffer.getInt(16);
            WaterIndicator = udp_packet_buffer.getInt(20);
            // Bytes 24 and 25 are read as single bytes, and bytes 26 and 27 are skipped.
            StreamIndicator = udp_packet_buffer.get(24);
            VideoCapacity = udp_packet_buffer.get(25);
            A7AppVersion = udp_packet_buffer.getInt(28);
            Valid = true;
        }
    }


    String GetStatusString() {
        return ApName + "(" + RssiLevel + ")" +
                ", ver " + A7AppVersion + "/" + M4AppVersion +
                ", bat " + VBat +
                ", water " + WaterIndicator +
                ", shutdown " + ShuttingDown;

    }

    public double GetBatteryLevel() {
        double bat_level = 0;

        if (VBat > 3800) {
            bat_level = 100;
        } else if (VBat < 3250) {
            bat_level = 0;
        } else {
            // Maps 3250..3800 onto 0..100 in steps of 10, with +6 rounding up from a units digit
            // of 4: VBat 3500 gives 45.45 + 6 = 51.45, so 50.
            bat_level = (int) (((VBat - 3250) * 100.0 / 550.0 + 6) / 10) * 10;
        }
        bat_level = Math.max(bat_level, 0);

        return bat_level;
    }

    public boolean isLiveStreamRunning() {
        // Bit tests on the stream bitmap described at StreamIndicator.
        return (StreamIndicator & 1) > 0;
    }

    public boolean isPlaybackStreamRunning() {
        return (StreamIndicator & 2) > 0;
    }

    public boolean isRecordingRunning() {
        return (StreamIndicator & 4) > 0;
    }
}
