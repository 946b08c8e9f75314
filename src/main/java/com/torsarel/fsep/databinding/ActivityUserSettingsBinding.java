/*
 * Binds the views of the activity_user_settings layout, twenty-two in all, to typed final fields
 * so code can read and change them without id lookups. Both inflate methods build the layout and
 * pass its root to bind. bind searches for every required view in a fixed order and calls the
 * private constructor only when all are found. The first missing view ends binding with a
 * NullPointerException naming its id. Because each field is final and non-null, code that uses the
 * binding needs no null checks.
 */
package com.torsarel.fsep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsarel.fsep.R;

public final class ActivityUserSettingsBinding implements ViewBinding {
  /**
   * Top view of the layout; getRoot returns it, and bind sets it by casting its argument to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button BuoyStatusButton;

  @NonNull
  public final Button IntensitySettingsButton;

  @NonNull
  public final TextView SettingsHeader;

  @NonNull
  public final TableLayout SettingsTable;

  @NonNull
  public final TextView SettingsVersionNumber;

  /**
   * Radio buttons and radio groups are bound as separate fields. bind checks only that each id is
   * present, not which group a button sits in, so the layout alone decides how they are grouped.
   */
  @NonNull
  public final RadioButton alarmOff;

  @NonNull
  public final RadioButton alarmOn;

  @NonNull
  public final RadioGroup beamAngle;

  @NonNull
  public final RadioGroup depth;

  @NonNull
  public final RadioGroup fishAlarm;

  @NonNull
  public final RadioButton fishOff;

  @NonNull
  public final RadioButton fishOn;

  @NonNull
  public final RadioGroup fishSymbols;

  @NonNull
  public final RadioButton imperial;

  @NonNull
  public final RadioButton metric;

  @NonNull
  public final SeekBar sensitivitySeekBar;

  @NonNull
  public final RadioButton sonarNarrow;

