/*
 * Binds the session list screen, a RelativeLayout holding a title text and a RecyclerView, to two
 * public fields. Inflating goes through bind, which returns an instance only when both views are
 * found and otherwise throws naming the first missing id.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

/**
 * @noinspection ALL
 */
public final class ActivitySessionListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView historyTitle;

  @NonNull
  public final RecyclerView recyclerview;

  private ActivitySessionListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView historyTitle, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.historyTitle = historyTitle;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySessionListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the XML root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySessionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_session_list, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySessionListBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Looked up under history_title, so the id and the field name differ; recyclerview is
      // searched for only if this succeeds.
      id = R.id.history_title;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout or this cast throws ClassCastException.
      return new ActivitySessionListBinding((RelativeLayout) rootView, historyTitle, recyclerview);
    }
    // getResourceName gives the package-qualified name, ending in id/history_title or
    // id/recyclerview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
