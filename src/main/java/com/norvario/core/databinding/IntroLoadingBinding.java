/*
 * Inflates the intro_loading layout or wraps an existing tree as a holder with no child views,
 * only its LinearLayout root. bind checks for a null root and casts it, with no id lookups.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class IntroLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private IntroLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.intro_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroLoadingBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored, and getRoot would then
    // return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws a ClassCastException here.
    return new IntroLoadingBinding((LinearLayout) rootView);
  }
}
