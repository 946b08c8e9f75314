/*
 * Holds one pinned map point of a session as a pin_notes_table row, with its coordinates and a
 * note text that may be null. The coordinates have no setters and are set only through the
 * constructor, which Room also calls when reading rows; the text is set separately.
 */
package com.torsarel.fsep.persistence.pinNote;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "pin_notes_table")
public class PinNote {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "PinId")
    public Integer PinId;

    @ColumnInfo(name = "session_id")
    public Integer SessionId;

    @ColumnInfo(name = "latitude")
    private double mLatitude = 0.0;

    @ColumnInfo(name = "longitude")
    private double mLongitude = 0.0;

    @ColumnInfo(name = "notes_text")
    private String mNotesText;

    public PinNote(Integer SessionId, Double latitude, Double longitude) {
        this.SessionId = SessionId;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getNotesText() {
        return mNotesText;
    }

    public void setNotesText(String notesText) {
        this.mNotesText = notesText;
    }
}
