/*
 * Shows a text dialog for editing a session's title. display hands a session and view model to a
 * new fragment and shows it, and onCreateDialog fills the box with the current title. Pressing OK
 * stores the typed text on the session object and asks the view model to save it under the session
 * id. onCreateDialog reads the session field directly, so the dialog must be opened through
 * display.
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
import androidx.fragment.app.FragmentManager;

import com.torsarel.fsep.R;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.Session;

public class EditTitleDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    public static final String TAG = "example_dialog";
    private EditText textBox;

    private Session mSession = null;
    private SonarDataViewModel mViewModel;

    public static EditTitleDialog display(FragmentManager fragmentManager, Session aSession, SonarDataViewModel aViewModel)
    {
        EditTitleDialog dialog = new EditTitleDialog();
        dialog.mSession = aSession;
        dialog.mViewModel = aViewModel;
        // Kept when the activity is recreated, e.g. on rotation, so the dialog keeps them.
        dialog.setRetainInstance(true);
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.dialog_text,null);

        builder.setTitle("Edit Title...")
                .setView(inflatedView)
                .setPositiveButton(android.R.string.ok,this)
                .setNegativeButton(android.R.string.cancel,this);

        // Kept in a field so onClick can read the edited title after the dialog has been built.
        textBox = inflatedView.findViewById(R.id.edit_text_box);
        textBox.setText(mSession.getTitle());

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        switch(i)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // The text is taken exactly as typed, with no trimming, so an empty box saves an
                // empty title.
                String session_title = this.textBox.getText().toString();
                mSession.setTitle(session_title);
                mViewModel.updateSessionTitle( mSession.id, session_title);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel leaves both the session object and the stored title unchanged.
                getDialog().cancel();
        }
    }
}
