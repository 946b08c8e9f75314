/*
 * Ties the live sonar and camera screen's views to typed fields: a sidebar, two sonar drawing
 * views, a video player view, status icons, three buttons and a loading bar. Both inflate
 * overloads produce a root and pass it to bind, which searches for ten views in order and stops at
 * the first that is missing. Only bind can call the private constructor, so a returned binding
 * always has every field set and non-null. getRoot returns the same RelativeLayout the views were
 * searched under.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;
import com.torsarel.fsep.sonar.sonar_live.PingCanvasView;
import com.torsarel.fsep.sonar.sonar_live.SonarCanvasView;
import com.torsarel.fsep.views.RssiView;

import veg.mediaplayer.sdk.MediaPlayer;

/**
 * @noinspection ALL
 */
public final class ActivitySonarAndCameraLiveBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout SonarSidebar;

  @NonNull
  public final PingCanvasView currentPing;

  /**
   * findChildViewById only returns View subtypes, so this MediaPlayer is a view placed in the
   * layout.
   */
  @NonNull
  public final MediaPlayer livePlayerView;

  @NonNull
  public final SonarCanvasView pingHistory;

  @NonNull
  public final ImageView pingIcon;

  @NonNull
  public final RssiView rssiIcon;

  @NonNull
  public final Button settings;

  @NonNull
  public final Button startCameraButton;

  @NonNull
  public final Button startMappingButton;

  @NonNull
  public final ProgressBar videoLoading;

  /**
   * Receives the views in the order bind found them, which matches the field order.
   */
  private ActivitySonarAndCameraLiveBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout SonarSidebar, @NonNull PingCanvasView currentPing,
      @NonNull MediaPlayer livePlayerView, @NonNull SonarCanvasView pingHistory,
      @NonNull ImageView pingIcon, @NonNull RssiView rssiIcon, @NonNull Button settings,
      @NonNull Button startCameraButton, @NonNull Button startMappingButton,
      @NonNull ProgressBar videoLoading) {
    this.rootView = rootView;
    this.SonarSidebar = SonarSidebar;
    this.currentPing = currentPing;
    this.livePlayerView = livePlayerView;
    this.pingHistory = pingHistory;
    this.pingIcon = pingIcon;
    this.rssiIcon = rssiIcon;
    this.settings = settings;
    this.startCameraButton = startCameraButton;
    this.startMappingButton = startMappingButton;
    this.videoLoading = videoLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySonarAndCameraLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the XML root's layout_ attributes are not applied to the inflated view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySonarAndCameraLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the parent, when present, only sets the kind of
    // layout parameters the root gets.
    View root = inflater.inflate(R.layout.activity_sonar_and_camera_live, parent, false);
    // A null parent with true here ends in a NullPointerException from addView rather than the
    // missing-view message.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView has to be a RelativeLayout for the cast in the return. Only its descendants are
   * searched, so a root carrying one of these ids would not count as found.
   */
  @NonNull
  public static ActivitySonarAndCameraLiveBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.SonarSidebar;
      LinearLayout SonarSidebar = ViewBindings.findChildViewById(rootView, id);
      if (SonarSidebar == null) {
        break missingId;
      }

      // Several ids use snake_case while their fields do not: current_ping, ping_history and
      // video_loading map to currentPing, pingHistory and videoLoading.
      id = R.id.current_ping;
      PingCanvasView currentPing = ViewBindings.findChildViewById(rootView, id);
      if (currentPing == null) {
        break missingId;
      }

      // Order matters only for reporting: if this and a later view such as settings are both
      // absent, only livePlayerView is named.
      id = R.id.livePlayerView;
      MediaPlayer livePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (livePlayerView == null) {
        break missingId;
      }

      id = R.id.ping_history;
      SonarCanvasView pingHistory = ViewBindings.findChildViewById(rootView, id);
      if (pingHistory == null) {
        break missingId;
      }

      id = R.id.pingIcon;
      ImageView pingIcon = ViewBindings.findChildViewById(rootView, id);
      if (pingIcon == null) {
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

      id = R.id.startCameraButton;
      Button startCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (startCameraButton == null) {
        break missingId;
      }

      id = R.id.startMappingButton;
      Button startMappingButton = ViewBindings.findChildViewById(rootView, id);
      if (startMappingButton == null) {
        break missingId;
      }

      id = R.id.video_loading;
      ProgressBar videoLoading = ViewBindings.findChildViewById(rootView, id);
      if (videoLoading == null) {
        break missingId;
      }

      // Reached only after all ten lookups returned a view.
      return new ActivitySonarAndCameraLiveBinding((RelativeLayout) rootView, SonarSidebar,
          currentPing, livePlayerView, pingHistory, pingIcon, rssiIcon, settings, startCameraButton,
          startMappingButton, videoLoading);
    }
    // Example: a missing loading bar gives "Missing required view with ID:
    // com.torsarel.fsep:id/video_loading".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
