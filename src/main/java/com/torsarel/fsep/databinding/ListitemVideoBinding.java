/*
 * Holds typed references to the four views of the listitem_video layout: an icon, a menu button
 * and title and size labels, under a LinearLayout root. inflate creates one item's view tree and
 * passes the root to bind. bind resolves every child by id and builds the binding, or throws a
 * NullPointerException naming the first missing id.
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

public final class ListitemVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  /**
   * Declared as ImageView, so the view with the menuButton id must be an ImageView or a subclass
   * of it.
   */
  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtTitle;

  private ListitemVideoBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull ImageView menuButton, @NonNull TextView txtSize, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.menuButton = menuButton;
    this.txtSize = txtSize;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns this item's own root instead of parent. The parent still
    // lets the inflater build layout parameters for that root when it is non-null.
    View root = inflater.inflate(R.layout.listitem_video, parent, false);
    // Adds the view only on request; with attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order icon, menu button, size, title, and the first miss stops the
      // rest. For example, a layout without txtSize reports txtSize even if txtTitle is also gone.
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

      // The cast assumes the root passed to bind is a LinearLayout.
      return new ListitemVideoBinding((LinearLayout) rootView, imgIcon, menuButton, txtSize,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
