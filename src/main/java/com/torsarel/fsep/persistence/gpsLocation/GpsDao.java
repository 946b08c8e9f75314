/*
 * Declares the Room data access for gps_table rows: single and batch inserts that replace a row on
 * key conflict, deletes by session or of the whole table, and lookups by session or by exact
 * session and coordinates. Room supplies the implementation, so every query string here must use
 * the column names GpsLocation declares.
 */
package com.torsarel.fsep.persistence.gpsLocation;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GpsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addLocation(GpsLocation gpsLocation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addListLocations(List<GpsLocation> gpsLocations);

    @Query("DELETE FROM gps_table WHERE session_id = :aSessionId")
    void deleteAllSessionLocations(Integer aSessionId);

    @Query("DELETE FROM gps_table")
    void deleteAll();

    @Query("SELECT * FROM gps_table WHERE session_id = :aSessionId ORDER BY GpsId ASC")
    List<GpsLocation> getSessionLocations(Integer aSessionId);

    @Query("SELECT * FROM gps_table WHERE session_id = :aSessionId AND latitude = :aLatitude AND longitude = :aLongitude")
    List<GpsLocation> getLocationIfExists(Integer aSessionId,
                                          Double aLatitude,
                                          Double aLongitude);
}
