/*
 * Holds typed references to the views of the replay mapping screen, whose root is a
 * RelativeLayout. The inflate overloads inflate the layout and hand its root to bind. bind finds
 * eight views by id, one after another, and passes them to the private constructor only if all are
 * present. The first absent view stops the search and turns into a NullPointerException naming its
 * resource.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;
import com.mapbox.mapboxsdk.maps.MapView;

/**
 * @noinspection ALL
 */
public final class ActivityMappingReplayBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view object that was passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomBarContainer;

  /**
   * Bound from R.id.delete_mode_button, and replayDate, replayFileName and replayNotes below
   * likewise come from snake_case ids.
   */
  @NonNull
  public final ImageView deleteModeButton;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView replayDate;

  @NonNull
  public final TextView replayFileName;

  @NonNull
  public final ImageView replayNotes;

  private ActivityMappingReplayBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomBarContainer, @NonNull ImageView deleteModeButton,
      @NonNull TextView infoLabel, @NonNull MapView mapView, @NonNull ProgressBar progressBar,
      @NonNull TextView replayDate, @NonNull TextView replayFileName,
      @NonNull ImageView replayNotes) {
    this.rootView = rootView;
    this.bottomBarContainer = bottomBarContainer;
    this.deleteModeButton = deleteModeButton;
    this.infoLabel = infoLabel;
    this.mapView = mapView;
    this.progressBar = progressBar;
    this.replayDate = replayDate;
    this.replayFileName = replayFileName;
    this.replayNotes = replayNotes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMappingReplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes from the XML have no parent type to be
    // applied against and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMappingReplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the new view itself; the parent, if given,
    // only shapes its layout parameters.
    View root = inflater.inflate(R.layout.activity_mapping_replay, parent, false);
    // Requires a non-null parent when true, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast in the return throws ClassCastException unless rootView is a RelativeLayout. A view
   * whose own id matches is not found, since only its children and their descendants are searched.
   */
  @NonNull
  public static ActivityMappingReplayBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // This order decides which id is reported when several views are missing: only the first in
      // this sequence is named.
      id = R.id.bottomBarContainer;
      LinearLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.delete_mode_button;
      ImageView deleteModeButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteModeButton == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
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

      id = R.id.replay_date;
      TextView replayDate = ViewBindings.findChildViewById(rootView, id);
      if (replayDate == null) {
        break missingId;
      }

      id = R.id.replay_file_name;
      TextView replayFileName = ViewBindings.findChildViewById(rootView, id);
      if (replayFileName == null) {
        break missingId;
      }

      id = R.id.replay_notes;
      ImageView replayNotes = ViewBindings.findChildViewById(rootView, id);
      if (replayNotes == null) {
        break missingId;
      }

      // Runs only after all eight lookups have returned a view.
      return new ActivityMappingReplayBinding((RelativeLayout) rootView, bottomBarContainer,
          deleteModeButton, infoLabel, mapView, progressBar, replayDate, replayFileName,
          replayNotes);
    }
    // Example message: "Missing required view with ID: com.torsarel.fsep:id/replay_notes".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
