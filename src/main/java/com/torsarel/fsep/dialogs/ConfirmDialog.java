/*
 * Shows a two-button confirmation built from values set before it is shown, and reports the button
 * pressed back to the hosting activity. display creates the fragment, stores the message and id in
 * its fields and shows it under the tag. onCreateDialog then uses that tag as the title, and
 * onClick turns the button into a boolean for the listener.
 */
package com.torsarel.fsep.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks the user to confirm an action. The answer goes to the activity that displayed it, which
 * must implement ConfirmDialogListener, with the id given at display; the tag tells the listener
 * which action was asked about.
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    /**
     * Set only by display, before show, and read when the dialog is built.
     */
    private String mMessage;
    private int mId;

    public interface ConfirmDialogListener
    {
        /**
         * @param dialog the dialog, whose tag names the action
         * @param id the id passed to display
         * @param result true when the user confirmed
         */
        void onConfirmDialogClick(DialogFragment dialog, int id, Boolean result);
    }

    public static ConfirmDialog display(FragmentActivity a, String tag, String message, int id)
    {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.mMessage = message;
        dialog.mId = id;
        dialog.show(a.getSupportFragmentManager(), tag);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The tag given to display is both the fragment manager's tag and the visible title.
        builder.setTitle(getTag())
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok,this)
                .setNegativeButton(android.R.string.cancel,this);

        return builder.create();
    }

    /**
     * Both buttons route here: BUTTON_POSITIVE gives true and the negative button gives false,
     * always with the stored id.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        ((ConfirmDialogListener) getActivity()).onConfirmDialogClick(this, mId, i == DialogInterface.BUTTON_POSITIVE);
    }
}
