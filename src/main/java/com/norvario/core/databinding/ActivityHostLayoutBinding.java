/*
 * Binds the views of the activity_host_layout resource into typed final fields, so callers can
 * reach them without repeated ID searches. inflate builds the view tree and hands its root to
 * bind, and bind can also be called directly on a tree that already exists. bind looks up each
 * required child by ID and fails on the first one that is absent. It also wraps the included
 * toolbar in a nested ToolbarLayoutBinding. Every field is assigned once in the private
 * constructor, so an instance always refers to one fixed tree.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.LoadingView;

public final class ActivityHostLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind assigns both from the root view.
   */
  @NonNull
  public final LinearLayout activityBaseLayout;

  @NonNull
  public final TextView cacheMessage;

  @NonNull
  public final View cacheShadow;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout drawerHolder;

  @NonNull
  public final DrawerLayout drawerRoot;

  @NonNull
  public final FrameLayout fragmentLayout;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ToolbarLayoutBinding toolbarRoot;

  private ActivityHostLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityBaseLayout, @NonNull TextView cacheMessage,
      @NonNull View cacheShadow, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout drawerHolder, @NonNull DrawerLayout drawerRoot,
      @NonNull FrameLayout fragmentLayout, @NonNull LoadingView loadingView,
      @NonNull ToolbarLayoutBinding toolbarRoot) {
    this.rootView = rootView;
    this.activityBaseLayout = activityBaseLayout;
    this.cacheMessage = cacheMessage;
    this.cacheShadow = cacheShadow;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerHolder = drawerHolder;
    this.drawerRoot = drawerRoot;
    this.fragmentLayout = fragmentLayout;
    this.loadingView = loadingView;
    this.toolbarRoot = toolbarRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHostLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHostLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attachToRoot false even when attaching, because with true LayoutInflater returns the
    // parent rather than the new root, and bind needs the root. The parent is still passed so the
    // root's layout params are built for it.
    View root = inflater.inflate(R.layout.activity_host_layout, parent, false);
    // Attaching needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHostLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block, skipping the return and falling to the error path
    // with id still set to the ID that was not found.
    missingId: {
      // The root is cast rather than looked up because ViewBindings.findChildViewById searches
      // only the root's descendants, never the root itself; a root that is not a LinearLayout
      // throws ClassCastException here.
      LinearLayout activityBaseLayout = (LinearLayout) rootView;

      // Lookups run in field order and stop at the first miss: if cache_message is found but
      // cache_shadow is not, id stays R.id.cache_shadow and that name is the one reported.
      id = R.id.cache_message;
      TextView cacheMessage = ViewBindings.findChildViewById(rootView, id);
      if (cacheMessage == null) {
        break missingId;
      }

      id = R.id.cache_shadow;
      View cacheShadow = ViewBindings.findChildViewById(rootView, id);
      if (cacheShadow == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.drawer_holder;
      FrameLayout drawerHolder = ViewBindings.findChildViewById(rootView, id);
      if (drawerHolder == null) {
        break missingId;
      }

      id = R.id.drawer_root;
      DrawerLayout drawerRoot = ViewBindings.findChildViewById(rootView, id);
      if (drawerRoot == null) {
        break missingId;
      }

      id = R.id.fragment_layout;
      FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.toolbar_root;
      // The toolbar is fetched as a plain View and wrapped by ToolbarLayoutBinding.bind, so any
      // exception from that nested bind propagates out of this one.
      View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbarRoot = ToolbarLayoutBinding.bind(toolbarRoot);

      return new ActivityHostLayoutBinding((LinearLayout) rootView, activityBaseLayout,
          cacheMessage, cacheShadow, coordinatorLayout, drawerHolder, drawerRoot, fragmentLayout,
          loadingView, binding_toolbarRoot);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, giving a readable
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
