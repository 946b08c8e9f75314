/*
 * Binds the scale_bar layout to an ImageView, mappingScale, and two TextViews, scaleHiText and
 * scaleLoText, under a LinearLayout root. inflate builds the tree and hands its root to bind. bind
 * resolves all three children by id, so a returned binding has every field set; otherwise a
 * NullPointerException names the first id that was missing.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class ScaleBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView mappingScale;

  @NonNull
  public final TextView scaleHiText;

  @NonNull
  public final TextView scaleLoText;

  private ScaleBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView mappingScale,
      @NonNull TextView scaleHiText, @NonNull TextView scaleLoText) {
    this.rootView = rootView;
    this.mappingScale = mappingScale;
    this.scaleHiText = scaleHiText;
    this.scaleLoText = scaleLoText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScaleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScaleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so this returns the layout root for bind, with layout parameters built for
    // parent when one is given.
    View root = inflater.inflate(R.layout.scale_bar, parent, false);
    // Adds the root to parent only when asked; a null parent in that case throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScaleBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The image is looked up before the high text and the low text. If the image and a text are
      // both missing, mapping_scale is the name reported.
      id = R.id.mapping_scale;
      ImageView mappingScale = ViewBindings.findChildViewById(rootView, id);
      if (mappingScale == null) {
        break missingId;
      }

      id = R.id.scale_hi_text;
      TextView scaleHiText = ViewBindings.findChildViewById(rootView, id);
      if (scaleHiText == null) {
        break missingId;
      }

      id = R.id.scale_lo_text;
      TextView scaleLoText = ViewBindings.findChildViewById(rootView, id);
      if (scaleLoText == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout, or a ClassCastException is thrown.
      return new ScaleBarBinding((LinearLayout) rootView, mappingScale, scaleHiText, scaleLoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
