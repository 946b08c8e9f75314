/*
 * Asks the user to name a new session and creates it. display uses the host activity both as the
 * fragment's activity reference and as its listener, and it rejects activities that do not
 * implement NewSessionDialogListener. On OK, a session is built from the typed name and stored
 * through the view model as the current session. The listener is then told a session was created,
 * and the app is marked as past its first sonar start. On Cancel, the listener is told that no
 * session was created.
 */
package com.torsarel.fsep.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torsarel.fsep.R;
import com.torsarel.fsep.home.FishSpyApp;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.Session;

import java.util.Locale;

public class NewSessionDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    public interface NewSessionDialogListener
    {
        void onNewSessionDialogClick(DialogFragment dialog, Boolean newSessionCreated);
    }

    private NewSessionDialogListener mListener;
    public static final String TAG = "example_dialog";
    private EditText textBox;
    private FragmentActivity mActivity;
    private SonarDataViewModel mViewModel;

    public static NewSessionDialog display(FragmentActivity a, SonarDataViewModel aViewModel)
    {
        NewSessionDialog dialog = new NewSessionDialog();
        dialog.mActivity = a;
        dialog.mViewModel = aViewModel;
        // Not cancelable, so back or an outside tap cannot close it, and the host always learns
        // the outcome through one of the two buttons.
        dialog.setCancelable(false);
        // Kept when the activity is recreated, e.g. on rotation, so the buttons still work.
        dialog.setRetainInstance(true);

        try {
            // Use the host activity as the NewSessionDialogListener so we can send events to it
            dialog.mListener = (NewSessionDialogListener) a;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(a.toString()
                    + " must implement NewSessionDialogListener");
        }

        dialog.show(a.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.dialog_text,null);

        builder.setTitle("Create New Session")
                .setView(inflatedView)
                .setPositiveButton(android.R.string.ok,this)
                .setNegativeButton(android.R.string.cancel,this);

        textBox = inflatedView.findViewById(R.id.edit_text_box);
        // Prefills a default name made of today's date string followed by _Data.
        textBox.setText(String.format(Locale.ENGLISH, "%s_Data", SonarDataRepository.GetTodayDateString()));

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        switch(i)
        {
            case DialogInterface.BUTTON_POSITIVE:
                Session current_session = new Session(this.textBox.getText().toString());
                mViewModel.insertSessionAsCurrent(current_session);
                // The listener is notified after the insert is handed to the view model, so the
                // new session has already been passed on when it runs.
                mListener.onNewSessionDialogClick(this, true);

                // mActivity is the activity given to display, so its application must be a
                // FishSpyApp or this cast fails.
                FishSpyApp app = (FishSpyApp)mActivity.getApplication();
                app.setFirstSonarStart(false);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                mListener.onNewSessionDialogClick(this, false);
                getDialog().cancel();
                break;

        }
    }
}
