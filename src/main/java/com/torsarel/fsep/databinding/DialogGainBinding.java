/*
 * Binds the dialog_gain layout, whose root must be a LinearLayout, to a typed reference to its
 * single NumberPicker, GainValue. inflate creates the tree and forwards the root to bind, which
 * either returns a complete binding or throws a NullPointerException naming the missing id.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class DialogGainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker GainValue;

  private DialogGainBinding(@NonNull LinearLayout rootView, @NonNull NumberPicker GainValue) {
    this.rootView = rootView;
    this.GainValue = GainValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the layout root, not parent, comes back for bind. A null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_gain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With only one lookup, any failure here reports GainValue as the missing id.
      id = R.id.GainValue;
      NumberPicker GainValue = ViewBindings.findChildViewById(rootView, id);
      if (GainValue == null) {
        break missingId;
      }

      return new DialogGainBinding((LinearLayout) rootView, GainValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
