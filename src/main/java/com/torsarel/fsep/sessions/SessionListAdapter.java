/*
 * Binds sessions to list rows and gives each row a popup menu for delete, rename, notes, two
 * replay views, export and resume. Each row's position is stored as its menu button's tag and
 * later indexes mSessions, so the list passed to setSessions must be the one on screen. Dialogs
 * and activity launches go through the parent activity. Resume runs on an RxJava io thread, and
 * its subscriptions are collected for dispose(). Export runs in an AsyncTask that holds the
 * activity only weakly.
 */
package com.torsarel.fsep.sessions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.ConfirmDialog;
import com.torsarel.fsep.dialogs.EditNoteDialog;
import com.torsarel.fsep.dialogs.EditTitleDialog;
import com.torsarel.fsep.home.FishSpyApp;
import com.torsarel.fsep.map.replay.MappingReplayActivity;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.sonar.sonar_replay.SonarAndMappingActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.SessionViewHolder> implements View.OnClickListener
{
    /**
     * Built from the application context, and the popup menus in onClick are created from this
     * inflater's context.
     */
    private final LayoutInflater mInflater;
    /**
     * Stays null until setSessions is first called, and getItemCount reports 0 until then.
     */
    private List<Session> mSessions;
    private SonarDataViewModel mViewModel;
    private final FragmentActivity mParent;
    /**
     * Holds the resume subscriptions, which the owning activity cancels through dispose().
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    class SessionViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView sessionTitleView;
        private final TextView sessionNoteView;
        private final TextView sessionDateView;
        private final TextView sessionSizeView;
        private final ImageView sessionContextButton;

        SessionViewHolder(View itemView)
        {
            super(itemView);
            sessionTitleView = itemView.findViewById(R.id.txtTitle);
            sessionNoteView = itemView.findViewById(R.id.txtNote);
            sessionDateView = itemView.findViewById(R.id.txtDate);
            sessionSizeView = itemView.findViewById(R.id.txtSize);
            sessionContextButton = itemView.findViewById(R.id.menuButton);
        }

        /**
         * Each bind replaces the row's click listener, so a recycled holder opens the session
         * bound to it most recently.
         */
        public void bind(final Session item, final OnItemClickListener listener)
        {
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    SessionListAdapter(FragmentActivity context, SonarDataViewModel viewModel, OnItemClickListener listener)
    {
        mParent = context;
        mInflater = LayoutInflater.from(context.getApplicationContext());
        mViewModel = viewModel;
        mListener = listener;
    }

    /**
     * Once disposed, a CompositeDisposable disposes anything added later straight away, so a
     * resume started after this call never delivers its result.
     */
    void dispose()
    {
        disposables.dispose();
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = mInflater.inflate(R.layout.recycleritem_session, parent, false);
        return new SessionViewHolder(itemView);
    }

    interface OnItemClickListener
    {
        void onItemClick(Session session);
    }

    private OnItemClickListener mListener;

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position)
    {
        if (mSessions != null && mSessions.size() > 0)
        {
            Session current = mSessions.get(position);
            holder.sessionTitleView.setText(current.getTitle());
            // Both colours must be set explicitly because holders are recycled. Otherwise a reused
            // row would keep the cyan of a previous current session.
            if( current.getCurrent() )
            {
                holder.sessionTitleView.setTextColor(Color.CYAN);
            }
            else
            {
                holder.sessionTitleView.setTextColor(Color.WHITE);
            }
            holder.sessionNoteView.setText(current.getNote());
            holder.sessionDateView.setText(current.getModifiedDate());
            holder.sessionSizeView.setText(current.getNumPings().toString());
            holder.sessionContextButton.setOnClickListener(this);
            // onClick reads this tag back to find the session. notifyDataSetChanged in setSessions
            // rebinds every row, so the tags follow the new list.
            holder.sessionContextButton.setTag(position);
            holder.bind(current, mListener);
        }
        else
        {
            holder.sessionTitleView.setText("No Sessions...");
        }
    }

    /**
     * Replaces the whole list reference and redraws every row; there is no diffing.
     */
    void setSessions(List<Session> sessions)
    {
        mSessions = sessions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        if( mSessions != null )
            return mSessions.size();
        else
            return 0;
    }

    @Override
    public void onClick(View v)
    {
        // The position was stored by onBindViewHolder.
        int position = (Integer)v.getTag();
        PopupMenu contextMenu = new PopupMenu(mInflater.getContext(), v);
        contextMenu.setOnMenuItemClickListener(item -> {
            switch(item.getItemId())
            {
                case R.id.context_delete:
                    delete_file(position);
                    return true;
                case R.id.context_split_sonar_map :
                    showSplitSonarMap(position);
                    return true;
                case R.id.context_mapping_replay:
                    show_mapping_replay(position);
                    return true;
                case R.id.context_note:
                    edit_notes(position);
                    return true;
                case R.id.context_rename:
                    rename_file(position);
                    return true;
                case R.id.context_export:
                    export_session_file(position);
                    return true;
                case R.id.context_resume:
                    resume_session_file(position);
                    return true;
            }
            // Menu items not matched above still count as handled.
            return true;
        });
        contextMenu.inflate(R.menu.menu_sonar_session_list);

        // Delete is greyed out for the current session; delete_file repeats the check.
        if( mSessions.get(position).getCurrent() )
        {
            contextMenu.getMenu().findItem((R.id.context_delete)).setEnabled(false);
        }

        contextMenu.show();
    }

    private void rename_file(int pos)
    {
        if( mSessions.get(pos) != null )
        {
            EditTitleDialog.display(mParent.getSupportFragmentManager(), mSessions.get(pos), mViewModel);
        }
    }

    private void delete_file(int pos)
    {
        if( mSessions.get(pos) != null )
        {
            // The current session cannot be deleted. The user gets a toast instead of the
            // confirmation dialog.
            if( mSessions.get(pos).getCurrent() )
            {
                Toast.makeText(mParent,
                        "Cannot delete Current Session: "+mSessions.get(pos).getTitle()+"\r\nResume another session before deleting",
                        Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                // The "Delete" tag and the session id are what the activity's onConfirmDialogClick
                // uses to pick the session to delete.
                ConfirmDialog.display(mParent, "Delete","Are you sure you want to delete this session?", mSessions.get(pos).id);
            }
        }
    }

    private void edit_notes(int pos)
    {
        if( mSessions.get(pos) != null )
        {
            EditNoteDialog.display(mParent.getSupportFragmentManager(), mSessions.get(pos), mViewModel);
        }
    }

    private void showSplitSonarMap(int pos)
    {
        Intent sonarReplayIntent = new Intent(mParent, SonarAndMappingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("SessionId", mSessions.get(pos).id);
        sonarReplayIntent.putExtras(bundle);
        mParent.startActivity(sonarReplayIntent);
    }

    private void show_mapping_replay(int pos)
    {
        Intent sonarReplayIntent = new Intent(mParent, MappingReplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("SessionId", mSessions.get(pos).id);
        sonarReplayIntent.putExtras(bundle);
        mParent.startActivity(sonarReplayIntent);
    }

    private void resume_session_file(int pos)
    {
        // Switches the current session on an io thread. Only after it completes, on the main
        // thread, does it clear the application's first-sonar-start flag.
        disposables.add(mViewModel.ChangeCurrentSession(mSessions.get(pos).id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                                ((FishSpyApp)mParent.getApplication()).setFirstSonarStart(false);
                        }));
    }

    private void export_session_file(int pos)
    {
        // Reads the session from the list now, so the task exports that session even if the list
        // changes while it runs.
        new ExportSessionFileTask(mViewModel, mSessions.get(pos), mParent).execute();
    }

    /**
     * Exports one session as a text file in the public Documents/SonarLogs directory. The file
     * starts with created date, modified date and note, each in its own tag. A data marker
     * follows, then one CSV line per ping from toExportCsv.
     */
    private static class ExportSessionFileTask extends AsyncTask<Void, Void, Void>
    {
        private final WeakReference<Activity> mActivity;
        private final SonarDataViewModel mModel;
        private final Session mSession;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
         */
        private boolean mFailed = false;

        ExportSessionFileTask(SonarDataViewModel aModel, Session aSession, Activity aActivity)
        {
            mSession = aSession;
            mModel = aModel;
            mActivity = new WeakReference<>(aActivity);
        }

        File getStorageDir()
        {
            // mkdirs also returns false when the directory already exists, so every export after
            // the first logs the error. The directory is returned either way.
            File log_dir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS), "SonarLogs");
            boolean result = log_dir.mkdirs();
            if (!result)
            {
                Log.e("FSEP","Directory not created");
            }
            return log_dir;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            String filename;
            // The file is named from the title alone, so a session titled "Lake" always writes
            // "Lake.log", and sessions sharing a title share a file.
            filename = mSession.getTitle() + ".log";

            File session_file = new File(getStorageDir(), filename);
            try
            {
                // FileWriter truncates an existing file, so a re-export replaces the earlier
                // content.
                FileWriter fw = new FileWriter(session_file);
                fw.write("<created_date>"+mSession.getCreatedDate()+"</created_date>\r\n");
                fw.write("<modified_date>"+mSession.getModifiedDate()+"</modified_date>\r\n");
                fw.write("<note>"+mSession.getNote()+"</note>\r\n");
                fw.write("<data>\r\n");
                // Pings are loaded here on the background thread, not on the UI thread.
                for ( SonarPing p : mModel.getSessionPings(mSession.id))
                {
                    fw.write(p.toExportCsv()+"\r\n" );
                }
                fw.close();
            }
            catch (IOException e)
            {
                // A failed write is logged, and onPostExecute tells the user.
                e.printStackTrace();
                mFailed = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            Activity activity = mActivity.get();
            // The result toast is skipped if the activity has been collected, or is finishing or
            // destroyed.
            if(activity == null || activity.isFinishing() || activity.isDestroyed())
            {
                return;
            }
            Toast.makeText(activity, mFailed ? "File export failed" : "File export complete", Toast.LENGTH_SHORT).show();
        }
    }
}
