/*
 * Room data access for the session table: inserts, deletes, lookups by id or by the
 * is_current_session flag, and single-column updates. getSessionNames is the only public method
 * with a body. It pairs the current session's title with existing titles that begin with today's
 * dataStr and asks getCreateName for the first free numbered name for a new session.
 */
package com.torsarel.fsep.persistence.session

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.torsarel.fsep.persistence.SonarDataRepository
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface SessionDao {

   @Insert
   fun insert(session: Session): Long

   @Query("DELETE FROM session")
   fun deleteAll()

    @Query("DELETE FROM session WHERE session_id = :aSessionId")
    fun deleteSession(aSessionId: Int?)

   @Query("SELECT * FROM session ORDER BY session_id DESC")
   fun getAllSessions(): LiveData<MutableList<Session>?>

   @Query("SELECT * FROM session WHERE is_current_session = 1")
   fun getCurrentSession(): LiveData<Session?>

    @Query("SELECT * FROM session WHERE session_id = :aSessionId")
   fun getSession(aSessionId: Int?): Session

    @Query("SELECT modified_date FROM session WHERE session_id = :aSessionId")
   fun getSessionDate(aSessionId: Int?): String

    @Query("Select session_id From session Where ssid = :aSsid AND modified_date = :aModifiedDate")
   fun getSessionIdByDateAndSsid(aModifiedDate: String, aSsid: String): Int?

    @Query("UPDATE session SET modified_date = :aModifiedDate WHERE session_id = :aSessionId")
    fun updateSessionModifiedDate(aSessionId: Int?, aModifiedDate: String)

    @Query("UPDATE session SET note = :aNote WHERE session_id = :aSessionId")
    fun updateSessionNote(aSessionId: Int?, aNote: String)

    @Query("UPDATE session SET title = :aTitle WHERE session_id = :aSessionId")
    fun updateSessionTitle(aSessionId: Int?, aTitle: String)

   /**
    * Sets the flag on this row only; unless clearCurrentSession runs first, sessions flagged
    * earlier stay flagged too.
    */
   @Query("UPDATE session SET is_current_session = 1 WHERE session_id = :aSessionId")
    fun setCurrentSession(aSessionId: Int?)

   @Query("UPDATE session SET is_current_session = 0")
   fun clearCurrentSession()

    @Query("SELECT session_id FROM session WHERE is_current_session = 1")
    fun getCurrentSessionId(): Int?

   @Query("SELECT title FROM session WHERE is_current_session = 1 Limit 1")
   fun getCurrentSessionTitle(): Maybe<String>

   /**
    * SQLite LIKE ignores ASCII case; any title it matches that does not start exactly with the
    * prefix is dropped later by getCreateName.
    */
   @Query("Select title from session where title != '' and title Like :pattern")
   fun getSessionTitlesWhereTitleContains(pattern: String): Maybe<MutableList<String>>

    // Provides default session names (create, resume)
    fun getSessionNames(): Single<SessionNames> {
        // dataStr is both the bare create name and the prefix searched for in existing titles.
        val dataStr: String = SonarDataRepository.GetTodayDateString() + "_Data"
        // With no current session the resume name is empty, and the create name still skips the
        // titles taken. zip emits nothing when either source is empty; the fallback then gives the
        // bare dataStr and an empty resume name.
        return Maybe.zip(
            getCurrentSessionTitle().defaultIfEmpty(""),
            getSessionTitlesWhereTitleContains("$dataStr%")
        ) { currentSessionName, existingTemplateSessionNames ->
            SessionNames(getCreateName(dataStr, existingTemplateSessionNames), currentSessionName)
        }.switchIfEmpty(Single.just(SessionNames(dataStr, "")))
    }

    // Compares existing template session names with defaultSessionName, returns 1st empty
    // postfix value for create session name.
    private fun getCreateName(defaultSessionName: String, existingTemplateSessionNames: MutableList<String>): String {
        // The exact default maps to 0, a title of the form default_ plus digits maps to those
        // digits, and anything else maps to null, which filterNotNull drops; the sorted set
        // removes duplicates.
        val currentNumbers = existingTemplateSessionNames.map { existingName ->
            if(existingName == defaultSessionName) 0
            else {
                val numberPart = existingName.substringAfter("${defaultSessionName}_", "")
                    .replace(Regex("\\D.*"), "")
                numberPart.toIntOrNull()
            }
        }.filterNotNull().toSortedSet()
        // Finds the smallest free number: the set is sorted and non-negative, so the first index
        // unequal to its value is the gap, e.g. {0, 1, 3} gives 2 and {1, 2} gives 0; with no gap,
        // {0, 1} gives 2.
        val nextCreateSequence = when {
            // No titles, or none that parse, give the bare default.
            currentNumbers.isEmpty() -> 0
            else -> {
                // Find first missing number in sequence 0..n
                currentNumbers.withIndex().firstOrNull { (index, number) -> index != number }?.index
                // If no gaps, use next number
                    ?: currentNumbers.max() + 1
            }
        }
        // 0 stands for the bare name, so names run default, default_1, default_2 and so on.
        return if(nextCreateSequence > 0) "${defaultSessionName}_${nextCreateSequence}" else defaultSessionName
    }
}
