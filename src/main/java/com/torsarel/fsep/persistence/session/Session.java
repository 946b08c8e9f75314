/*
 * Room maps this class to the session table: the column names come from the annotations, and the
 * DAO rebuilds a row through the title constructor and the setters.
 */
package com.torsarel.fsep.persistence.session;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded session; its pings, GPS locations and pin notes refer to it by session_id.
 */
@Entity(tableName = "session")
public class Session {

    /**
     * Stays 0 until the session is inserted. The insert binds 0 as NULL so SQLite picks the id,
     * and reads set it from the row.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "session_id")
    public int id;

    @NonNull
    @ColumnInfo(name = "title")
    private String mTitle;

    @ColumnInfo(name = "note")
    private String mNote;

    @ColumnInfo(name = "created_date")
    private String mCreatedDate;

    @ColumnInfo(name = "modified_date")
    private String mModifiedDate;

    /**
     * New objects start at 0, but a row whose column is NULL reads back as null.
     */
    @ColumnInfo(name = "num_pings")
    private Integer mNumPings = 0;

    /**
     * Stored as 1 or 0; clearCurrentSession resets it on every row, and setCurrentSession sets it
     * on one.
     */
    @ColumnInfo(name = "is_current_session")
    private boolean mCurrent;

    @ColumnInfo(name = "ssid")
    private String mSsid;

    /**
     * The title is required because its column is NOT NULL; every other field starts unset.
     */
    public Session(@NonNull String title) {
        this.mTitle = title;
    }

    @NonNull
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(@NonNull String title) {
        this.mTitle = title;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public String getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.mCreatedDate = createdDate;
    }

    public String getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }

    public Integer getNumPings() {
        return mNumPings;
    }

    public void setNumPings(Integer numPings) {
        this.mNumPings = numPings;
    }

    public boolean getCurrent() {
        return mCurrent;
    }

    public void setCurrent(boolean current) {
        this.mCurrent = current;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }
}
