/*
 * Gives the software update screen typed access to a progress table, its rows and status texts,
 * all under a RelativeLayout root. Callers either inflate the layout with an overload or pass an
 * inflated root to bind. Both routes end in bind, which searches for nine views in a fixed order
 * and constructs the object only when each is found. Every public field is final and set once in
 * the private constructor, so a returned binding never has a null field.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

/**
 * @noinspection ALL
 */
public final class ActivitySoftwareUpdateBinding implements ViewBinding {
  /**
   * Exposed through getRoot, whose narrower return type lets callers use the RelativeLayout
   * without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView CheckingComplete;

  @NonNull
  public final TableRow CheckingRow;

  @NonNull
  public final TextView ErrorMessage;

  @NonNull
  public final TableRow RestartRow;

  @NonNull
  public final TextView TriggeringComplete;

  @NonNull
  public final TableRow TriggeringRow;

  @NonNull
  public final TableLayout UpdateProgressTable;

  @NonNull
  public final TextView UploadComplete;

  @NonNull
  public final TableRow UploadRow;

  /**
   * Arguments arrive in the order bind found them, and only bind calls this.
   */
  private ActivitySoftwareUpdateBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView CheckingComplete, @NonNull TableRow CheckingRow,
      @NonNull TextView ErrorMessage, @NonNull TableRow RestartRow,
      @NonNull TextView TriggeringComplete, @NonNull TableRow TriggeringRow,
      @NonNull TableLayout UpdateProgressTable, @NonNull TextView UploadComplete,
      @NonNull TableRow UploadRow) {
    this.rootView = rootView;
    this.CheckingComplete = CheckingComplete;
    this.CheckingRow = CheckingRow;
    this.ErrorMessage = ErrorMessage;
    this.RestartRow = RestartRow;
    this.TriggeringComplete = TriggeringComplete;
    this.TriggeringRow = TriggeringRow;
    this.UpdateProgressTable = UpdateProgressTable;
    this.UploadComplete = UploadComplete;
    this.UploadRow = UploadRow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoftwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a parentless inflate, in which the XML root's layout_ attributes go unused.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoftwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false keeps the return value the inflated root, even when a parent
    // is given to shape its layout parameters.
    View root = inflater.inflate(R.layout.activity_software_update, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    // bind runs after the add, so a missing view throws while the root stays attached to the
    // parent.
    return bind(root);
  }

  /**
   * Lookups reach views at any depth below rootView, so how the rows sit inside the table does not
   * matter. rootView itself is not searched and must be a RelativeLayout for the final cast.
   */
  @NonNull
  public static ActivitySoftwareUpdateBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.CheckingComplete;
      TextView CheckingComplete = ViewBindings.findChildViewById(rootView, id);
      if (CheckingComplete == null) {
        break missingId;
      }

      id = R.id.CheckingRow;
      TableRow CheckingRow = ViewBindings.findChildViewById(rootView, id);
      if (CheckingRow == null) {
        break missingId;
      }

      id = R.id.ErrorMessage;
      TextView ErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (ErrorMessage == null) {
        break missingId;
      }

      id = R.id.RestartRow;
      TableRow RestartRow = ViewBindings.findChildViewById(rootView, id);
      if (RestartRow == null) {
        break missingId;
      }

      id = R.id.TriggeringComplete;
      TextView TriggeringComplete = ViewBindings.findChildViewById(rootView, id);
      if (TriggeringComplete == null) {
        break missingId;
      }

      id = R.id.TriggeringRow;
      TableRow TriggeringRow = ViewBindings.findChildViewById(rootView, id);
      if (TriggeringRow == null) {
        break missingId;
      }

      // The table is checked only here, after CheckingRow, RestartRow and TriggeringRow, so if one
      // of those is also absent, that row's id is reported instead.
      id = R.id.UpdateProgressTable;
      TableLayout UpdateProgressTable = ViewBindings.findChildViewById(rootView, id);
      if (UpdateProgressTable == null) {
        break missingId;
      }

      id = R.id.UploadComplete;
      TextView UploadComplete = ViewBindings.findChildViewById(rootView, id);
      if (UploadComplete == null) {
        break missingId;
      }

      id = R.id.UploadRow;
      TableRow UploadRow = ViewBindings.findChildViewById(rootView, id);
      if (UploadRow == null) {
        break missingId;
      }

      return new ActivitySoftwareUpdateBinding((RelativeLayout) rootView, CheckingComplete,
          CheckingRow, ErrorMessage, RestartRow, TriggeringComplete, TriggeringRow,
          UpdateProgressTable, UploadComplete, UploadRow);
    }
    // For a missing restart row the message reads "Missing required view with ID:
    // com.torsarel.fsep:id/RestartRow".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