  @NonNull
  public final RadioButton sonarWide;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  /**
   * Private, with the root first and then the twenty-two views in the order bind finds them; bind
   * is its only caller.
   */
  private ActivityUserSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button BuoyStatusButton, @NonNull Button IntensitySettingsButton,
      @NonNull TextView SettingsHeader, @NonNull TableLayout SettingsTable,
      @NonNull TextView SettingsVersionNumber, @NonNull RadioButton alarmOff,
      @NonNull RadioButton alarmOn, @NonNull RadioGroup beamAngle, @NonNull RadioGroup depth,
      @NonNull RadioGroup fishAlarm, @NonNull RadioButton fishOff, @NonNull RadioButton fishOn,
      @NonNull RadioGroup fishSymbols, @NonNull RadioButton imperial, @NonNull RadioButton metric,
      @NonNull SeekBar sensitivitySeekBar, @NonNull RadioButton sonarNarrow,
      @NonNull RadioButton sonarWide, @NonNull TextView text3, @NonNull TextView textView1,
      @NonNull TextView textView7, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.BuoyStatusButton = BuoyStatusButton;
    this.IntensitySettingsButton = IntensitySettingsButton;
    this.SettingsHeader = SettingsHeader;
    this.SettingsTable = SettingsTable;
    this.SettingsVersionNumber = SettingsVersionNumber;
    this.alarmOff = alarmOff;
    this.alarmOn = alarmOn;
    this.beamAngle = beamAngle;
    this.depth = depth;
    this.fishAlarm = fishAlarm;
    this.fishOff = fishOff;
    this.fishOn = fishOn;
    this.fishSymbols = fishSymbols;
    this.imperial = imperial;
    this.metric = metric;
    this.sensitivitySeekBar = sensitivitySeekBar;
    this.sonarNarrow = sonarNarrow;
    this.sonarWide = sonarWide;
    this.text3 = text3;
    this.textView1 = textView1;
    this.textView7 = textView7;
    this.textView8 = textView8;
  }

  /**
   * Returns the root bind received; every bound field is a descendant of it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent view and no attaching, through the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root that bind expects rather than
    // parent; parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_user_settings, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since the root is added to it by
    // hand.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserSettingsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Lookups follow the ids in sorted order, capitalized ids first. Example: if every view up to
    // fish_symbols is found but imperial is absent, the block exits with id equal to
    // R.id.imperial. metric through textView8 are then never searched, so only the first gap is
    // reported.
    missingId: {
      id = R.id.BuoyStatusButton;
      // findChildViewById returns a generic type. A view whose id matches but whose class is not
      // Button therefore fails this assignment with ClassCastException instead of breaking out of
      // the block; the same holds for every lookup below.
      Button BuoyStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (BuoyStatusButton == null) {
        break missingId;
      }

      id = R.id.IntensitySettingsButton;
      Button IntensitySettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (IntensitySettingsButton == null) {
        break missingId;
      }

      id = R.id.SettingsHeader;
      TextView SettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (SettingsHeader == null) {
        break missingId;
      }

      id = R.id.SettingsTable;
      TableLayout SettingsTable = ViewBindings.findChildViewById(rootView, id);
      if (SettingsTable == null) {
        break missingId;
      }

      id = R.id.SettingsVersionNumber;
      TextView SettingsVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (SettingsVersionNumber == null) {
        break missingId;
      }

      id = R.id.alarm_off;
      RadioButton alarmOff = ViewBindings.findChildViewById(rootView, id);
      if (alarmOff == null) {
        break missingId;
      }

      id = R.id.alarm_on;
      RadioButton alarmOn = ViewBindings.findChildViewById(rootView, id);
      if (alarmOn == null) {
        break missingId;
      }

      id = R.id.beamAngle;
      RadioGroup beamAngle = ViewBindings.findChildViewById(rootView, id);
      if (beamAngle == null) {
        break missingId;
      }

      id = R.id.depth;
      RadioGroup depth = ViewBindings.findChildViewById(rootView, id);
      if (depth == null) {
        break missingId;
      }

      id = R.id.fish_alarm;
      RadioGroup fishAlarm = ViewBindings.findChildViewById(rootView, id);
      if (fishAlarm == null) {
        break missingId;
      }

      id = R.id.fish_off;
      RadioButton fishOff = ViewBindings.findChildViewById(rootView, id);
      if (fishOff == null) {
        break missingId;
      }

      id = R.id.fish_on;
      RadioButton fishOn = ViewBindings.findChildViewById(rootView, id);
      if (fishOn == null) {
        break missingId;
      }

      id = R.id.fish_symbols;
      RadioGroup fishSymbols = ViewBindings.findChildViewById(rootView, id);
      if (fishSymbols == null) {
        break missingId;
      }

      id = R.id.imperial;
      RadioButton imperial = ViewBindings.findChildViewById(rootView, id);
      if (imperial == null) {
        break missingId;
      }

      id = R.id.metric;
      RadioButton metric = ViewBindings.findChildViewById(rootView, id);
      if (metric == null) {
        break missingId;
      }

      id = R.id.sensitivitySeekBar;
      SeekBar sensitivitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (sensitivitySeekBar == null) {
        break missingId;
      }

      id = R.id.sonarNarrow;
      RadioButton sonarNarrow = ViewBindings.findChildViewById(rootView, id);
      if (sonarNarrow == null) {
        break missingId;
      }

      id = R.id.sonarWide;
      RadioButton sonarWide = ViewBindings.findChildViewById(rootView, id);
      if (sonarWide == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups succeed; the root must be a RelativeLayout or
      // this cast throws ClassCastException.
      return new ActivityUserSettingsBinding((RelativeLayout) rootView, BuoyStatusButton,
          IntensitySettingsButton, SettingsHeader, SettingsTable, SettingsVersionNumber, alarmOff,
          alarmOn, beamAngle, depth, fishAlarm, fishOff, fishOn, fishSymbols, imperial, metric,
          sensitivitySeekBar, sonarNarrow, sonarWide, text3, textView1, textView7, textView8);
    }
    // Turns the failing int id into its resource name, so the message shows which layout entry is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
