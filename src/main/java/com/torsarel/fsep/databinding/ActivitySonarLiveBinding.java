/*
 * Binds the views of the activity_sonar_live layout to typed final fields. inflate builds the
 * layout and passes its root to bind. bind searches for eight required views in a fixed order and
 * constructs the binding only when every one is found. The first missing id ends binding with a
 * NullPointerException that names it.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;
import com.torsarel.fsep.sonar.sonar_live.PingCanvasView;
import com.torsarel.fsep.sonar.sonar_live.SonarCanvasView;
import com.torsarel.fsep.views.RssiView;

public final class ActivitySonarLiveBinding implements ViewBinding {
  /**
   * Root of the inflated layout; getRoot returns it, and bind fills it by casting its argument to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout SonarSidebar;

  @NonNull
  public final Button camera;

  @NonNull
  public final PingCanvasView currentPing;

  @NonNull
  public final Button mapping;

  @NonNull
  public final SonarCanvasView pingHistory;

  @NonNull
  public final ImageView pingIcon;

  @NonNull
  public final RssiView rssiIcon;

  @NonNull
  public final Button settings;

  /**
   * Private; bind is the only caller and passes views it has already checked for null.
   */
  private ActivitySonarLiveBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout SonarSidebar, @NonNull Button camera,
      @NonNull PingCanvasView currentPing, @NonNull Button mapping,
      @NonNull SonarCanvasView pingHistory, @NonNull ImageView pingIcon,
      @NonNull RssiView rssiIcon, @NonNull Button settings) {
    this.rootView = rootView;
    this.SonarSidebar = SonarSidebar;
    this.camera = camera;
    this.currentPing = currentPing;
    this.mapping = mapping;
    this.pingHistory = pingHistory;
    this.pingIcon = pingIcon;
    this.rssiIcon = rssiIcon;
    this.settings = settings;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySonarLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySonarLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root instead of parent. When
    // attachToParent is true, parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_sonar_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySonarLiveBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: with SonarSidebar, camera and current_ping present but mapping absent, the block
    // exits with id equal to R.id.mapping, and ping_history and the rest are not looked up.
    missingId: {
      id = R.id.SonarSidebar;
      LinearLayout SonarSidebar = ViewBindings.findChildViewById(rootView, id);
      if (SonarSidebar == null) {
        break missingId;
      }

      id = R.id.camera;
      Button camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.current_ping;
      PingCanvasView currentPing = ViewBindings.findChildViewById(rootView, id);
      if (currentPing == null) {
        break missingId;
      }

      id = R.id.mapping;
      Button mapping = ViewBindings.findChildViewById(rootView, id);
      if (mapping == null) {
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

      // All eight lookups succeeded; the root must be a RelativeLayout or this cast throws.
      return new ActivitySonarLiveBinding((RelativeLayout) rootView, SonarSidebar, camera,
          currentPing, mapping, pingHistory, pingIcon, rssiIcon, settings);
    }
    // Converts the numeric id to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
