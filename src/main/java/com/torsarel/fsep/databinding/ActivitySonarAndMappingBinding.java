/*
 * Binds the views of the activity_sonar_and_mapping layout to typed final fields so callers avoid
 * repeated id lookups. Both inflate methods build the layout and pass its root to bind. bind looks
 * up each required view under that root and calls the private constructor only when all ten are
 * found. If any view is absent, binding stops with a NullPointerException naming that id, so a
 * layout that drops a view fails here rather than at first use.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;
import com.torsarel.fsep.sonar.SonarScaleBar;
import com.mapbox.mapboxsdk.maps.MapView;

public final class ActivitySonarAndMappingBinding implements ViewBinding {
  /**
   * Top view of the layout, exposed only through getRoot; bind fills it by casting the root it
   * receives to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView mapPin;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewPings;

  @NonNull
  public final TextView replayDate;

  @NonNull
  public final TextView replayDepth;

  @NonNull
  public final TextView replayFileName;

  @NonNull
  public final TextView replayLocation;

  @NonNull
  public final ImageView replayNotes;

  @NonNull
  public final SonarScaleBar sonarScaleBar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivitySonarAndMappingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView mapPin,
      @NonNull MapView mapView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewPings, @NonNull TextView replayDate,
      @NonNull TextView replayDepth, @NonNull TextView replayFileName,
      @NonNull TextView replayLocation, @NonNull ImageView replayNotes,
      @NonNull SonarScaleBar sonarScaleBar) {
    this.rootView = rootView;
    this.mapPin = mapPin;
    this.mapView = mapView;
    this.progressBar = progressBar;
    this.recyclerViewPings = recyclerViewPings;
    this.replayDate = replayDate;
    this.replayDepth = replayDepth;
    this.replayFileName = replayFileName;
    this.replayLocation = replayLocation;
    this.replayNotes = replayNotes;
    this.sonarScaleBar = sonarScaleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySonarAndMappingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySonarAndMappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root, which bind
    // needs, rather than parent; parent still lets it build layout params.
    View root = inflater.inflate(R.layout.activity_sonar_and_mapping, parent, false);
    // Attaching is done by hand here, so parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySonarAndMappingBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: if mapPin and mapView are found but progress_bar is not, the block exits with id
    // equal to R.id.progress_bar, and the views after it are never searched.
    missingId: {
      id = R.id.mapPin;
      ImageView mapPin = ViewBindings.findChildViewById(rootView, id);
      if (mapPin == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewPings;
      RecyclerView recyclerViewPings = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPings == null) {
        break missingId;
      }

      id = R.id.replay_date;
      TextView replayDate = ViewBindings.findChildViewById(rootView, id);
      if (replayDate == null) {
        break missingId;
      }

      id = R.id.replay_depth;
      TextView replayDepth = ViewBindings.findChildViewById(rootView, id);
      if (replayDepth == null) {
        break missingId;
      }

      id = R.id.replay_file_name;
      TextView replayFileName = ViewBindings.findChildViewById(rootView, id);
      if (replayFileName == null) {
        break missingId;
      }

      id = R.id.replay_location;
      TextView replayLocation = ViewBindings.findChildViewById(rootView, id);
      if (replayLocation == null) {
        break missingId;
      }

      id = R.id.replay_notes;
      ImageView replayNotes = ViewBindings.findChildViewById(rootView, id);
      if (replayNotes == null) {
        break missingId;
      }

      id = R.id.sonar_scale_bar;
      SonarScaleBar sonarScaleBar = ViewBindings.findChildViewById(rootView, id);
      if (sonarScaleBar == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; a root that is not a RelativeLayout fails
      // this cast with ClassCastException.
      return new ActivitySonarAndMappingBinding((RelativeLayout) rootView, mapPin, mapView,
          progressBar, recyclerViewPings, replayDate, replayDepth, replayFileName, replayLocation,
          replayNotes, sonarScaleBar);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
