/*
 * Lists the stored sessions, opens a sonar replay when a row is tapped, and deletes a session
 * after the user confirms a "Delete" dialog. The view model supplies the sessions as live data.
 * Each emission has ping counts filled in off the main thread before the adapter receives it. The
 * adapter and this activity each hold subscriptions that onDestroy disposes.
 */
package com.torsarel.fsep.sessions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.ConfirmDialog;
import com.torsarel.fsep.dialogs.NewSessionDialog;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.sonar.sonar_replay.SonarReplayActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class SessionListActivity extends FragmentActivity
        implements ConfirmDialog.ConfirmDialogListener, NewSessionDialog.NewSessionDialogListener
{
    private SonarDataViewModel mSonarDataViewModel;
    private SessionListAdapter adapter;
    /**
     * Holds the ping-count jobs started by the session observer, so onDestroy can cancel any still
     * running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_list);

        mSonarDataViewModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);

        // A row tap passes the session id under "SessionId", the same key the adapter's
        // context-menu launches use.
        final SessionListAdapter.OnItemClickListener listener = session -> {
            Intent sonarReplayIntent = new Intent(this, SonarReplayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("SessionId", session.id);
            sonarReplayIntent.putExtras(bundle);
            startActivity(sonarReplayIntent);
        };

        // The adapter gets this activity so it can show dialogs, start activities and reach the
        // application object itself.
        adapter = new SessionListAdapter(this, mSonarDataViewModel, listener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // This activity is the lifecycle owner, so updates stop once it is destroyed. Each
        // emission replaces the adapter's whole list, once each session's stored pings are counted
        // for its size; the single scheduler counts the emissions in their order.
        mSonarDataViewModel.getAllSessions().observe(this, sessions -> disposables.add(Completable.fromAction(() -> {
                    for (Session session : sessions)
                        session.setNumPings(mSonarDataViewModel.getSessionPingCount(session.id));
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> adapter.setSessions(sessions))));
    }

    /**
     * Receives the adapter's delete confirmation. Only a true result from the dialog tagged
     * "Delete" deletes anything. A false result, or any other tag, leaves the data unchanged.
     */
    @Override
    public void onConfirmDialogClick(DialogFragment dialog, int SessionId, Boolean result)
    {
        if( result )
        {
            switch(dialog.getTag())
            {
                case "Delete":
                    // The live session list emits again after the delete, and that emission
                    // refreshes the adapter.
                    mSonarDataViewModel.deleteSession(SessionId);
                    break;
            }
        }
    }

    @Override
    public void onNewSessionDialogClick(DialogFragment dialog, Boolean newSessionCreated) {
    }

    public void startFileImport(View view) throws Exception {
        throw new Exception("Not implemented ");
    }

    public void addNewSession(View view) {
        NewSessionDialog.display(this, mSonarDataViewModel);
    }

    @Override
    protected void onDestroy() {
        // Dispose the adapter's pending resume subscriptions and the pending ping counts before
        // teardown so their results cannot reach a destroyed activity.
        adapter.dispose();
        disposables.dispose();
        super.onDestroy();
    }
}
