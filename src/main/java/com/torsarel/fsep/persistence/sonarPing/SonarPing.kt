/*
 * Holds one sonar ping decoded from a fixed 640-byte little-endian UDP payload: a ping index, a
 * 28-byte comma-separated GPS text field, a packed depth word and scale, 200 two-byte magnitude
 * bins, 200 one-byte designation bins and a trailing 4-byte CRC. parseUdpReceiveFormat fills the
 * fields in place and returns the same object. The bin getters and toExportCsv return only
 * defaults until it has run on a payload of the right size. The getters decode the raw byte arrays
 * one bin at a time, and toExportCsv flattens everything into one comma-separated line.
 */
package com.torsarel.fsep.persistence.sonarPing

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

class SonarPing (var sessionId: Int?) {
    var pingId: Int? = null
    var pingIndex = 0
    var latitude = 0.0
    var longitude = 0.0
    var gpsState = 0
    var depthFlags = 0
    var depthBin = 0
    var depthScale = 0
    /**
     * Depth in millimetres as bin times mm-per-bin, e.g. bin 45 at scale 20 gives 900.
     */
    val depthMm: Int
        get() = depthBin * depthScale
    var magnitudes: ByteArray? = null
    var designations: ByteArray? = null
    var crc = 0
    private val NUM_BINS = 200

    /**
     * Reads bin aIndex as an unsigned little-endian 16-bit value from bytes 2*aIndex and
     * 2*aIndex+1, e.g. 0x34 then 0x12 gives 0x1234 = 4660; returns 0 when no magnitudes are loaded
     * or the pair would run past the array.
     */
    fun getMagnitudeForBin(aIndex: Int): Int {
        var magnitude = 0
        if (magnitudes != null) {
            val index = aIndex * 2
            if (index <= magnitudes!!.size - 2) {
                magnitude = magnitudes!!.get(index).toInt() and 0xFF or
                        ((magnitudes!!.get(index + 1).toInt() and 0xFF) shl 8)
            }
        }
        return magnitude
    }

    fun getDesignationForBin(aIndex: Int): Int {
        var designation = 0
        if (designations != null) {
            // Past the end yields -1 while a missing array yields 0; stored bytes come back
            // sign-extended, so values range from -128 to 127.
            designation = if (aIndex >= designations!!.size) -1 else designations!!.get(aIndex).toInt()
        }
        return designation
    }

    fun parseUdpReceiveFormat(data: ByteArray): SonarPing {
        val magHeader = NUM_BINS * 2
        val desHeader = NUM_BINS
        // 4 bytes ping index + 28 bytes GPS + 4 bytes depth, then the bins and a 4 byte CRC
        if (data.size == 4 + 28 + 4 + magHeader + desHeader + 4) {
            val byteBuf = ByteBuffer.wrap(data)
            byteBuf.order(ByteOrder.LITTLE_ENDIAN)
            pingIndex = byteBuf.int

            // GPS is 28 bytes
            val gpsData = ByteArray(28)
            byteBuf.get(gpsData, 0, 28)

            // Convert to string and test whether null or reset
            val gpsString = StringBuilder()
            // Each byte is widened to a char one to one, with no charset decoding.
            for (gpsByte in gpsData) gpsString.append(gpsByte.toInt().toChar())

            // Validate GPS
            val latAndLongSubstrings =
                gpsString.split(',')

            // Set GPS
            if (latAndLongSubstrings.size == 2) {
                latitude = latAndLongSubstrings[0].toDouble()
                longitude = latAndLongSubstrings[1].toDouble()

                // If valid GPS is present
                // TRUE=1, RESET=2, NULL=false=0
                gpsState = 1 // TRUE
            } else {
                latitude = 0.0
                longitude = 0.0
                gpsState = 0 // FALSE
                // Looks for a list element equal to "Reset", not a substring, so the field must
                // hold that text exactly.
                if (latAndLongSubstrings.contains("Reset")) {
                    gpsState = 2 // RESET
                }
            }

            // Set depth
            val depth = byteBuf.short
            // The high byte of the depth word is the flags and the low byte the bin, e.g. 0x0305
            // gives flags 3 and bin 5.
            depthFlags = (depth.toInt() and 0x0000FF00).ushr(8)
            depthBin = (depth.toInt() and 0x000000FF)
            depthScale =
                byteBuf.short.toInt() // mm per depth bin

            // Get Magnitudes
            magnitudes = ByteArray(magHeader)
            designations = ByteArray(desHeader)
            // Two shorts after the GPS field already leave the position at 36; setting it
            // explicitly ties the bin reads to fixed offsets.
            byteBuf.position(4 + 28 + 4)
            byteBuf.get(magnitudes!!, 0, magHeader)

            // Get Designations
            byteBuf.position(4 + 28 + 4 + magHeader)
            byteBuf.get(designations!!, 0, desHeader)
            // Absolute read at offset 636, so it does not depend on the buffer position.
            crc = byteBuf.getInt(4 + 28 + 4 + magHeader + desHeader)
        }
        return this
    }

    /**
     * Latitude and longitude use six decimals and are separated by a comma and a space, unlike the
     * other fields.
     */
    fun toExportCsv(): String {
        //0: Ping Index
        var csv = "$pingIndex,"
        // State 0 prints false, 1 prints true, and any other value prints RESET.
        csv += (if (gpsState == 0) "false" else (if (gpsState == 1) "true" else "RESET")) + ','

        //GPS: [Latitude, Longitude]
        csv += String.format(Locale.ENGLISH,"%.06f, %.06f,", latitude, longitude)
        //Depth: [Depth bin + depth flags * 1000, Depth Scale in mm/bin]
        csv += String.format(Locale.ENGLISH,"%d, %d,", depthBin + (depthFlags * 1000), depthScale)
        // Depth is exported as, e.g., flags 2 and bin 45 giving 2045; both loops emit all 200 bins
        // with a trailing comma each, so the CRC ends the line.
        for (index in 0..199) {
            csv += String.format(Locale.ENGLISH,"%d,", getMagnitudeForBin(index))
        }
        for (index in 0..199) {
            csv += String.format(Locale.ENGLISH,"%d,", getDesignationForBin(index))
        }
        csv += crc
        return csv
    }
}
