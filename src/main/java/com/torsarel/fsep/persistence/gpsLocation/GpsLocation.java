/*
 * Holds one recorded GPS point of a session as a gps_table row with a coordinate pair, an
 * est_depth value and a depth_count. Room writes and reads GpsId and SessionId as public fields
 * and the other columns through the getters and setters, so every private column needs a matching
 * getter and setter.
 */
package com.torsarel.fsep.persistence.gpsLocation;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "gps_table")
public class GpsLocation {

    /**
     * Left null on a new object so SQLite assigns the id when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "GpsId")
    public Integer GpsId;

    @ColumnInfo(name = "session_id")
    public Integer SessionId;

    @ColumnInfo(name = "latitude")
    private double mLatitude = 0.0;

    @ColumnInfo(name = "longitude")
    private double mLongitude = 0.0;

    @ColumnInfo(name = "est_depth")
    private double mEstDepth = 0.0;

    @ColumnInfo(name = "depth_count")
    private int mDepthCount = 0;

    public GpsLocation(Integer SessionId) {
        this.SessionId = SessionId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double aLatitude) {
        this.mLatitude = aLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double aLongitude) {
        this.mLongitude = aLongitude;
    }

    public double getEstDepth() {
        return mEstDepth;
    }

    public void setEstDepth(double aEstDepth) {
        this.mEstDepth = aEstDepth;
    }

    public int getDepthCount() {
        return mDepthCount;
    }

    public void setDepthCount(int aDepthCount) {
        this.mDepthCount = aDepthCount;
    }
}
