/*
 * Binds the five required views of the activity_video_list layout to typed final fields. inflate
 * builds the layout and passes its root to bind. bind looks up each view in a fixed order and
 * builds the binding only if all are found; otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class ActivityVideoListBinding implements ViewBinding {
  /**
   * Layout root, exposed through getRoot; bind casts its argument to RelativeLayout to set it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView videoCapacity;

  @NonNull
  public final ListView videoList;

  @NonNull
  public final ProgressBar videoListLoading;

  @NonNull
  public final TextView videoReplayNothingToShow;

  @NonNull
  public final TextView videoReplayTitle;

  /**
   * Private; instances come only from bind, after every view has been found.
   */
  private ActivityVideoListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView videoCapacity, @NonNull ListView videoList,
      @NonNull ProgressBar videoListLoading, @NonNull TextView videoReplayNothingToShow,
      @NonNull TextView videoReplayTitle) {
    this.rootView = rootView;
    this.videoCapacity = videoCapacity;
    this.videoList = videoList;
    this.videoListLoading = videoListLoading;
    this.videoReplayNothingToShow = videoReplayNothingToShow;
    this.videoReplayTitle = videoReplayTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns this layout's root for bind. When attachToParent
    // is true, the root is added to parent by hand, and parent must be non-null.
    View root = inflater.inflate(R.layout.activity_video_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoListBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Example: if video_capacity is found but video_list is not, the block exits with id equal to
    // R.id.video_list, and the remaining three ids are never searched.
    missingId: {
      id = R.id.video_capacity;
      TextView videoCapacity = ViewBindings.findChildViewById(rootView, id);
      if (videoCapacity == null) {
        break missingId;
      }

      id = R.id.video_list;
      ListView videoList = ViewBindings.findChildViewById(rootView, id);
      if (videoList == null) {
        break missingId;
      }

      id = R.id.video_list_loading;
      ProgressBar videoListLoading = ViewBindings.findChildViewById(rootView, id);
      if (videoListLoading == null) {
        break missingId;
      }

      id = R.id.video_replay_nothing_to_show;
      TextView videoReplayNothingToShow = ViewBindings.findChildViewById(rootView, id);
      if (videoReplayNothingToShow == null) {
        break missingId;
      }

      id = R.id.video_replay_title;
      TextView videoReplayTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoReplayTitle == null) {
        break missingId;
      }

      // All five lookups succeeded; a root that is not a RelativeLayout fails this cast.
      return new ActivityVideoListBinding((RelativeLayout) rootView, videoCapacity, videoList,
          videoListLoading, videoReplayNothingToShow, videoReplayTitle);
    }
    // Resolves the int id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
