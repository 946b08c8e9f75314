/*
 * The caller constructs it with a view model and a delegate, then executes it with the session id.
 * doInBackground's result flows unchanged into sessionRetrieved.
 */
package com.torsarel.fsep.persistence.session;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.torsarel.fsep.persistence.SonarDataViewModel;

/**
 * Reads one session off the main thread and hands it to the delegate on the main thread. The task
 * holds strong references to the view model and delegate until onPostExecute has run.
 */
@SuppressLint("StaticFieldLeak")
public class GetSessionDetailsAsyncTask extends AsyncTask<Integer, Void, Session> {

    private SonarDataViewModel mViewModel;
    private GetSessionAsyncDelegate mResponseDelegate;

    public GetSessionDetailsAsyncTask(SonarDataViewModel viewModel, GetSessionAsyncDelegate responseDelegate) {
        mViewModel = viewModel;
        mResponseDelegate = responseDelegate;
    }

    @Override
    protected Session doInBackground(Integer... aSessionId) {
        // Only the first id is used; executing with no id throws here.
        return mViewModel.GetSession(aSessionId[0]);
    }

    @Override
    protected void onPostExecute(Session aSession) {
        super.onPostExecute(aSession);
        // Whatever GetSession returned, null included, reaches the delegate as it is.
        mResponseDelegate.sessionRetrieved(aSession);
    }

    public interface GetSessionAsyncDelegate {
        void sessionRetrieved(Session aSession);
    }

}
