/*
 * Holds typed references to the six views of the recycleritem_session layout: an icon, a menu
 * button and date, note, size and title labels, under a LinearLayout root. inflate creates the
 * item's tree and passes the root to bind. bind resolves each child by id in field order and
 * returns the binding only when all six exist. Otherwise it throws a NullPointerException naming
 * the first missing one.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class RecycleritemSessionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtNote;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtTitle;

  private RecycleritemSessionBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull ImageView menuButton, @NonNull TextView txtDate, @NonNull TextView txtNote,
      @NonNull TextView txtSize, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.menuButton = menuButton;
    this.txtDate = txtDate;
    this.txtNote = txtNote;
    this.txtSize = txtSize;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleritemSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleritemSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the item root rather than parent; it is attached
    // afterwards only when requested.
    View root = inflater.inflate(R.layout.recycleritem_session, parent, false);
    // With attachToParent true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleritemSessionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ids imgIcon, menuButton, txtSize and txtTitle have the same names as in the video list
      // item binding, so they are the same R.id constants. Each binding searches only its own
      // root, so the two item layouts do not clash.
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      // txtDate and txtNote are checked between the menu button and size lookups. For example, a
      // missing txtNote is reported before any missing txtSize or txtTitle.
      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtNote;
      TextView txtNote = ViewBindings.findChildViewById(rootView, id);
      if (txtNote == null) {
        break missingId;
      }

      id = R.id.txtSize;
      TextView txtSize = ViewBindings.findChildViewById(rootView, id);
      if (txtSize == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a LinearLayout.
      return new RecycleritemSessionBinding((LinearLayout) rootView, imgIcon, menuButton, txtDate,
          txtNote, txtSize, txtTitle);
    }
    // id here is the id of the lookup that failed, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
