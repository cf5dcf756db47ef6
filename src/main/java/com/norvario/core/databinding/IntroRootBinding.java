/*
 * Inflates the intro_root layout or binds an existing tree, exposing its RelativeLayout root along
 * with a MaterialIconView, a WormDotsIndicator and a ViewPager found by id. The inflate overloads
 * feed bind. bind resolves close_onboard, intro_dots and intro_pager in that order and throws a
 * NullPointerException naming the first one missing, so every field of a returned instance is set.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.components.WormDotsIndicator;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class IntroRootBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialIconView closeOnboard;

  @NonNull
  public final WormDotsIndicator introDots;

  @NonNull
  public final ViewPager introPager;

  private IntroRootBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialIconView closeOnboard, @NonNull WormDotsIndicator introDots,
      @NonNull ViewPager introPager) {
    this.rootView = rootView;
    this.closeOnboard = closeOnboard;
    this.introDots = introDots;
    this.introPager = introPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the call returns this layout's root; the parent, if any,
    // supplies layout params, and addView below attaches it on request.
    View root = inflater.inflate(R.layout.intro_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroRootBinding bind(@NonNull View rootView) {
    // Holds the id in progress; a break leaves it pointing at the view that failed.
    int id;
    missingId: {
      id = R.id.close_onboard;
      MaterialIconView closeOnboard = ViewBindings.findChildViewById(rootView, id);
      if (closeOnboard == null) {
        break missingId;
      }

      id = R.id.intro_dots;
      WormDotsIndicator introDots = ViewBindings.findChildViewById(rootView, id);
      if (introDots == null) {
        break missingId;
      }

      id = R.id.intro_pager;
      ViewPager introPager = ViewBindings.findChildViewById(rootView, id);
      if (introPager == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root must be a RelativeLayout or the
      // cast throws a ClassCastException.
      return new IntroRootBinding((RelativeLayout) rootView, closeOnboard, introDots, introPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
