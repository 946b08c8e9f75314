/*
 * Holds typed references to the views of the main screen layout, built either by inflating it or
 * by binding a root that is already inflated. The inflate overloads inflate activity_main and hand
 * the root to bind. bind looks up each required child by id and returns a binding only if all nine
 * are found; otherwise it throws with the resource name of the first id it could not find. getRoot
 * returns the RelativeLayout root that the activity would pass to setContentView.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton showOnlineHelp;

  @NonNull
  public final Button splitSonarCameraButton;

  @NonNull
  public final Button startCameraButton;

  @NonNull
  public final Button startHistoryButton;

  @NonNull
  public final Button startMappingButton;

  @NonNull
  public final ImageButton startSettingsButton;

  @NonNull
  public final Button startSonarButton;

  @NonNull
  public final TextView txtSessionName;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
      @NonNull ImageButton showOnlineHelp, @NonNull Button splitSonarCameraButton,
      @NonNull Button startCameraButton, @NonNull Button startHistoryButton,
      @NonNull Button startMappingButton, @NonNull ImageButton startSettingsButton,
      @NonNull Button startSonarButton, @NonNull TextView txtSessionName) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.showOnlineHelp = showOnlineHelp;
    this.splitSonarCameraButton = splitSonarCameraButton;
    this.startCameraButton = startCameraButton;
    this.startHistoryButton = startHistoryButton;
    this.startMappingButton = startMappingButton;
    this.startSettingsButton = startSettingsButton;
    this.startSonarButton = startSonarButton;
    this.txtSessionName = txtSessionName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's XML layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; the root is added by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported.
    int id;
    // A failed lookup breaks out of this block with id holding that view's resource id. The checks
    // run in field order, so if showOnlineHelp and txtSessionName are both absent, the exception
    // names showOnlineHelp.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.showOnlineHelp;
      ImageButton showOnlineHelp = ViewBindings.findChildViewById(rootView, id);
      if (showOnlineHelp == null) {
        break missingId;
      }

      id = R.id.splitSonarCameraButton;
      Button splitSonarCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (splitSonarCameraButton == null) {
        break missingId;
      }

      id = R.id.startCameraButton;
      Button startCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (startCameraButton == null) {
        break missingId;
      }

      id = R.id.startHistoryButton;
      Button startHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (startHistoryButton == null) {
        break missingId;
      }

      id = R.id.startMappingButton;
      Button startMappingButton = ViewBindings.findChildViewById(rootView, id);
      if (startMappingButton == null) {
        break missingId;
      }

      id = R.id.startSettingsButton;
      // Image buttons and plain Buttons are distinct types here; a layout that changes one kind
      // into the other makes the typed lookup fail with ClassCastException rather than a
      // missing-view error.
      ImageButton startSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (startSettingsButton == null) {
        break missingId;
      }

      id = R.id.startSonarButton;
      Button startSonarButton = ViewBindings.findChildViewById(rootView, id);
      if (startSonarButton == null) {
        break missingId;
      }

      id = R.id.txtSessionName;
      TextView txtSessionName = ViewBindings.findChildViewById(rootView, id);
      if (txtSessionName == null) {
        break missingId;
      }

      // Reached only when all nine lookups found their views.
      return new ActivityMainBinding((RelativeLayout) rootView, imageView, showOnlineHelp,
          splitSonarCameraButton, startCameraButton, startHistoryButton, startMappingButton,
          startSettingsButton, startSonarButton, txtSessionName);
    }
    // getResourceName gives the full package:type/name form, so a missing session label is
    // reported with a name ending in id/txtSessionName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
