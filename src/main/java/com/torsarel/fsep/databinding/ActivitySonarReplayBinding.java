/*
 * Binds the seven required views of the activity_sonar_replay layout to typed final fields.
 * inflate builds the layout and hands its root to bind. bind searches in a fixed order and creates
 * the binding only if every view is present. Otherwise it throws a NullPointerException with the
 * resource name of the first id not found.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;
import com.torsarel.fsep.sonar.SonarScaleBar;

public final class ActivitySonarReplayBinding implements ViewBinding {
  /**
   * Layout root, returned by getRoot; bind casts its argument to RelativeLayout to set it.
   */
  @NonNull
  private final RelativeLayout rootView;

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
  public final RecyclerView rvPings;

  @NonNull
  public final SonarScaleBar sonarScaleBar;

  /**
   * Only bind calls this, after checking each view for null.
   */
  private ActivitySonarReplayBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView replayDate, @NonNull TextView replayDepth,
      @NonNull TextView replayFileName, @NonNull TextView replayLocation,
      @NonNull ImageView replayNotes, @NonNull RecyclerView rvPings,
      @NonNull SonarScaleBar sonarScaleBar) {
    this.rootView = rootView;
    this.replayDate = replayDate;
    this.replayDepth = replayDepth;
    this.replayFileName = replayFileName;
    this.replayLocation = replayLocation;
    this.replayNotes = replayNotes;
    this.rvPings = rvPings;
    this.sonarScaleBar = sonarScaleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySonarReplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySonarReplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the inflater returns the layout root rather than parent.
    // Attaching happens below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sonar_replay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySonarReplayBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: if replay_date through replay_notes are found but rvPings is missing, the block
    // exits holding R.id.rvPings, and sonar_scale_bar is never searched.
    missingId: {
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

      id = R.id.rvPings;
      RecyclerView rvPings = ViewBindings.findChildViewById(rootView, id);
      if (rvPings == null) {
        break missingId;
      }

      id = R.id.sonar_scale_bar;
      SonarScaleBar sonarScaleBar = ViewBindings.findChildViewById(rootView, id);
      if (sonarScaleBar == null) {
        break missingId;
      }

      // Every lookup succeeded; a root of any class other than RelativeLayout fails this cast.
      return new ActivitySonarReplayBinding((RelativeLayout) rootView, replayDate, replayDepth,
          replayFileName, replayLocation, replayNotes, rvPings, sonarScaleBar);
    }
    // Maps the int id to its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
