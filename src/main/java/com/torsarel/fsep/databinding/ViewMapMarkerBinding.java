/*
 * Binds the map marker layout. It either inflates the layout or takes a root that is already
 * inflated, looks up the layout's two text views by id, and returns an object that holds the root
 * and both views. Both inflate overloads end in bind, so a missing view fails the same way
 * whichever entry point is used.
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

public final class ViewMapMarkerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mapMarkerDepth;

  @NonNull
  public final TextView mapMarkerLocation;

  private ViewMapMarkerBinding(@NonNull FrameLayout rootView, @NonNull TextView mapMarkerDepth,
      @NonNull TextView mapMarkerLocation) {
    this.rootView = rootView;
    this.mapMarkerDepth = mapMarkerDepth;
    this.mapMarkerLocation = mapMarkerLocation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMapMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params, and the view is attached by hand
    // below. This means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_map_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapMarkerBinding bind(@NonNull View rootView) {
    // Breaks out of the labeled block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.map_marker_depth;
      TextView mapMarkerDepth = ViewBindings.findChildViewById(rootView, id);
      if (mapMarkerDepth == null) {
        break missingId;
      }

      id = R.id.map_marker_location;
      TextView mapMarkerLocation = ViewBindings.findChildViewById(rootView, id);
      if (mapMarkerLocation == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout whose root is some other view type fails here
      // with ClassCastException.
      return new ViewMapMarkerBinding((FrameLayout) rootView, mapMarkerDepth, mapMarkerLocation);
    }
    // If only the location view is absent, id still holds that view's id at the break, so the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
