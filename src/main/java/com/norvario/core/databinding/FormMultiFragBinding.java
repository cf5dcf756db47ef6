/*
 * Binds the form_multi_frag layout, whose root is a RelativeLayout, into typed fields for a
 * multi-step form. The fields cover back and next buttons for two steps, a sections container, a
 * submit button with its loading overlay and spinner, two navigation rows and a scroll view.
 * inflate creates the tree and passes it to bind. bind performs eleven ID lookups in a fixed order
 * and either builds the binding or throws at the first view that is missing.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class FormMultiFragBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button formBack1;

  @NonNull
  public final Button formBack2;

  @NonNull
  public final Button formNext1;

  @NonNull
  public final Button formNext2;

  @NonNull
  public final LinearLayout formSections;

  @NonNull
  public final Button formSubmit;

  @NonNull
  public final ConstraintLayout formSubmitLoading;

  @NonNull
  public final ProgressBar formSubmitSpinner;

  @NonNull
  public final LinearLayout navButtonLayout1;

  @NonNull
  public final LinearLayout navButtonLayout2;

  @NonNull
  public final ScrollView scrollViewForm;

  /**
   * Private, so every instance has passed the eleven lookups in bind and holds no null view.
   */
  private FormMultiFragBinding(@NonNull RelativeLayout rootView, @NonNull Button formBack1,
      @NonNull Button formBack2, @NonNull Button formNext1, @NonNull Button formNext2,
      @NonNull LinearLayout formSections, @NonNull Button formSubmit,
      @NonNull ConstraintLayout formSubmitLoading, @NonNull ProgressBar formSubmitSpinner,
      @NonNull LinearLayout navButtonLayout1, @NonNull LinearLayout navButtonLayout2,
      @NonNull ScrollView scrollViewForm) {
    this.rootView = rootView;
    this.formBack1 = formBack1;
    this.formBack2 = formBack2;
    this.formNext1 = formNext1;
    this.formNext2 = formNext2;
    this.formSections = formSections;
    this.formSubmit = formSubmit;
    this.formSubmitLoading = formSubmitLoading;
    this.formSubmitSpinner = formSubmitSpinner;
    this.navButtonLayout1 = navButtonLayout1;
    this.navButtonLayout2 = navButtonLayout2;
    this.scrollViewForm = scrollViewForm;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout attributes on the root that depend on a parent are not
   * turned into layout params.
   */
  @NonNull
  public static FormMultiFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormMultiFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because LayoutInflater would otherwise return the parent; bind must
    // receive the inflated RelativeLayout.
    View root = inflater.inflate(R.layout.form_multi_frag, parent, false);
    // true requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormMultiFragBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Labeled block: a missing view breaks out past the constructor call to the error path, and id
    // keeps the ID that failed.
    missingId: {
      // Order matters for the message: if form_back1 and form_back2 are both absent, the first
      // check breaks at once, so only form_back1 is reported.
      id = R.id.form_back1;
      Button formBack1 = ViewBindings.findChildViewById(rootView, id);
      if (formBack1 == null) {
        break missingId;
      }

      id = R.id.form_back2;
      Button formBack2 = ViewBindings.findChildViewById(rootView, id);
      if (formBack2 == null) {
        break missingId;
      }

      id = R.id.form_next1;
      Button formNext1 = ViewBindings.findChildViewById(rootView, id);
      if (formNext1 == null) {
        break missingId;
      }

      id = R.id.form_next2;
      Button formNext2 = ViewBindings.findChildViewById(rootView, id);
      if (formNext2 == null) {
        break missingId;
      }

      id = R.id.form_sections;
      LinearLayout formSections = ViewBindings.findChildViewById(rootView, id);
      if (formSections == null) {
        break missingId;
      }

      id = R.id.form_submit;
      Button formSubmit = ViewBindings.findChildViewById(rootView, id);
      if (formSubmit == null) {
        break missingId;
      }

      id = R.id.form_submit_loading;
      // findChildViewById returns whatever type is assigned, so a view with this ID that is not a
      // ConstraintLayout throws ClassCastException here, not the missing-view exception.
      ConstraintLayout formSubmitLoading = ViewBindings.findChildViewById(rootView, id);
      if (formSubmitLoading == null) {
        break missingId;
      }

      id = R.id.form_submit_spinner;
      ProgressBar formSubmitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (formSubmitSpinner == null) {
        break missingId;
      }

      id = R.id.nav_button_layout1;
      LinearLayout navButtonLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (navButtonLayout1 == null) {
        break missingId;
      }

      id = R.id.nav_button_layout2;
      LinearLayout navButtonLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (navButtonLayout2 == null) {
        break missingId;
      }

      id = R.id.scroll_view_form;
      // Searched like the others, not taken from the root, so scroll_view_form must be a
      // descendant of the root.
      ScrollView scrollViewForm = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewForm == null) {
        break missingId;
      }

      // The root is cast only here; a root that is not a RelativeLayout throws ClassCastException
      // after all eleven lookups have succeeded.
      return new FormMultiFragBinding((RelativeLayout) rootView, formBack1, formBack2, formNext1,
          formNext2, formSections, formSubmit, formSubmitLoading, formSubmitSpinner,
          navButtonLayout1, navButtonLayout2, scrollViewForm);
    }
    // getResourceName converts the failed numeric ID into its package:type/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
