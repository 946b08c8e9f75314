/*
 * Binds the pin-note marker layout for the map. It inflates the layout or accepts an existing
 * root, finds the single notes text view by id, and wraps the root and that view together. Both
 * inflate overloads delegate to bind, which throws when the view is missing.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class ViewMapPinNoteMarkerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mapMarkerNotes;

  private ViewMapPinNoteMarkerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mapMarkerNotes) {
    this.rootView = rootView;
    this.mapMarkerNotes = mapMarkerNotes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapPinNoteMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMapPinNoteMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and the view is attached by hand afterward.
    // That step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_map_pin_note_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapPinNoteMarkerBinding bind(@NonNull View rootView) {
    // Breaks out of the labeled block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.map_marker_notes;
      TextView mapMarkerNotes = ViewBindings.findChildViewById(rootView, id);
      if (mapMarkerNotes == null) {
        break missingId;
      }

      return new ViewMapPinNoteMarkerBinding((FrameLayout) rootView, mapMarkerNotes);
    }
    // The numeric id is turned into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
