/*
 * Binds the push3_history_frag layout, rooted in a ConstraintLayout, to its history RecyclerView,
 * refresh TextView and SwipeRefreshLayout. historyRoot is the root view itself rather than a
 * looked-up child, so it and getRoot() are one object. Both inflate overloads end in bind, which
 * resolves the three children by id and throws a NullPointerException naming the first missing
 * one.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class Push3HistoryFragBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView history;

  @NonNull
  public final TextView historyRefresh;

  @NonNull
  public final ConstraintLayout historyRoot;

  @NonNull
  public final SwipeRefreshLayout historySwipe;

  private Push3HistoryFragBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView history, @NonNull TextView historyRefresh,
      @NonNull ConstraintLayout historyRoot, @NonNull SwipeRefreshLayout historySwipe) {
    this.rootView = rootView;
    this.history = history;
    this.historyRefresh = historyRefresh;
    this.historyRoot = historyRoot;
    this.historySwipe = historySwipe;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Push3HistoryFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Push3HistoryFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. The explicit addView below attaches the view,
    // and a null parent with attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.push3_history_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Push3HistoryFragBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so the error can name it.
    int id;
    // Lookup order is history, history_refresh, then history_swipe; with all three absent, the
    // message names history.
    missingId: {
      id = R.id.history;
      RecyclerView history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      id = R.id.history_refresh;
      TextView historyRefresh = ViewBindings.findChildViewById(rootView, id);
      if (historyRefresh == null) {
        break missingId;
      }

      // This assignment sits between lookups but does not touch id. A later failure at
      // history_swipe still reports history_swipe, because id is set again before that lookup.
      ConstraintLayout historyRoot = (ConstraintLayout) rootView;

      id = R.id.history_swipe;
      SwipeRefreshLayout historySwipe = ViewBindings.findChildViewById(rootView, id);
      if (historySwipe == null) {
        break missingId;
      }

      return new Push3HistoryFragBinding((ConstraintLayout) rootView, history, historyRefresh,
          historyRoot, historySwipe);
    }
    // id still holds the failed lookup's resource; for example, a layout without history_refresh
    // produces a message ending in id/history_refresh.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
