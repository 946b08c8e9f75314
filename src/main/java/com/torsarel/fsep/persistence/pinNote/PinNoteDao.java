/*
 * Declares Room access for pin_notes_table: an insert that fails on key conflict, a text update
 * and a delete by PinId, a lookup by PinId, a clear of the whole table, and a list of one
 * session's pins.
 */
package com.torsarel.fsep.persistence.pinNote;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PinNoteDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(PinNote aPinNote);

    @Query("UPDATE pin_notes_table SET notes_text = :aNotesText WHERE PinId = :aPinId")
    void updatePinNoteText(Integer aPinId, String aNotesText);

    @Query("DELETE FROM pin_notes_table WHERE PinId = :aPinId")
    void deletePin(Integer aPinId);

    @Query("SELECT * from pin_notes_table WHERE PinId = :aPinId LIMIT 1")
    PinNote getPinNote(Integer aPinId);

    @Query("DELETE FROM pin_notes_table")
    void deleteAll();

    @Query("SELECT * FROM pin_notes_table WHERE session_id = :aSessionId")
    List<PinNote> getSessionPinNotes(Integer aSessionId);
}
