/*
 * Lets the user adjust sensitivity with a seek bar while the host activity previews each value.
 * display records the starting sensitivity and requires the activity to implement
 * SensitivityDialogListener. onCreateDialog positions the bar and label at that value, then
 * reports every later bar change to the listener with close set to false. OK reports the bar's
 * final value with close set to true. Cancel reports the original value with close set to true, so
 * the host can undo any preview.
 */
package com.torsarel.fsep.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torsarel.fsep.R;

import java.util.Locale;

public class SensitivityDialog extends DialogFragment implements DialogInterface.OnClickListener
{
    private SeekBar sensitivityBar;
    private TextView sensitivityTxt;
    private SensitivityDialogListener mListener;
    /**
     * The value at opening, kept so Cancel can restore it after any previews.
     */
    private int mOriginalSensitivity;

    public interface SensitivityDialogListener
    {
        void onSensitivityDialogPositiveClick(DialogFragment dialog, int newSensitivity, boolean close);
    }

    public static SensitivityDialog display(FragmentActivity a, String tag, int currentSensitivity)
    {
        SensitivityDialog dialog = new SensitivityDialog();
        dialog.mOriginalSensitivity = currentSensitivity;
        // Not cancelable, so back or outside taps cannot close it with a preview still applied.
        // The host always hears the final value through one of the two buttons.
        dialog.setCancelable(false);

        // Use the host activity as the SensitivityDialogListener so we can send events to it
        try
        {
            dialog.mListener = (SensitivityDialogListener) a;
        }
        catch(ClassCastException e)
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(a.toString() + " must implement SensitivityDialogListener");
        }

        dialog.show(a.getSupportFragmentManager(), tag);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sensitivity,null);

        builder.setTitle("Sensitivity").setView(inflatedView).setPositiveButton(android.R.string.ok,this).setNegativeButton(android.R.string.cancel,this);

        sensitivityBar = inflatedView.findViewById(R.id.sensitivity_bar);
        sensitivityTxt = inflatedView.findViewById(R.id.sensitivity_value);

        // Set before the change listener is attached below, so placing the bar at the starting
        // value sends no preview.
        sensitivityBar.setProgress(mOriginalSensitivity);
        sensitivityTxt.setText(String.format(Locale.getDefault(), " %d ", sensitivityBar.getProgress()));

        sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser is not checked, so any progress change sends a preview, and close=false
                // tells the host the dialog is still open. For example, opening at 40 and dragging
                // to 55 sends values up to 55, each with false.
                mListener.onSensitivityDialogPositiveClick(SensitivityDialog.this, sensitivityBar.getProgress(), false);
                sensitivityTxt.setText(String.format(Locale.getDefault(), " %d ", sensitivityBar.getProgress()));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        return builder.create();

    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i)
    {
        switch(i)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // Sends the bar's position at the moment OK is pressed, with close=true marking it
                // as the final value.
                mListener.onSensitivityDialogPositiveClick(this, sensitivityBar.getProgress(), true);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // Reverts by sending the value captured in display, for example 40 after previews
                // reached 55, so the host drops the preview.
                mListener.onSensitivityDialogPositiveClick(this, mOriginalSensitivity, true);
                getDialog().cancel();
                break;
        }
    }
}
