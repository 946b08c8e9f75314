/*
 * Puts one shared access layer in front of the Room database's four DAOs, so callers can reach
 * session, ping, GPS location and pin-note data without holding the DAOs themselves. Reads mostly
 * pass straight through, and many writes are queued as AsyncTasks so they leave the calling
 * thread; the "Direct" methods and the plain insert/get calls run on the caller's thread instead.
 * Inserting a ping through insertPing also brings its session's modified date up to today. Each
 * ping's position feeds a per-session table of rounded GPS cells whose running-average depth is
 * handed to the one registered GpsLocationCallback.
 */
package com.torsarel.fsep.persistence;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import com.torsarel.fsep.persistence.gpsLocation.GpsDao;
import com.torsarel.fsep.persistence.gpsLocation.GpsLocation;
import com.torsarel.fsep.persistence.pinNote.PinNote;
import com.torsarel.fsep.persistence.pinNote.PinNoteDao;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.persistence.session.SessionDao;
import com.torsarel.fsep.persistence.session.SessionNames;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.persistence.sonarPing.SonarPingDao;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Provides an access layer to the Room Database for Sonar data
 */
@SuppressWarnings("WeakerAccess")
public class SonarDataRepository {

    /**
     * Built on the first getRepository call and reused afterwards, so any context passed on later
     * calls is ignored.
     */
    private static SonarDataRepository mRepository;

    /**
     * Static single slot: only one listener at a time, and AddGpsLocCallback replaces whatever was
     * there before.
     */
    private static GpsLocationCallback gpsLocCallbacks;                         //If not null then GPS location session callbacks active


    // Private members
    private SessionDao mSessionDao;
    private SonarPingDao mPingDao;
    private GpsDao mGpsDao;
    private PinNoteDao mPinNoteDao;

    /**
     * Room LiveData re-runs its query when the table changes, so observers see updates without
     * calling back into the repository.
     */
    private LiveData<Session> mCurrentSession;
    private LiveData<List<Session>> mAllSessions;

    public static SonarDataRepository getRepository(Context context) {
        if (mRepository == null) {
            mRepository = new SonarDataRepository(context);
        }
        return mRepository;
    }

    // Private constructor
    private SonarDataRepository(Context context) {
        SonarDataRoomDatabase db = SonarDataRoomDatabase.getDatabase(context); // A new DB can be generated in the first build with this call
        mSessionDao = db.sessionDao();
        // Fetched once here, so getAllSessions hands every caller the same LiveData object.
        mAllSessions = mSessionDao.getAllSessions();
        mCurrentSession = mSessionDao.getCurrentSession();
        mPingDao = db.pingDao();
        mGpsDao = db.gpsDao();
        mPinNoteDao = db.pinNoteDao();
    }

    LiveData<List<Session>> getAllSessions() {
        return mAllSessions;
    }

    public LiveData<Session> getCurrentSession() {
        // Each call asks the DAO for a fresh LiveData and overwrites the cached field; observers
        // attached to an earlier result keep that older object.
        mCurrentSession = mSessionDao.getCurrentSession();
        return mCurrentSession;
    }

    /**
     * Runs the query on the caller's thread, unlike the AsyncTask-based writers below.
     */
    Integer getCurrentSessionId() {
        return mSessionDao.getCurrentSessionId();
    }

    Flowable<List<SonarPing>> getCurrentSessionRecentPings(int lastPingIndex) {
        return mPingDao.getCurrentSessionRecentPings(lastPingIndex);
    }

    List<SonarPing> getSessionPings(Integer aSessionId) {
        return mPingDao.getAllPingsBySession(aSessionId);
    }

    int getSessionPingCount(Integer aSessionId) {
        return mPingDao.getSessionPingCount(aSessionId);
    }

    /**
     * Paging factory for building paged ping lists of one session.
     */
    DataSource.Factory<Integer, SonarPing> getDSPingsBySession(int aSessionId) {
        return mPingDao.getDSPingsBySession(aSessionId);
    }

    /**
     * Returns at once; the session is only stored, with the current flag and dates set, once the
     * background task has run.
     */
    void insertSessionAsCurrent(Session aNewSession) {
        new insertSessionAsCurrentAsyncTask(mSessionDao).execute(aNewSession);
    }

