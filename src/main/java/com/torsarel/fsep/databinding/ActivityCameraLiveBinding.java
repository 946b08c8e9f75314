/*
 * Holds typed references to the views of the live camera layout, including custom view types from
 * this app and a view class from a media player SDK. Both inflate overloads inflate
 * activity_camera_live and pass the root to bind. bind finds each required child by id and builds
 * the binding only when all nine exist; otherwise it throws with the resource name of the first id
 * it could not find. getRoot returns the RelativeLayout root.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;
import com.torsarel.fsep.video.VideoTriStateButton;
import com.torsarel.fsep.views.RssiView;

import veg.mediaplayer.sdk.MediaPlayer;

public final class ActivityCameraLiveBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bar;

  @NonNull
  public final MediaPlayer livePlayerView;

  @NonNull
  public final VideoTriStateButton playbackButton;

  @NonNull
  public final VideoTriStateButton recordButton;

  @NonNull
  public final RssiView rssiIcon;

  @NonNull
  public final Button settings;

  @NonNull
  public final Button startMappingButton;

  @NonNull
  public final Button startSonarButton;

  @NonNull
  public final ProgressBar videoLoading;

  private ActivityCameraLiveBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bar,
      @NonNull MediaPlayer livePlayerView, @NonNull VideoTriStateButton playbackButton,
      @NonNull VideoTriStateButton recordButton, @NonNull RssiView rssiIcon,
      @NonNull Button settings, @NonNull Button startMappingButton,
      @NonNull Button startSonarButton, @NonNull ProgressBar videoLoading) {
    this.rootView = rootView;
    this.bar = bar;
    this.livePlayerView = livePlayerView;
    this.playbackButton = playbackButton;
    this.recordButton = recordButton;
    this.rssiIcon = rssiIcon;
    this.settings = settings;
    this.startMappingButton = startMappingButton;
    this.startSonarButton = startSonarButton;
    this.videoLoading = videoLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; the root is added by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_camera_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraLiveBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported.
    int id;
    // Each failed lookup breaks out of this block with id still set to the view that was missing.
    // Only the first missing view is reported, because the checks stop there.
    missingId: {
      id = R.id.bar;
      LinearLayout bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.livePlayerView;
      // findChildViewById only returns View subtypes, so this player class is found in the tree
      // like any other widget.
      MediaPlayer livePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (livePlayerView == null) {
        break missingId;
      }

      id = R.id.playbackButton;
      VideoTriStateButton playbackButton = ViewBindings.findChildViewById(rootView, id);
      if (playbackButton == null) {
        break missingId;
      }

      id = R.id.recordButton;
      VideoTriStateButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.rssiIcon;
      RssiView rssiIcon = ViewBindings.findChildViewById(rootView, id);
      if (rssiIcon == null) {
        break missingId;
      }

      id = R.id.settings;
      Button settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.startMappingButton;
      Button startMappingButton = ViewBindings.findChildViewById(rootView, id);
      if (startMappingButton == null) {
        break missingId;
      }

      id = R.id.startSonarButton;
      Button startSonarButton = ViewBindings.findChildViewById(rootView, id);
      if (startSonarButton == null) {
        break missingId;
      }

      // The layout id uses an underscore; the lookup must use R.id.video_loading or it fails at
      // this point.
      id = R.id.video_loading;
      ProgressBar videoLoading = ViewBindings.findChildViewById(rootView, id);
      if (videoLoading == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new ActivityCameraLiveBinding((RelativeLayout) rootView, bar, livePlayerView,
          playbackButton, recordButton, rssiIcon, settings, startMappingButton, startSonarButton,
          videoLoading);
    }
    // getResourceName gives the full package:type/name form, so a missing player view is reported
    // with a name ending in id/livePlayerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
