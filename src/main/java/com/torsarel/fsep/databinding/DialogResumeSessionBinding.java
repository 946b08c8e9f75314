/*
 * Gives typed access to the five views of the dialog_resume_session layout: a text field for a new
 * title, a radio group, two radio buttons and a title label. inflate builds the tree and passes
 * its root to bind. bind finds each child by id, casts the root to RelativeLayout and builds the
 * binding. If any child is missing, no binding is produced and a NullPointerException names the
 * first id that was not found.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class DialogResumeSessionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText editTextNewSessionTitle;

  @NonNull
  public final RadioButton radioCreateSession;

  @NonNull
  public final RadioGroup radioGroupChooseSession;

  @NonNull
  public final RadioButton radioResumeSession;

  /**
   * Typed as AppCompatTextView, so the view in the layout under this id must be that class or a
   * subclass.
   */
  @NonNull
  public final AppCompatTextView textViewResumeSessionTitle;

  private DialogResumeSessionBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText editTextNewSessionTitle, @NonNull RadioButton radioCreateSession,
      @NonNull RadioGroup radioGroupChooseSession, @NonNull RadioButton radioResumeSession,
      @NonNull AppCompatTextView textViewResumeSessionTitle) {
    this.rootView = rootView;
    this.editTextNewSessionTitle = editTextNewSessionTitle;
    this.radioCreateSession = radioCreateSession;
    this.radioGroupChooseSession = radioGroupChooseSession;
    this.radioResumeSession = radioResumeSession;
    this.textViewResumeSessionTitle = textViewResumeSessionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResumeSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResumeSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root for bind. Attaching happens afterwards
    // only when asked, and a null parent then throws at addView.
    View root = inflater.inflate(R.layout.dialog_resume_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResumeSessionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup assigns id before searching, so a break carries out the id of the view that
      // was just not found. Lookups run in field order, starting here.
      id = R.id.edit_text_new_session_title;
      EditText editTextNewSessionTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTextNewSessionTitle == null) {
        break missingId;
      }

      id = R.id.radio_create_session;
      RadioButton radioCreateSession = ViewBindings.findChildViewById(rootView, id);
      if (radioCreateSession == null) {
        break missingId;
      }

      // Every view is looked up from the root, so the binding does not check that the two radio
      // buttons sit inside this radio group; that nesting comes from the layout alone.
      id = R.id.radio_group_choose_session;
      RadioGroup radioGroupChooseSession = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupChooseSession == null) {
        break missingId;
      }

      id = R.id.radio_resume_session;
      RadioButton radioResumeSession = ViewBindings.findChildViewById(rootView, id);
      if (radioResumeSession == null) {
        break missingId;
      }

      id = R.id.text_view_resume_session_title;
      AppCompatTextView textViewResumeSessionTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewResumeSessionTitle == null) {
        break missingId;
      }

      // Only reached when all five lookups returned views. The cast requires the bound root to be
      // a RelativeLayout.
      return new DialogResumeSessionBinding((RelativeLayout) rootView, editTextNewSessionTitle,
          radioCreateSession, radioGroupChooseSession, radioResumeSession,
          textViewResumeSessionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
