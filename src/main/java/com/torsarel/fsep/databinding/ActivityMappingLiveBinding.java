/*
 * Gives the live mapping screen direct, typed references to its views so callers avoid repeated
 * lookups. Both inflate overloads inflate the layout and pass its root to bind. bind looks up
 * twelve child views by id and either builds an instance or throws on the first one missing. The
 * constructor is private, so bind is the only route to an instance, and every public field is
 * final and non-null once it returns. getRoot returns the LinearLayout those views were found
 * under.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;
import com.torsarel.fsep.views.RssiView;
import com.mapbox.mapboxsdk.maps.MapView;

/**
 * @noinspection ALL
 */
public final class ActivityMappingLiveBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, whose return type is narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView NoGpsWarning;

  @NonNull
  public final TextView buoyDistanceLabel;

  @NonNull
  public final Button camera;

  @NonNull
  public final Button centre;

  /**
   * Looked up by R.id.download_button, so the layout id and this field name differ.
   */
  @NonNull
  public final Button downloadButton;

  @NonNull
  public final Button listButton;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final ImageView pingIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RssiView rssiIcon;

  @NonNull
  public final Button settings;

  @NonNull
  public final Button sonar;

  /**
   * Called only from bind once every lookup has succeeded, so no argument reaches here as null.
   */
  private ActivityMappingLiveBinding(@NonNull LinearLayout rootView,
      @NonNull TextView NoGpsWarning, @NonNull TextView buoyDistanceLabel, @NonNull Button camera,
      @NonNull Button centre, @NonNull Button downloadButton, @NonNull Button listButton,
      @NonNull MapView mapView, @NonNull ImageView pingIcon, @NonNull ProgressBar progressBar,
      @NonNull RssiView rssiIcon, @NonNull Button settings, @NonNull Button sonar) {
    this.rootView = rootView;
    this.NoGpsWarning = NoGpsWarning;
    this.buoyDistanceLabel = buoyDistanceLabel;
    this.camera = camera;
    this.centre = centre;
    this.downloadButton = downloadButton;
    this.listButton = listButton;
    this.mapView = mapView;
    this.pingIcon = pingIcon;
    this.progressBar = progressBar;
    this.rssiIcon = rssiIcon;
    this.settings = settings;
    this.sonar = sonar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMappingLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflater nothing to build layout parameters from, so layout_
    // attributes on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMappingLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is left false and done below, so
    // root is always the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.activity_mapping_live, parent, false);
    // Passing true with a null parent fails on the addView call below.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is added before bind runs, so if a view is missing the exception is thrown with the
    // root already in the parent.
    return bind(root);
  }

  /**
   * rootView must be this layout's LinearLayout root, or the final cast throws ClassCastException;
   * lookups search its descendants, not rootView itself.
   */
  @NonNull
  public static ActivityMappingLiveBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // id is set before each lookup so that, on leaving the block, it names the view that was not
      // found; views after it in this order are neither checked nor reported.
      id = R.id.NoGpsWarning;
      TextView NoGpsWarning = ViewBindings.findChildViewById(rootView, id);
      if (NoGpsWarning == null) {
        break missingId;
      }

      id = R.id.buoyDistanceLabel;
      TextView buoyDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (buoyDistanceLabel == null) {
        break missingId;
      }

      id = R.id.camera;
      Button camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.centre;
      Button centre = ViewBindings.findChildViewById(rootView, id);
      if (centre == null) {
        break missingId;
      }

      id = R.id.download_button;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.list_button;
      Button listButton = ViewBindings.findChildViewById(rootView, id);
      if (listButton == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.pingIcon;
      ImageView pingIcon = ViewBindings.findChildViewById(rootView, id);
      if (pingIcon == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      id = R.id.sonar;
      Button sonar = ViewBindings.findChildViewById(rootView, id);
      if (sonar == null) {
        break missingId;
      }

      return new ActivityMappingLiveBinding((LinearLayout) rootView, NoGpsWarning,
          buoyDistanceLabel, camera, centre, downloadButton, listButton, mapView, pingIcon,
          progressBar, rssiIcon, settings, sonar);
    }
    // getResourceName gives the full form, e.g. "com.torsarel.fsep:id/sonar" when the sonar
    // button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here at bind time keeps the public fields from ever holding null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
