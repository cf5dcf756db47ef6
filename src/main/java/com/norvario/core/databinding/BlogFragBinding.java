/*
 * Binds the blog_frag layout, whose root is a SwipeRefreshLayout, into typed fields for a list
 * screen with a loading list, pagination progress, a sorting spinner and text views. inflate
 * creates the tree and passes its root to bind. bind finds each required descendant by ID and
 * throws naming the first one it cannot find. Instances are built only through bind, after every
 * lookup has succeeded.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.norvario.core.R;

public final class BlogFragBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ShimmerRecyclerView blogLoading;

  @NonNull
  public final RecyclerView blogRecycler;

  @NonNull
  public final SwipeRefreshLayout blogSwipeLayout;

  @NonNull
  public final RelativeLayout containerBg;

  @NonNull
  public final FrameLayout fabBlog;

  @NonNull
  public final TextView noEntries;

  @NonNull
  public final ProgressBar paginationLoading;

  @NonNull
  public final Spinner spinnerSorting;

  @NonNull
  public final TextView tvDisclaimer;

  /**
   * Private so that instances come only from bind, which has already checked every view against
   * null.
   */
  private BlogFragBinding(@NonNull SwipeRefreshLayout rootView, @NonNull ShimmerRecyclerView blogLoading,
      @NonNull RecyclerView blogRecycler, @NonNull SwipeRefreshLayout blogSwipeLayout,
      @NonNull RelativeLayout containerBg, @NonNull FrameLayout fabBlog, @NonNull TextView noEntries,
      @NonNull ProgressBar paginationLoading, @NonNull Spinner spinnerSorting,
      @NonNull TextView tvDisclaimer) {
    this.rootView = rootView;
    this.blogLoading = blogLoading;
    this.blogRecycler = blogRecycler;
    this.blogSwipeLayout = blogSwipeLayout;
    this.containerBg = containerBg;
    this.fabBlog = fabBlog;
    this.noEntries = noEntries;
    this.paginationLoading = paginationLoading;
    this.spinnerSorting = spinnerSorting;
    this.tvDisclaimer = tvDisclaimer;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlogFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlogFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated root, not the parent, is returned and handed to
    // bind; attaching is done separately below.
    View root = inflater.inflate(R.layout.blog_frag, parent, false);
    // Passing true with a null parent fails at addView, so true needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlogFragBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.blog_loading;
      // findChildViewById is generic, so a view that has this ID but a different type throws
      // ClassCastException at this assignment instead of reaching the missing-view message.
      ShimmerRecyclerView blogLoading = ViewBindings.findChildViewById(rootView, id);
      if (blogLoading == null) {
        break missingId;
      }

      id = R.id.blog_recycler;
      RecyclerView blogRecycler = ViewBindings.findChildViewById(rootView, id);
      if (blogRecycler == null) {
        break missingId;
      }

      // The root is cast here because the ID search covers only descendants; this step does not
      // change id, so a later miss still reports its own ID.
      SwipeRefreshLayout blogSwipeLayout = (SwipeRefreshLayout) rootView;

      id = R.id.container_bg;
      RelativeLayout containerBg = ViewBindings.findChildViewById(rootView, id);
      if (containerBg == null) {
        break missingId;
      }

      id = R.id.fab_blog;
      FrameLayout fabBlog = ViewBindings.findChildViewById(rootView, id);
      if (fabBlog == null) {
        break missingId;
      }

      id = R.id.no_entries;
      TextView noEntries = ViewBindings.findChildViewById(rootView, id);
      if (noEntries == null) {
        break missingId;
      }

      id = R.id.pagination_loading;
      ProgressBar paginationLoading = ViewBindings.findChildViewById(rootView, id);
      if (paginationLoading == null) {
        break missingId;
      }

      id = R.id.spinner_sorting;
      Spinner spinnerSorting = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSorting == null) {
        break missingId;
      }

      id = R.id.tv_disclaimer;
      TextView tvDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvDisclaimer == null) {
        break missingId;
      }

      // rootView is passed twice, so getRoot() and blogSwipeLayout return the same
      // SwipeRefreshLayout.
      return new BlogFragBinding((SwipeRefreshLayout) rootView, blogLoading, blogRecycler,
          blogSwipeLayout, containerBg, fabBlog, noEntries, paginationLoading, spinnerSorting,
          tvDisclaimer);
    }
    // Reached only through a break; id holds the ID of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
