/*
 * Holds typed references to the views of the activity_video_replay layout. inflate builds the view
 * tree from that layout and passes its root to bind. bind looks up eight required children by id
 * and hands them, with the root, to the private constructor. A caller can either inflate through
 * this class or bind a tree that already exists. Either way every public field is non-null
 * afterwards, because bind throws instead of returning a partial binding, and the root must be a
 * RelativeLayout because bind casts it.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

import veg.mediaplayer.sdk.MediaPlayer;

public final class ActivityVideoReplayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutPanelPlayerControlSeekbar;

  /**
   * Player view from the veg.mediaplayer.sdk library. bind finds it by the same id lookup as the
   * ordinary widgets, so the layout must contain a view with the playerView id of this type.
   */
  @NonNull
  public final MediaPlayer playerView;

  @NonNull
  public final FrameLayout playerViewLayout;

  @NonNull
  public final ImageButton replayPlayPauseButton;

  @NonNull
  public final SeekBar seekPanelPlayerControlSeekbar;

  @NonNull
  public final TextView textPanelPlayerControlDuration;

  @NonNull
  public final TextView textPanelPlayerControlPosition;

  @NonNull
  public final ProgressBar videoReplayLoading;

  private ActivityVideoReplayBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutPanelPlayerControlSeekbar, @NonNull MediaPlayer playerView,
      @NonNull FrameLayout playerViewLayout, @NonNull ImageButton replayPlayPauseButton,
      @NonNull SeekBar seekPanelPlayerControlSeekbar,
      @NonNull TextView textPanelPlayerControlDuration,
      @NonNull TextView textPanelPlayerControlPosition, @NonNull ProgressBar videoReplayLoading) {
    this.rootView = rootView;
    this.layoutPanelPlayerControlSeekbar = layoutPanelPlayerControlSeekbar;
    this.playerView = playerView;
    this.playerViewLayout = playerViewLayout;
    this.replayPlayPauseButton = replayPlayPauseButton;
    this.seekPanelPlayerControlSeekbar = seekPanelPlayerControlSeekbar;
    this.textPanelPlayerControlDuration = textPanelPlayerControlDuration;
    this.textPanelPlayerControlPosition = textPanelPlayerControlPosition;
    this.videoReplayLoading = videoReplayLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoReplayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters for the root,
    // and the returned view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoReplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attachToParent is true, so this call returns the
    // layout's own root rather than parent. That root is what bind needs, and it is added to
    // parent by hand below.
    View root = inflater.inflate(R.layout.activity_video_replay, parent, false);
    // If attachToParent is true and parent is null, this throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoReplayBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the id of
    // the lookup that failed.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first missing view. For example, if
      // playerView is absent, the first check passes, id becomes R.id.playerView and the block is
      // left. The exception then names playerView even if later views are missing too.
      id = R.id.layoutPanelPlayerControlSeekbar;
      RelativeLayout layoutPanelPlayerControlSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutPanelPlayerControlSeekbar == null) {
        break missingId;
      }

      id = R.id.playerView;
      MediaPlayer playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.playerViewLayout;
      FrameLayout playerViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerViewLayout == null) {
        break missingId;
      }

      id = R.id.replayPlayPauseButton;
      ImageButton replayPlayPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (replayPlayPauseButton == null) {
        break missingId;
      }

      id = R.id.seekPanelPlayerControlSeekbar;
      SeekBar seekPanelPlayerControlSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekPanelPlayerControlSeekbar == null) {
        break missingId;
      }

      id = R.id.textPanelPlayerControlDuration;
      TextView textPanelPlayerControlDuration = ViewBindings.findChildViewById(rootView, id);
      if (textPanelPlayerControlDuration == null) {
        break missingId;
      }

      id = R.id.textPanelPlayerControlPosition;
      TextView textPanelPlayerControlPosition = ViewBindings.findChildViewById(rootView, id);
      if (textPanelPlayerControlPosition == null) {
        break missingId;
      }

      // This resource id uses underscores while the field uses camel case; the other seven ids
      // here match their field names exactly.
      id = R.id.video_replay_loading;
      ProgressBar videoReplayLoading = ViewBindings.findChildViewById(rootView, id);
      if (videoReplayLoading == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast throws ClassCastException if the
      // view passed in is not a RelativeLayout.
      return new ActivityVideoReplayBinding((RelativeLayout) rootView,
          layoutPanelPlayerControlSeekbar, playerView, playerViewLayout, replayPlayPauseButton,
          seekPanelPlayerControlSeekbar, textPanelPlayerControlDuration,
          textPanelPlayerControlPosition, videoReplayLoading);
    }
    // getResourceName turns the failing integer id back into its resource name, so the message
    // shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
