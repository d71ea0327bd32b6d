/*
 * Binds the six views of the fragment_registration layout (two buttons, a spinner, a text input
 * and two text views) to typed final fields, with a LinearLayout as the root. Both inflate
 * overloads build the view tree and pass it to bind; bind can also be called directly on a tree
 * that is already inflated. bind looks up every id in a fixed order, and only when all are found
 * does it run the private constructor. The object just keeps references, so its fields stay tied
 * to that one view tree.
 */
package com.example.SAT_SEN.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.SAT_SEN.R;

public final class FragmentRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnChangeDep;

  @NonNull
  public final Spinner departmentSpinner;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final TextView registrationSubtitle;

  @NonNull
  public final TextView registrationTitle;

  /**
   * Private, so an instance exists only after bind has found every view; each argument is stored
   * exactly as given.
   */
  private FragmentRegistrationBinding(@NonNull LinearLayout rootView, @NonNull Button btnChangeDep,
      @NonNull Spinner departmentSpinner, @NonNull EditText phoneInput,
      @NonNull Button registerButton, @NonNull TextView registrationSubtitle,
      @NonNull TextView registrationTitle) {
    this.rootView = rootView;
    this.btnChangeDep = btnChangeDep;
    this.departmentSpinner = departmentSpinner;
    this.phoneInput = phoneInput;
    this.registerButton = registerButton;
    this.registrationSubtitle = registrationSubtitle;
    this.registrationTitle = registrationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the root gets no parent and no layout params taken from
    // one; the caller attaches it later, for example by returning getRoot() from a fragment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false and attaches by hand below, so parent only supplies layout params
    // here, and the returned view is the layout root rather than the parent, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.fragment_registration, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup, so a break leaves id holding the first missing
    // one, checked in field order from btnChangeDep to registrationTitle.
    missingId: {
      id = R.id.btnChangeDep;
      Button btnChangeDep = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeDep == null) {
        break missingId;
      }

      id = R.id.departmentSpinner;
      Spinner departmentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (departmentSpinner == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.registrationSubtitle;
      TextView registrationSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationSubtitle == null) {
        break missingId;
      }

      id = R.id.registrationTitle;
      TextView registrationTitle = ViewBindings.findChildViewById(rootView, id);
      if (registrationTitle == null) {
        break missingId;
      }

      // Needs the root view to be a LinearLayout; any other root type throws ClassCastException
      // here even when all six children were found.
      return new FragmentRegistrationBinding((LinearLayout) rootView, btnChangeDep,
          departmentSpinner, phoneInput, registerButton, registrationSubtitle, registrationTitle);
    }
    // Reached only through a break; the numeric id becomes its resource name, so the message reads
    // like package:id/phoneInput when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
