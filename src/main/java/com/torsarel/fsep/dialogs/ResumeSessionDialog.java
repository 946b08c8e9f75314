/*
 * Lets the user either resume an existing session or start a new one with a chosen name, then
 * hands the choice to a listener along with the activity class to open next. display stores the
 * listener, the next activity class, the resumable session's title and a default new name, and it
 * makes the dialog non-cancelable so OK is the only way out. onCreateDialog fills the views,
 * disables resuming when there is no title to resume, and greys the resume title while Create is
 * selected. It also switches to Create as soon as the user types a name. onClick reads the
 * selected radio button to decide what to report.
 */
package com.torsarel.fsep.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torsarel.fsep.R;

public class ResumeSessionDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    private RadioGroup radioGroup;
    private RadioButton resumeButton;
    private EditText customSessionName;
    private TextView resumeSessionName;
    private String resumeTitle;
    private String createTitle;
    /**
     * Passed back unchanged in the callback so the listener knows which activity to open after the
     * dialog.
     */
    private Class mPostDialogActivityClass;

    private ResumeSessionDialogListener mListener = null;

    public interface ResumeSessionDialogListener
    {

        /**
         * Method that is called once the dialog is closed and user has made a selection
         * @param activityClass activity class passed in when the dialog was displayed
         * @param createNewSession  Create a new session?
         * @param sessionName session name string
         */
        void onResumeSessionDialogClose(Class activityClass, Boolean createNewSession, String sessionName);
    }

    public static ResumeSessionDialog display(FragmentActivity a, ResumeSessionDialogListener aListener, Class nextActivityClass, String title, String sessionName)
    {
        ResumeSessionDialog dialog = new ResumeSessionDialog();
        dialog.setCancelable(false);
        dialog.mListener = aListener;
        dialog.mPostDialogActivityClass = nextActivityClass;
        dialog.resumeTitle = title;
        dialog.createTitle = sessionName;
        dialog.show(a.getSupportFragmentManager(), "resume");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.dialog_resume_session,null);
        radioGroup = inflatedView.findViewById(R.id.radio_group_choose_session);
        resumeButton = inflatedView.findViewById(R.id.radio_resume_session);
        customSessionName = inflatedView.findViewById(R.id.edit_text_new_session_title);
        resumeSessionName = inflatedView.findViewById(R.id.text_view_resume_session_title);

        resumeSessionName.setText(resumeTitle);
        // These presets are applied before the text watcher and the checked-change listener below
        // are registered, so they trigger neither one.
        customSessionName.append(createTitle);

        // An empty resume title means there is nothing to resume, so Create is selected and the
        // resume option is disabled and cannot be picked.
        if (resumeTitle.isEmpty())
        {
            radioGroup.check(R.id.radio_create_session);
            resumeButton.setEnabled(false);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch(checkedId)
                {
                    case R.id.radio_create_session:
                        resumeSessionName.setTextColor(Color.GRAY);
                        break;
                    case R.id.radio_resume_session:
                        resumeSessionName.setTextColor(Color.WHITE);
                        break;
                }
            }
        });

        customSessionName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, even deleting characters, selects Create, because a typed name only
                // matters for a new session.
                radioGroup.check(R.id.radio_create_session);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        builder.setTitle("Sonar Session Selection...")
                .setView(inflatedView)
                .setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // With no listener, pressing OK just closes the dialog.
        if(mListener != null)
        {
            // For Create, the typed name is reported; for Resume, the displayed resume title is
            // reported. If neither button is checked, the id is -1 and nothing is reported.
            switch(radioGroup.getCheckedRadioButtonId())
            {
                case R.id.radio_create_session:
                    mListener.onResumeSessionDialogClose(mPostDialogActivityClass, true, customSessionName.getText().toString());
                    break;

                case R.id.radio_resume_session:
                    mListener.onResumeSessionDialogClose(mPostDialogActivityClass, false, resumeSessionName.getText().toString());
                    break;
            }
        }
    }
}
