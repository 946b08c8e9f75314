/*
 * Holds typed references to the views of the buoy status layout, built either by inflating that
 * layout or by binding a root that is already inflated. Both inflate overloads end in bind. bind
 * looks up every required child by id and returns a binding only when all nine are present;
 * otherwise it throws with the name of the first id it could not find. getRoot returns the
 * RelativeLayout under which the children were found.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class ActivityBuoyStatusBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView StatusHeader;

  @NonNull
  public final TableLayout StatusTable;

  @NonNull
  public final Button SwUpdateButton;

  @NonNull
  public final TextView batteryLevel;

  @NonNull
  public final TextView ssidName;

  @NonNull
  public final TextView swUpdateAvailable;

  @NonNull
  public final TextView swVersion;

  @NonNull
  public final TextView videoCapacity;

  @NonNull
  public final TextView waterDetectStatus;

  private ActivityBuoyStatusBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView StatusHeader, @NonNull TableLayout StatusTable,
      @NonNull Button SwUpdateButton, @NonNull TextView batteryLevel, @NonNull TextView ssidName,
      @NonNull TextView swUpdateAvailable, @NonNull TextView swVersion,
      @NonNull TextView videoCapacity, @NonNull TextView waterDetectStatus) {
    this.rootView = rootView;
    this.StatusHeader = StatusHeader;
    this.StatusTable = StatusTable;
    this.SwUpdateButton = SwUpdateButton;
    this.batteryLevel = batteryLevel;
    this.ssidName = ssidName;
    this.swUpdateAvailable = swUpdateAvailable;
    this.swVersion = swVersion;
    this.videoCapacity = videoCapacity;
    this.waterDetectStatus = waterDetectStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBuoyStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuoyStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; the root is added by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_buoy_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuoyStatusBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported.
    int id;
    // Leaving this block by break skips the return, with id still holding the lookup that failed.
    // Checks run in field order, so if both StatusTable and swVersion are missing, the error names
    // StatusTable.
    missingId: {
      id = R.id.StatusHeader;
      TextView StatusHeader = ViewBindings.findChildViewById(rootView, id);
      if (StatusHeader == null) {
        break missingId;
      }

      id = R.id.StatusTable;
      TableLayout StatusTable = ViewBindings.findChildViewById(rootView, id);
      if (StatusTable == null) {
        break missingId;
      }

      id = R.id.SwUpdateButton;
      Button SwUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (SwUpdateButton == null) {
        break missingId;
      }

      id = R.id.batteryLevel;
      TextView batteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (batteryLevel == null) {
        break missingId;
      }

      id = R.id.ssidName;
      TextView ssidName = ViewBindings.findChildViewById(rootView, id);
      if (ssidName == null) {
        break missingId;
      }

      id = R.id.swUpdateAvailable;
      TextView swUpdateAvailable = ViewBindings.findChildViewById(rootView, id);
      if (swUpdateAvailable == null) {
        break missingId;
      }

      id = R.id.swVersion;
      TextView swVersion = ViewBindings.findChildViewById(rootView, id);
      if (swVersion == null) {
        break missingId;
      }

      id = R.id.videoCapacity;
      TextView videoCapacity = ViewBindings.findChildViewById(rootView, id);
      if (videoCapacity == null) {
        break missingId;
      }

      id = R.id.waterDetectStatus;
      TextView waterDetectStatus = ViewBindings.findChildViewById(rootView, id);
      if (waterDetectStatus == null) {
        break missingId;
      }

      // Reached only when all nine lookups found their views.
      return new ActivityBuoyStatusBinding((RelativeLayout) rootView, StatusHeader, StatusTable,
          SwUpdateButton, batteryLevel, ssidName, swUpdateAvailable, swVersion, videoCapacity,
          waterDetectStatus);
    }
    // getResourceName gives the full package:type/name form, ending in id/StatusHeader when the
    // first lookup is the one that fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
