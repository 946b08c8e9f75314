/*
 * Declares the Room operations on stored sonar pings: a single insert, a wipe of the whole table,
 * per-session reads as a list, a count or a pageable source, and a live stream of recent pings
 * from current sessions.
 */
package com.torsarel.fsep.persistence.sonarPing;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface SonarPingDao
{
    /**
     * With ABORT, a row that breaks a table constraint makes the insert fail with an exception and
     * nothing is written.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(SonarPing ping);

    @Query("DELETE FROM ping_table")
    void deleteAll();

    /**
     * This list and the paged source below both sort by PingId descending, so with pings 5, 6 and
     * 7 in a session the order is 7, 6, 5.
     */
    @Query("SELECT * from ping_table WHERE session_id = :aSessionId ORDER BY PingId DESC")
    List<SonarPing> getAllPingsBySession(Integer aSessionId);

    @Query("SELECT count(*) FROM ping_table WHERE session_id = :aSessionId")
    int getSessionPingCount(Integer aSessionId);

    @Query("SELECT * from ping_table WHERE session_id = :aSessionId ORDER BY PingId DESC")
    DataSource.Factory<Integer,SonarPing> getDSPingsBySession(int aSessionId);

    /**
     * Emits at most 200 pings newer than lastPingId from sessions with is_current_session > 0, newest first.
     * With lastPingId 100 and pings 101 to 450 stored, it yields 450 down to 251.
     */
    @Query("SELECT * from ping_table INNER JOIN session ON session.session_id = " +
            "ping_table.session_id WHERE session.is_current_session > 0 and ping_table.PingId > :lastPingId " +
            " ORDER BY ping_table.PingId DESC LIMIT 200")
    Flowable<List<SonarPing>> getCurrentSessionRecentPings(int lastPingId);
}
