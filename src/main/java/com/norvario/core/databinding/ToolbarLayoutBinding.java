/*
 * Binds the views of toolbar_layout, whose root must be a Toolbar. inflate() inflates the layout,
 * attaches it to the parent only when asked, and hands the root to bind(). bind() looks up five
 * required children in turn and stops at the first one missing. In that case it throws with that
 * view's resource name, so a binding never holds a null field.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

/**
 * Binds the views of toolbar_layout. Every field is required, so an instance exists only when all
 * of them were found in the inflated tree.
 */
public final class ToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final ImageView toolbarIcon;

  @NonNull
  public final RelativeLayout toolbarRelative;

  @NonNull
  public final FrameLayout toolbarRight;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarLayoutBinding(@NonNull Toolbar rootView, @NonNull ImageView toolbarBack,
      @NonNull ImageView toolbarIcon, @NonNull RelativeLayout toolbarRelative,
      @NonNull FrameLayout toolbarRight, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.toolbarBack = toolbarBack;
    this.toolbarIcon = toolbarIcon;
    this.toolbarRelative = toolbarRelative;
    this.toolbarRight = toolbarRight;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so the root returned is the
    // layout's own view rather than the parent.
    View root = inflater.inflate(R.layout.toolbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLayoutBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so after a failed lookup it names the view that was missing.
    int id;
    // Any break leaves this block and falls through to the error below. The return inside runs
    // only when all five lookups succeed.
    missingId: {
      id = R.id.toolbar_back;
      ImageView toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.toolbar_icon;
      ImageView toolbarIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIcon == null) {
        break missingId;
      }

      id = R.id.toolbar_relative;
      RelativeLayout toolbarRelative = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRelative == null) {
        break missingId;
      }

      id = R.id.toolbar_right;
      FrameLayout toolbarRight = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRight == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root is cast to Toolbar, so binding a tree whose root is another type throws here.
      return new ToolbarLayoutBinding((Toolbar) rootView, toolbarBack, toolbarIcon,
          toolbarRelative, toolbarRight, toolbarTitle);
    }
    // getResourceName gives the full package, type and entry name of the missing view's id for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
