/*
 * Inflates the intro_shell layout or binds an existing tree, exposing its RelativeLayout root, two
 * AppCompatButtons, a LinearLayout and a ViewPager resolved by id. Both inflate overloads pass
 * their root to bind. bind looks the views up in the order intro_back, intro_next, intro_options,
 * intro_pager and throws a NullPointerException naming the first one not found. The private
 * constructor is reached only after every lookup succeeded.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;

public final class IntroShellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton introBack;

  @NonNull
  public final AppCompatButton introNext;

  @NonNull
  public final LinearLayout introOptions;

  @NonNull
  public final ViewPager introPager;

  private IntroShellBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton introBack,
      @NonNull AppCompatButton introNext, @NonNull LinearLayout introOptions,
      @NonNull ViewPager introPager) {
    this.rootView = rootView;
    this.introBack = introBack;
    this.introNext = introNext;
    this.introOptions = introOptions;
    this.introPager = introPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the root gets no layout params from a container.
   */
  @NonNull
  public static IntroShellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroShellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.intro_shell, parent, false);
    // A null parent with attachToParent true fails in addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroShellBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks out of this block to the exception below. For example, with
    // introBack and introNext found but intro_options absent, the pager is never looked up and the
    // message names intro_options.
    missingId: {
      id = R.id.intro_back;
      AppCompatButton introBack = ViewBindings.findChildViewById(rootView, id);
      if (introBack == null) {
        break missingId;
      }

      id = R.id.intro_next;
      AppCompatButton introNext = ViewBindings.findChildViewById(rootView, id);
      if (introNext == null) {
        break missingId;
      }

      id = R.id.intro_options;
      LinearLayout introOptions = ViewBindings.findChildViewById(rootView, id);
      if (introOptions == null) {
        break missingId;
      }

      id = R.id.intro_pager;
      ViewPager introPager = ViewBindings.findChildViewById(rootView, id);
      if (introPager == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, and any other root type throws a
      // ClassCastException.
      return new IntroShellBinding((RelativeLayout) rootView, introBack, introNext, introOptions,
          introPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
