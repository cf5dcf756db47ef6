/*
 * Binds submenu_header_view, whose whole layout is a single TextView, so the root and
 * submenuHeaderText are the same object. No children are looked up: bind only checks the root for
 * null and casts it.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvario.core.R;

public final class SubmenuHeaderViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView submenuHeaderText;

  private SubmenuHeaderViewBinding(@NonNull TextView rootView,
      @NonNull TextView submenuHeaderText) {
    this.rootView = rootView;
    this.submenuHeaderText = submenuHeaderText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SubmenuHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubmenuHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.submenu_header_view, parent, false);
    // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubmenuHeaderViewBinding bind(@NonNull View rootView) {
    // With no lookup to fail, this check is the only missing-view guard. A null root throws a
    // NullPointerException whose message is rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view passed to bind is not a TextView, for example
    // a layout container.
    TextView submenuHeaderText = (TextView) rootView;

    return new SubmenuHeaderViewBinding((TextView) rootView, submenuHeaderText);
  }
}
