/*
 * Inflates the intro layout or binds an existing tree, holding its RelativeLayout root together
 * with the splash image and splash text views. The inflate overloads pass the inflated root to
 * bind. bind looks up each child by id in order and throws a NullPointerException naming the first
 * id it cannot find.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class IntroBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView splash;

  @NonNull
  public final RelativeLayout splashBg;

  @NonNull
  public final TextView splashText;

  private IntroBinding(@NonNull RelativeLayout rootView, @NonNull ImageView splash,
      @NonNull RelativeLayout splashBg, @NonNull TextView splashText) {
    this.rootView = rootView;
    this.splash = splash;
    this.splashBg = splashBg;
    this.splashText = splashText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroBinding bind(@NonNull View rootView) {
    // Tracks the id being tried, so the exception after the block can name it.
    int id;
    missingId: {
      id = R.id.splash;
      ImageView splash = ViewBindings.findChildViewById(rootView, id);
      if (splash == null) {
        break missingId;
      }

      // splashBg is the root itself, taken by a cast rather than a lookup, so it can never be the
      // missing view and always equals rootView.
      RelativeLayout splashBg = (RelativeLayout) rootView;

      id = R.id.splash_text;
      TextView splashText = ViewBindings.findChildViewById(rootView, id);
      if (splashText == null) {
        break missingId;
      }

      return new IntroBinding((RelativeLayout) rootView, splash, splashBg, splashText);
    }
    // Reached only when a lookup broke out; with splash present but splash_text absent, id is
    // R.id.splash_text here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
