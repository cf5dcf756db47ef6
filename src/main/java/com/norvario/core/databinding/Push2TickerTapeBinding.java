/*
 * Binds the push2_ticker_tape layout, whose root is a RelativeLayout, with typed references to its
 * ticker text, background image and default text view. tickerRoot is not looked up: it is the root
 * itself, so tickerRoot and getRoot() return the same object. bind throws a NullPointerException
 * naming whichever of ticker, tickerBG or ticker_default it finds missing first.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class Push2TickerTapeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView ticker;

  @NonNull
  public final ImageView tickerBG;

  /**
   * findChildViewById returns its generic type unchecked, so if the ticker_default view is not an
   * AppCompatTextView, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView tickerDefault;

  @NonNull
  public final RelativeLayout tickerRoot;

  private Push2TickerTapeBinding(@NonNull RelativeLayout rootView, @NonNull TextView ticker,
      @NonNull ImageView tickerBG, @NonNull AppCompatTextView tickerDefault,
      @NonNull RelativeLayout tickerRoot) {
    this.rootView = rootView;
    this.ticker = ticker;
    this.tickerBG = tickerBG;
    this.tickerDefault = tickerDefault;
    this.tickerRoot = tickerRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Push2TickerTapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Push2TickerTapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.push2_ticker_tape, parent, false);
    // Attaching happens after inflation so that bind sees the RelativeLayout root. With true here,
    // the parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Push2TickerTapeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.ticker;
      TextView ticker = ViewBindings.findChildViewById(rootView, id);
      if (ticker == null) {
        break missingId;
      }

      id = R.id.tickerBG;
      ImageView tickerBG = ViewBindings.findChildViewById(rootView, id);
      if (tickerBG == null) {
        break missingId;
      }

      id = R.id.ticker_default;
      AppCompatTextView tickerDefault = ViewBindings.findChildViewById(rootView, id);
      if (tickerDefault == null) {
        break missingId;
      }

      // The root doubles as tickerRoot, so this step needs no id lookup and cannot fail the
      // missing-view check; it can fail only the cast.
      RelativeLayout tickerRoot = (RelativeLayout) rootView;

      return new Push2TickerTapeBinding((RelativeLayout) rootView, ticker, tickerBG, tickerDefault,
          tickerRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
