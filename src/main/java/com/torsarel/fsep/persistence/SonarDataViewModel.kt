/*
 * Gives the UI access to stored sonar data, mostly by passing each call straight to the
 * SonarDataRepository for sessions, GPS locations, pings and pin notes. It has logic of its own in
 * three places. getSessionNames moves the names query off the main thread and back.
 * SetupReplaySessionPingPagedList builds a paged LiveData of a session's pings and keeps it in
 * mReplaySessionPingsPaged. currentSessionRecentPings polls again and again for pings from the
 * last id seen.
 */
package com.torsarel.fsep.persistence

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation
import com.torsarel.fsep.persistence.pinNote.PinNote
import com.torsarel.fsep.persistence.session.Session
import com.torsarel.fsep.persistence.session.SessionNames
import com.torsarel.fsep.persistence.sonarPing.SonarPing
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger

/**
 * application must be non-null; the !! throws before the repository is fetched.
 */
class SonarDataViewModel(application: Application?) : AndroidViewModel(application!!) {

   private val mRepository = SonarDataRepository.getRepository(application)

   /**
    * Built once on first read, so every subscriber shares the one ping-id counter made in
    * pingsStream; polling starts from id 0.
    */
   val currentSessionRecentPings: Flowable<MutableList<SonarPing>> by lazy {
      pingsStream(0)
   }
   val allSessions: LiveData<MutableList<Session>> = mRepository.allSessions
   val currentSessionLive: LiveData<Session?> = mRepository.currentSession
   /**
    * Null until SetupReplaySessionPingPagedList runs; each call of it replaces this with a new
    * paged LiveData.
    */
   var mReplaySessionPingsPaged: LiveData<PagedList<SonarPing>>? = null

   fun GetSession(aSessionId: Int?): Session = mRepository.getSession(aSessionId)

   fun GetLocations(aSessionId: Int?): MutableList<GpsLocation> =
      mRepository.getLocations(aSessionId)

   fun deleteSessionLocations(aSessionId: Int?) {
      mRepository.deleteSessionLocations(aSessionId)
   }

   fun addListLocations(gpsLocations: List<GpsLocation>) {
      mRepository.addListLocations(gpsLocations)
   }

   fun insertSessionAsCurrent(session: Session?) {
      mRepository.insertSessionAsCurrent(session)
   }

   fun ChangeCurrentSession(aNewSessionId: Int?): Completable {
      return mRepository.ChangeCurrentSession(aNewSessionId)
   }

   fun AddGpsLocCallback(callback: GpsLocationCallback?) {
      mRepository.AddGpsLocCallback(callback)
   }

   fun RemoveGpsLocCallback() {
      mRepository.RemoveGpsLocCallback()
   }

   fun deleteSession(aSessionId: Int) {
      mRepository.deleteSession(aSessionId)
   }

   fun updateSessionNote(aSessionId: Int, aNote: String?) {
      mRepository.updateSessionNote(aSessionId, aNote)
   }

   fun updateSessionTitle(aSessionId: Int, aTitle: String?) {
      mRepository.updateSessionTitle(aSessionId, aTitle)
   }

    fun getSessionPings(aSonarId: Int?): List<SonarPing> = mRepository.getSessionPings(aSonarId)

    fun getSessionPingCount(aSessionId: Int?): Int = mRepository.getSessionPingCount(aSessionId)

   fun getCurrentSessionId(): Int = mRepository.currentSessionId

    /**
     * The names query runs on the io scheduler and onComplete is invoked on the main thread with
     * the result.
     */
    fun getSessionNames(onComplete: (SessionNames) -> Unit) {
        mRepository.getSessionNames()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { names -> onComplete(names) }
    }
    fun SetupReplaySessionPingPagedList(aSessionId: Int?): LiveData<PagedList<SonarPing>> {
        // Placeholders keep the list at its full size; pings load in pages of 200, and the next
        // page is fetched when the view comes within 50 items of the loaded edge.
        val config: PagedList.Config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setPrefetchDistance(50)
            .setPageSize(200).build()

        // aSessionId must be non-null; the !! throws otherwise.
        val sessionPingsPagedFactory = mRepository.getDSPingsBySession(aSessionId!!)
        mReplaySessionPingsPaged = LivePagedListBuilder(sessionPingsPagedFactory, config).build()

        return mReplaySessionPingsPaged!!
    }

   /**
    * Each round waits for the first non-empty list, records the pingId of its first element and
    * completes. repeat then queries again from that id; Flowable.defer reads it at each round, so
    * the rounds follow one another and do not nest.
    */
   private fun pingsStream(initialPingCount: Int): Flowable<MutableList<SonarPing>> {
      // Starts at initialPingCount and afterwards holds the pingId of the first ping in the latest
      // non-empty list; that pingId must be non-null for the !! below.
      val maxPingId = AtomicInteger(initialPingCount)
      return Flowable.defer { mRepository.getCurrentSessionRecentPings(maxPingId.get()) }
         .skipWhile { it.isEmpty() }
         .takeUntil {
            // Only non-empty lists get here after skipWhile, so it[0] exists and the predicate
            // always returns true, which ends the round after one list; if that list starts with
            // pingId 42, the next round queries from 42.
            maxPingId.set(it[0].pingId!!)
            it.isNotEmpty()
         }
         .repeat()
   }

   // PinNote
   fun insertPinNote(pinNote: PinNote?): Int? {
      return mRepository.insertPinNote(pinNote)
   }

   fun getPinNote(aPinId: Int?): PinNote? {
      return mRepository.getPinNote(aPinId)
   }

   fun updatePinNoteText(aPinId: Int, aNotes: String?) {
      return mRepository.updatePinNoteText(aPinId, aNotes)
   }

   fun deletePinNote(aPinId: Int) {
      mRepository.deletePinNote(aPinId)
   }

   fun getPinNotes(aSessionId: Int?): MutableList<PinNote>? {
      return mRepository.getPinNotes(aSessionId)
   }
}
