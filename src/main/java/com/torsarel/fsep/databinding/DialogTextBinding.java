/*
 * Binds the dialog_text layout to its one EditText, editTextBox, under a LinearLayout root.
 * inflate creates the view tree and hands the root to bind. bind either finds the edit text and
 * returns the binding or throws naming the missing id.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class DialogTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextBox;

  private DialogTextBinding(@NonNull LinearLayout rootView, @NonNull EditText editTextBox) {
    this.rootView = rootView;
    this.editTextBox = editTextBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the layout root; addView below attaches it when
    // requested, and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The resource id is edit_text_box while the field is editTextBox; any failure reports that
      // single id.
      id = R.id.edit_text_box;
      EditText editTextBox = ViewBindings.findChildViewById(rootView, id);
      if (editTextBox == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout.
      return new DialogTextBinding((LinearLayout) rootView, editTextBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
