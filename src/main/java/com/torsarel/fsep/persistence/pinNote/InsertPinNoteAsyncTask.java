/*
 * Inserts one pin note off the main thread through the view model and passes the Integer that call
 * returns to the delegate in onPostExecute, on the main thread.
 */
package com.torsarel.fsep.persistence.pinNote;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.torsarel.fsep.persistence.SonarDataViewModel;

@SuppressLint("StaticFieldLeak")
public class InsertPinNoteAsyncTask extends AsyncTask<PinNote, Void, Integer> {

    private SonarDataViewModel mViewModel;
    private InsertPinNoteAsyncDelegate mResponseDelegate;

    public InsertPinNoteAsyncTask(SonarDataViewModel viewModel, InsertPinNoteAsyncDelegate responseDelegate) {
        mViewModel = viewModel;
        mResponseDelegate = responseDelegate;
    }

    @Override
    protected Integer doInBackground(final PinNote... params) {
        // Only the first note passed to execute is inserted; any further ones are ignored.
        return mViewModel.insertPinNote(params[0]);
    }

    @Override
    protected void onPostExecute(Integer aPinId) {
        super.onPostExecute(aPinId);
        mResponseDelegate.pinNoteInserted(aPinId);
    }

    public interface InsertPinNoteAsyncDelegate {
        void pinNoteInserted(Integer aPinId);
    }

}
