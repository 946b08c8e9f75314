/*
 * Loads the pin notes of one session off the main thread and reports them together with the
 * session id actually queried. The id is kept in a field during doInBackground so that
 * onPostExecute, running on the main thread, passes the delegate the same id the query used.
 */
package com.torsarel.fsep.persistence.pinNote;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.torsarel.fsep.persistence.SonarDataViewModel;

import java.util.List;

@SuppressLint("StaticFieldLeak")
public class GetPinNotesAsyncTask extends AsyncTask<Integer, Void, List<PinNote>> {

    private SonarDataViewModel mViewModel;
    private AsyncSessionResponse mResponseDelegate;
    private Integer currentSessionId;

    public GetPinNotesAsyncTask(SonarDataViewModel viewModel, AsyncSessionResponse responseDelegate) {
        mViewModel = viewModel;
        mResponseDelegate = responseDelegate;
    }

    @Override
    protected List<PinNote> doInBackground(Integer... aSessionId) {
        this.currentSessionId = aSessionId[0];
        // -1 means the currently active session
        if(this.currentSessionId == -1) {
            // For example, execute(-1) while the view model reports session 7 queries session 7,
            // and the delegate receives 7 rather than -1.
            this.currentSessionId = mViewModel.getCurrentSessionId();
        }
        return mViewModel.getPinNotes(this.currentSessionId);
    }

    @Override
    protected void onPostExecute(List<PinNote> aPinNotes) {
        super.onPostExecute(aPinNotes);
        mResponseDelegate.pinNotesRetrieved(this.currentSessionId, aPinNotes);
    }

    public interface AsyncSessionResponse {
        void pinNotesRetrieved(Integer aSessionId, List<PinNote> aPinNotes);
    }

}
