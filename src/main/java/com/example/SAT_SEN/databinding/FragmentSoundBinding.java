/*
 * Binds the nine views of the fragment_sound layout under a ScrollView root: six spinners, two
 * text views and a save button. The inflate overloads create the view tree and hand it to bind,
 * and bind can also wrap a tree that is already inflated. bind resolves the ids one after another
 * and stops at the first one it cannot find. Only when all nine are present does the private
 * constructor run, so every public field of an instance refers to a real view. The fields are
 * final, and nothing here reads or changes them after construction.
 */
package com.example.SAT_SEN.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.SAT_SEN.R;

public final class FragmentSoundBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView manualText;

  @NonNull
  public final Spinner otherAlertSound;

  @NonNull
  public final TextView registrationTitle;

  @NonNull
  public final Button saveSoundButton;

  @NonNull
  public final Spinner soundSpinnerCold;

  @NonNull
  public final Spinner soundSpinnerDayAfter;

  @NonNull
  public final Spinner soundSpinnerHeat;

  @NonNull
  public final Spinner soundSpinnerToday;

  @NonNull
  public final Spinner soundSpinnerTomorrow;

  /**
   * Private, so callers get an instance only through bind; the nine views are stored as given, in
   * the same order as the fields.
   */
  private FragmentSoundBinding(@NonNull ScrollView rootView, @NonNull TextView manualText,
      @NonNull Spinner otherAlertSound, @NonNull TextView registrationTitle,
      @NonNull Button saveSoundButton, @NonNull Spinner soundSpinnerCold,
      @NonNull Spinner soundSpinnerDayAfter, @NonNull Spinner soundSpinnerHeat,
      @NonNull Spinner soundSpinnerToday, @NonNull Spinner soundSpinnerTomorrow) {
    this.rootView = rootView;
    this.manualText = manualText;
    this.otherAlertSound = otherAlertSound;
    this.registrationTitle = registrationTitle;
    this.saveSoundButton = saveSoundButton;
    this.soundSpinnerCold = soundSpinnerCold;
    this.soundSpinnerDayAfter = soundSpinnerDayAfter;
    this.soundSpinnerHeat = soundSpinnerHeat;
    this.soundSpinnerToday = soundSpinnerToday;
    this.soundSpinnerTomorrow = soundSpinnerTomorrow;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives a detached root whose layout params are not taken from any
    // container; the caller adds it to the hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false no matter what attachToParent says, so the result is this layout's root
    // and not the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_sound, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; a null parent with true throws
      // NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after a break it names the first view not found. The order
    // is manualText, otherAlertSound, registrationTitle, saveSoundButton, then the five
    // soundSpinner views from Cold to Tomorrow.
    missingId: {
      id = R.id.manualText;
      TextView manualText = ViewBindings.findChildViewById(rootView, id);
      if (manualText == null) {
        break missingId;
      }

      id = R.id.otherAlertSound;
      Spinner otherAlertSound = ViewBindings.findChildViewById(rootView, id);
      if (otherAlertSound == null) {
        break missingId;
      }

      id = R.id.registrationTitle;
      TextView registrationTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationTitle == null) {
        break missingId;
      }

      id = R.id.saveSoundButton;
      Button saveSoundButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSoundButton == null) {
        break missingId;
      }

      id = R.id.soundSpinnerCold;
      Spinner soundSpinnerCold = ViewBindings.findChildViewById(rootView, id);
      if (soundSpinnerCold == null) {
        break missingId;
      }

      id = R.id.soundSpinnerDayAfter;
      Spinner soundSpinnerDayAfter = ViewBindings.findChildViewById(rootView, id);
      if (soundSpinnerDayAfter == null) {
        break missingId;
      }

      id = R.id.soundSpinnerHeat;
      Spinner soundSpinnerHeat = ViewBindings.findChildViewById(rootView, id);
      if (soundSpinnerHeat == null) {
        break missingId;
      }

      id = R.id.soundSpinnerToday;
      Spinner soundSpinnerToday = ViewBindings.findChildViewById(rootView, id);
      if (soundSpinnerToday == null) {
        break missingId;
      }

      id = R.id.soundSpinnerTomorrow;
      Spinner soundSpinnerTomorrow = ViewBindings.findChildViewById(rootView, id);
      if (soundSpinnerTomorrow == null) {
        break missingId;
      }

      // The root must be a ScrollView; otherwise this cast throws ClassCastException even though
      // every child lookup succeeded.
      return new FragmentSoundBinding((ScrollView) rootView, manualText, otherAlertSound,
          registrationTitle, saveSoundButton, soundSpinnerCold, soundSpinnerDayAfter,
          soundSpinnerHeat, soundSpinnerToday, soundSpinnerTomorrow);
    }
    // Runs only after a break; getResourceName turns the id into text such as
    // package:id/soundSpinnerHeat, so the exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
