/*
 * Binds the recycleritem_ping layout to two ImageViews, depthImageView and pingImageView, under a
 * RelativeLayout root. inflate builds the tree and hands the root to bind. bind finds both images
 * by id and returns the binding, or throws a NullPointerException naming the image it could not
 * find.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class RecycleritemPingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView depthImageView;

  @NonNull
  public final ImageView pingImageView;

  private RecycleritemPingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView depthImageView, @NonNull ImageView pingImageView) {
    this.rootView = rootView;
    this.depthImageView = depthImageView;
    this.pingImageView = pingImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecycleritemPingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecycleritemPingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so bind receives the layout root; adding it to parent happens below
    // only on request.
    View root = inflater.inflate(R.layout.recycleritem_ping, parent, false);
    // A true attachToParent with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecycleritemPingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The depth image is looked up first, so if both are missing the message names
      // depth_image_view.
      id = R.id.depth_image_view;
      ImageView depthImageView = ViewBindings.findChildViewById(rootView, id);
      if (depthImageView == null) {
        break missingId;
      }

      id = R.id.ping_image_view;
      ImageView pingImageView = ViewBindings.findChildViewById(rootView, id);
      if (pingImageView == null) {
        break missingId;
      }

      // Both lookups succeeded at this point; the cast throws ClassCastException when the root is
      // not a RelativeLayout.
      return new RecycleritemPingBinding((RelativeLayout) rootView, depthImageView, pingImageView);
    }
    // After a break, id holds the id of the image that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
