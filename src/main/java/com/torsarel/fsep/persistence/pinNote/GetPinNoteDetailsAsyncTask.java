/*
 * Loads one pin note off the main thread: doInBackground asks the view model for the note with the
 * first id passed to execute, and onPostExecute, which runs on the main thread, hands that result
 * to the delegate.
 */
package com.torsarel.fsep.persistence.pinNote;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.torsarel.fsep.persistence.SonarDataViewModel;

@SuppressLint("StaticFieldLeak")
public class GetPinNoteDetailsAsyncTask extends AsyncTask<Integer, Void, PinNote> {

    private SonarDataViewModel mViewModel;
    private GetPinNoteAsyncDelegate mResponseDelegate;

    public GetPinNoteDetailsAsyncTask(SonarDataViewModel viewModel, GetPinNoteAsyncDelegate responseDelegate) {
        mViewModel = viewModel;
        mResponseDelegate = responseDelegate;
    }

    @Override
    protected PinNote doInBackground(Integer... aPinId) {
        // Only the first argument is read, so execute must be given at least one id.
        return mViewModel.getPinNote(aPinId[0]);
    }

    @Override
    protected void onPostExecute(PinNote aPinNote) {
        super.onPostExecute(aPinNote);
        mResponseDelegate.pinNoteRetrieved(aPinNote);
    }

    public interface GetPinNoteAsyncDelegate {
        void pinNoteRetrieved(PinNote aPinNote);
    }

}
