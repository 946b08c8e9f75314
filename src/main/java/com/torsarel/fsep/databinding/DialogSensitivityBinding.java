/*
 * Binds the dialog_sensitivity layout to a SeekBar and a TextView under a LinearLayout root.
 * inflate produces the tree and passes its root to bind. bind resolves both children by id before
 * building the binding, so a returned binding always has both fields set; otherwise bind throws
 * with the missing id's name.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class DialogSensitivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar sensitivityBar;

  @NonNull
  public final TextView sensitivityValue;

  private DialogSensitivityBinding(@NonNull LinearLayout rootView,
      @NonNull SeekBar sensitivityBar, @NonNull TextView sensitivityValue) {
    this.rootView = rootView;
    this.sensitivityBar = sensitivityBar;
    this.sensitivityValue = sensitivityValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSensitivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSensitivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so that this returns the layout root. It is attached to parent
    // afterwards only when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_sensitivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSensitivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The bar is checked before the text view. If both are absent, the exception names
      // sensitivity_bar, because the second lookup never runs.
      id = R.id.sensitivity_bar;
      SeekBar sensitivityBar = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityBar == null) {
        break missingId;
      }

      id = R.id.sensitivity_value;
      TextView sensitivityValue = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a view that is not a LinearLayout.
      return new DialogSensitivityBinding((LinearLayout) rootView, sensitivityBar, sensitivityValue);
    }
    // id still holds the value from the failed lookup when control arrives here after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