    /**
     * Runs synchronously and returns Room's row id; unlike insertSessionAsCurrent it sets neither
     * the current flag nor the dates.
     */
    public long insertSession(Session aNewSession) {
        return mSessionDao.insert(aNewSession);
    }

    void deleteSession(int aSessionId) {
        new deleteSessionAsyncTask(mSessionDao).execute(aSessionId);
    }

    void updateSessionNote(int aSessionId, String aNote) {
        new updateSessionNoteAsyncTask(mSessionDao, aSessionId).execute(aNote);
    }

    void updateSessionTitle(int aSessionId, String aTitle) {
        new updateSessionTitleAsyncTask(mSessionDao, aSessionId).execute(aTitle);
    }

    /**
     * @return a completable to enable other chained actions from the calling task
     */
    Completable ChangeCurrentSession(final Integer aNewSessionId) {
        // Nothing runs until the Completable is subscribed, and the subscriber chooses the thread
        // on which the two DAO calls happen.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // onComplete() is automatically called on successful return. The old flag is
                // cleared first, so only the new session is current.
                mSessionDao.clearCurrentSession();
                mSessionDao.setCurrentSession(aNewSessionId);
                return null;
            }
        });
    }

    Session getSession(Integer aSessionId) {
        return mSessionDao.getSession(aSessionId);
    }

    List<GpsLocation> getLocations(Integer aSessionId) { return mGpsDao.getSessionLocations(aSessionId);}

    List<PinNote> getPinNotes(Integer aSessionId) { return mPinNoteDao.getSessionPinNotes(aSessionId); }

    Single<SessionNames> getSessionNames() { return mSessionDao.getSessionNames(); }

    /**
     * Queues insertPingAsyncTask, which also refreshes the session's modified date;
     * insertPingDirect below only stores the ping.
     */
    public void insertPing(SonarPing ping) {
        new insertPingAsyncTask(mPingDao, mSessionDao).execute(ping);
    }

    public void insertPingDirect(SonarPing ping){
        mPingDao.insert(ping);
    }

    void AddGpsLocCallback(GpsLocationCallback aCallback) {
        gpsLocCallbacks = aCallback;
    }

    void RemoveGpsLocCallback(){
        gpsLocCallbacks = null;
    }

    /**
     * Rounds the ping's position to a grid cell and folds its depth into that cell on a background
     * thread; the Direct variant does the same work on the caller's thread.
     */
    public void AddPingsLocation(SonarPing aPing) {
        new UpdateLocationAsyncTask(mGpsDao).execute(aPing);
    }

    public void AddPingsLocationDirect(SonarPing aPing) {
        UpdateLocationAsyncTask.InsertOrUpdateLocationFromPing(aPing, mGpsDao);
    }

    public void addListLocations(List<GpsLocation> locations) {
        new AddListLocationsAsyncTask(mGpsDao).execute(locations);
    }

    public void deleteSessionLocations(Integer aSessionId) {
        new DeleteSessionLocationsAsyncTask(mGpsDao).execute(aSessionId);
    }

    Integer insertPinNote(PinNote aPinNote) {
        // Room returns the new row id as a long; it is narrowed to int here.
        return (int) mPinNoteDao.insert(aPinNote);
    }

    PinNote getPinNote(Integer aPinId) {
        return mPinNoteDao.getPinNote(aPinId);
    }

    void updatePinNoteText(int aPinId, String aNotes) {
        new UpdatePinNoteTextAsyncTask(mPinNoteDao, aPinId).execute(aNotes);
    }

    void deletePinNote(int aPinId) {
        new DeletePinNoteAsyncTask(mPinNoteDao).execute(aPinId);
    }

    /**
     * Zero-padded "yyyy-MM-dd" gives a ten-character string such as "2018-12-10", so the plain
     * string comparison in insertPingAsyncTask is a day comparison. Locale.ENGLISH keeps the
     * digits ASCII on any device, and the new SimpleDateFormat on each call means background tasks
     * never share one, which matters because the class is not thread-safe.
     */
    public static String GetTodayDateString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(new Date());
    }


    /**
     * Static nested tasks hold only the DAOs they are given, not the repository.
     */
    private static class insertSessionAsCurrentAsyncTask extends AsyncTask<Session, Void, Void> {

        private SessionDao mAsyncTaskDao;

        insertSessionAsCurrentAsyncTask(SessionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Session... params) {
            // The previous current session loses its flag before the new one is written with it
            // set.
            mAsyncTaskDao.clearCurrentSession();
            params[0].setCurrent(true);
            // Created and modified dates are both stamped with today's date string.
            params[0].setCreatedDate(GetTodayDateString());
            params[0].setModifiedDate(GetTodayDateString());
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class deleteSessionAsyncTask extends AsyncTask<Integer, Void, Void> {

        private SessionDao mAsyncTaskDao;

        deleteSessionAsyncTask(SessionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Integer... params) {
            mAsyncTaskDao.deleteSession(params[0]);
            return null;
        }
    }

    private static class updateSessionNoteAsyncTask extends AsyncTask<String, Void, Void> {

        private SessionDao mAsyncTaskDao;
        private Integer mSessionId;

        updateSessionNoteAsyncTask(SessionDao dao, int aSessionId) {
            mAsyncTaskDao = dao;
            mSessionId = aSessionId;
        }

        @Override
        protected Void doInBackground(final String... params) {
            mAsyncTaskDao.updateSessionNote(mSessionId, params[0]);
            return null;
        }
    }

    private static class updateSessionTitleAsyncTask extends AsyncTask<String, Void, Void> {

        private SessionDao mAsyncTaskDao;
        private Integer mSessionId;

        updateSessionTitleAsyncTask(SessionDao dao, int aSessionId) {
            mAsyncTaskDao = dao;
            mSessionId = aSessionId;
        }

        @Override
        protected Void doInBackground(final String... params) {
            mAsyncTaskDao.updateSessionTitle(mSessionId, params[0]);
            return null;
        }
    }

    /**
     * Only sets the flag, without the clear step that ChangeCurrentSession performs first.
     */
    private static class ChangeCurrentSessionAsyncTask extends AsyncTask<Integer, Void, Void> {

        private SessionDao mAsyncTaskDao;

        ChangeCurrentSessionAsyncTask(SessionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Integer... params) {
            mAsyncTaskDao.setCurrentSession(params[0]);
            return null;
        }
    }

    private static class insertPingAsyncTask extends AsyncTask<SonarPing, Void, Void> {

        private SonarPingDao mATPingDao;
        private SessionDao mATSessionDao;

        insertPingAsyncTask(SonarPingDao aPingDao, SessionDao aSessionDao) {
            mATPingDao = aPingDao;
            mATSessionDao = aSessionDao;
        }

        @Override
        protected Void doInBackground(final SonarPing... params) {
            // The ping is stored before the session date is read, so the date check never holds
            // back the insert.
            mATPingDao.insert(params[0]);

            String lastModifiedDateStr = mATSessionDao.getSessionDate(params[0].getSessionId());
            String todayStr = GetTodayDateString();

            // If the date is not today's date then update the modified date
            if (lastModifiedDateStr.compareTo(todayStr) != 0) {
                // For example, a stored date of "2018-12-10" differs from today's string, so it is
                // rewritten; a second ping on the same day finds them equal and skips the update.
                mATSessionDao.updateSessionModifiedDate(params[0].getSessionId(), todayStr);
            }

            return null;
        }
    }

    private static class AddListLocationsAsyncTask extends AsyncTask<List<GpsLocation>, Void, Void> {

        private GpsDao mAsyncTaskDao;

        AddListLocationsAsyncTask(GpsDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final List<GpsLocation>... gpsLocations) {
            // Generic varargs: index 0 is the single list passed to execute.
            mAsyncTaskDao.addListLocations(gpsLocations[0]);
            return null;
        }
    }

    // Needs to run in own thread
    private static class DeleteSessionLocationsAsyncTask extends AsyncTask<Integer, Void, Void> {

        private GpsDao mAsyncTaskDao;

        DeleteSessionLocationsAsyncTask(GpsDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Integer... aSessionId) {
            mAsyncTaskDao.deleteAllSessionLocations(aSessionId[0]);
            return null;
        }
    }

    // Add a location or update existing
    private static class UpdateLocationAsyncTask extends AsyncTask<SonarPing, Void, Void> {

        private GpsDao mAsyncTaskDao;

        UpdateLocationAsyncTask(GpsDao aDao) {
            mAsyncTaskDao = aDao;
        }

        @Override
        protected Void doInBackground(final SonarPing... aPing) {
            InsertOrUpdateLocationFromPing(aPing[0], mAsyncTaskDao);
            return null;
        }

        static void InsertOrUpdateLocationFromPing(SonarPing aSonarPing, GpsDao mDao) {
            // Formatting to five decimals and parsing back rounds the coordinate, e.g. 51.1234567
            // becomes "51.12346" then 51.12346, so nearby pings fall into the same cell (about a
            // metre of latitude). Locale.ENGLISH makes the decimal separator a dot, which
            // parseDouble needs.
            Double PingLat  = Double.parseDouble(String.format(Locale.ENGLISH, "%.5f", aSonarPing.getLatitude()));
            Double PingLong = Double.parseDouble(String.format(Locale.ENGLISH, "%.5f", aSonarPing.getLongitude()));
            // Depth is bin times scale over 1000, e.g. bin 120 and scale 25 give 3000 / 1000.0 =
            // 3.0.
            Double DepthIn = (double)(aSonarPing.getDepthBin() * aSonarPing.getDepthScale()) / 1000.0;

            // Matches on session plus the rounded coordinates; if several rows match, only the
            // first is updated.
            List<GpsLocation> Location = mDao.getLocationIfExists(aSonarPing.getSessionId(), PingLat, PingLong);
            GpsLocation MatchingLocation;

            if (Location.size() > 0)  {
                // Average with existing
                MatchingLocation = Location.get(0);
                double depth = MatchingLocation.getEstDepth();
                int n = MatchingLocation.getDepthCount();
                // Running mean: a cell averaging 2.0 over n = 3 readings that gets 4.0 becomes
                // (6.0 + 4.0) / 4 = 2.5, with the count raised to 4.
                double newDepth = (depth * (double)n + DepthIn) / (double)(n+1);
                MatchingLocation.setEstDepth(newDepth);
                MatchingLocation.setDepthCount(++n);
            } else {
                // First reading for this cell: its depth is taken as is and the count starts at 1.
                MatchingLocation = new GpsLocation(aSonarPing.getSessionId());
                MatchingLocation.setLatitude(PingLat);
                MatchingLocation.setLongitude(PingLong);
                MatchingLocation.setEstDepth(DepthIn);
                MatchingLocation.setDepthCount(1);
            }


            long Id = mDao.addLocation(MatchingLocation);                                 //Adds or updates existing
            // The returned row id is written back so the callback receives the location with its
            // database id.
            MatchingLocation.GpsId = (int)Id;

            // Update any callbacks with new data
            // Read once: the main thread may remove the callback meanwhile.
            GpsLocationCallback callback = gpsLocCallbacks;
            if (callback != null) {
                // Called on whichever thread did the work: the AsyncTask's background thread for
                // AddPingsLocation, the caller's thread for AddPingsLocationDirect.
                callback.NewGpsLocCallbackCall(MatchingLocation);
            }
        }
    }

    private static class UpdatePinNoteTextAsyncTask extends AsyncTask<String, Void, Void> {

        private PinNoteDao mPinNoteDao;
        private Integer mPinId;

        UpdatePinNoteTextAsyncTask(PinNoteDao dao, int aPinId) {
            mPinNoteDao = dao;
            mPinId = aPinId;
        }

        @Override
        protected Void doInBackground(final String... params) {
            // The pin id is fixed when the task is built; execute supplies only the new text.
            mPinNoteDao.updatePinNoteText(mPinId, params[0]);
            return null;
        }
    }

    private static class DeletePinNoteAsyncTask extends AsyncTask<Integer, Void, Void> {

        private PinNoteDao mPinNoteDao;

        DeletePinNoteAsyncTask(PinNoteDao dao) {
            mPinNoteDao = dao;
        }

        @Override
        protected Void doInBackground(final Integer... params) {
            // Deletes by pin id on the background thread; the caller is not told when the delete
            // finishes.
            mPinNoteDao.deletePin(params[0]);
            return null;
        }
    }

}
