/*
 * Prompts for the text of a map pin note and reports the user's choice to a listener supplied by
 * the caller. display stores the title, the optional preset text, the listener and whether to
 * offer Delete, then shows the dialog. onCreateDialog builds Save and Cancel buttons, and adds
 * Delete only when asked. onClick maps the pressed button to a PinNotesDialogButtonType and passes
 * it on with the current text. The dialog itself saves nothing, so saving or removing the note is
 * left to the listener.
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

public class PinNoteDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    public enum PinNotesDialogButtonType {
        CANCEL,
        DELETE,
        SAVE,
    }

    public interface PinNotesDialogListener {
        void onOptionClicked(final PinNotesDialogButtonType buttonType, @Nullable String pinNoteText, boolean newNote);
    }

    private PinNotesDialogListener listener;
    public static final String TAG = "create_pin_notes_dialog";
    private EditText textBox;
    private String title;
    private String presetText;
    private boolean toDisplayDelete;

    public static PinNoteDialog display(FragmentActivity activity, PinNotesDialogListener listener, String title, String presetText, boolean toDisplayDelete) {
        PinNoteDialog dialog = new PinNoteDialog();
        dialog.listener = listener;
        dialog.title = title;
        dialog.presetText = presetText;
        dialog.toDisplayDelete = toDisplayDelete;

        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.dialog_text,null);

        builder.setTitle(title)
                .setView(inflatedView)
                .setPositiveButton(R.string.button_save,this)
                .setNegativeButton(android.R.string.cancel,this);
        // Delete is offered only when toDisplayDelete is true, which is why onClick reports
        // newNote as its negation: a dialog without Delete is treated as editing a new note.
        if (toDisplayDelete) {
            builder.setNeutralButton(R.string.button_delete, this);
        }

        textBox = inflatedView.findViewById(R.id.edit_text_box);
        // With null preset text, the box is left as the layout defines it.
        if (presetText != null) {
            textBox.setText(presetText);
        }

        return builder.create();
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i)
    {
        // The text is read once before the switch, so every button, Cancel included, passes the
        // text as it stands.
        String input = this.textBox.getText().toString();
        switch(i)
        {
            case DialogInterface.BUTTON_POSITIVE:
                listener.onOptionClicked(PinNotesDialogButtonType.SAVE, input, !toDisplayDelete);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                listener.onOptionClicked(PinNotesDialogButtonType.CANCEL, input, !toDisplayDelete);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                listener.onOptionClicked(PinNotesDialogButtonType.DELETE, input, !toDisplayDelete);
                break;
        }
    }
}
