/*
 * Binds the push3_ticker_tape layout, rooted in a RelativeLayout, to its active-push count and
 * layout, background, divider, go icon and message text. The ticker field is the root itself, not
 * a looked-up child, so ticker and getRoot() return the same object. Both inflate overloads end in
 * bind, which resolves the six children by id. It throws a NullPointerException naming the first
 * missing one.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class Push3TickerTapeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView activePushCount;

  @NonNull
  public final LinearLayout activePushLayout;

  @NonNull
  public final RelativeLayout push3TickerBg;

  @NonNull
  public final RelativeLayout ticker;

  /**
   * Typed as plain View, so the ticker_div lookup accepts any view class and cannot fail at
   * assignment by type.
   */
  @NonNull
  public final View tickerDiv;

  @NonNull
  public final MaterialIconView tickerGo;

  @NonNull
  public final TextView tickerMessage;

  private Push3TickerTapeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView activePushCount, @NonNull LinearLayout activePushLayout,
      @NonNull RelativeLayout push3TickerBg, @NonNull RelativeLayout ticker,
      @NonNull View tickerDiv, @NonNull MaterialIconView tickerGo,
      @NonNull TextView tickerMessage) {
    this.rootView = rootView;
    this.activePushCount = activePushCount;
    this.activePushLayout = activePushLayout;
    this.push3TickerBg = push3TickerBg;
    this.ticker = ticker;
    this.tickerDiv = tickerDiv;
    this.tickerGo = tickerGo;
    this.tickerMessage = tickerMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Push3TickerTapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Push3TickerTapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only layout parameters. Attachment happens through addView, so bind gets
    // the RelativeLayout root, and a null parent with true throws a NullPointerException.
    View root = inflater.inflate(R.layout.push3_ticker_tape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Push3TickerTapeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.active_push_count;
      TextView activePushCount = ViewBindings.findChildViewById(rootView, id);
      if (activePushCount == null) {
        break missingId;
      }

      id = R.id.active_push_layout;
      LinearLayout activePushLayout = ViewBindings.findChildViewById(rootView, id);
      if (activePushLayout == null) {
        break missingId;
      }

      // push3_ticker_bg is a RelativeLayout looked up separately from the root, so it must exist
      // as its own child, distinct from the ticker field.
      id = R.id.push3_ticker_bg;
      RelativeLayout push3TickerBg = ViewBindings.findChildViewById(rootView, id);
      if (push3TickerBg == null) {
        break missingId;
      }

      // The root is reused as ticker without a lookup. id keeps push3_ticker_bg until ticker_div
      // is assigned, which is harmless because no break occurs between.
      RelativeLayout ticker = (RelativeLayout) rootView;

      id = R.id.ticker_div;
      View tickerDiv = ViewBindings.findChildViewById(rootView, id);
      if (tickerDiv == null) {
        break missingId;
      }

      id = R.id.ticker_go;
      MaterialIconView tickerGo = ViewBindings.findChildViewById(rootView, id);
      if (tickerGo == null) {
        break missingId;
      }

      id = R.id.ticker_message;
      TextView tickerMessage = ViewBindings.findChildViewById(rootView, id);
      if (tickerMessage == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as ticker.
      return new Push3TickerTapeBinding((RelativeLayout) rootView, activePushCount,
          activePushLayout, push3TickerBg, ticker, tickerDiv, tickerGo, tickerMessage);
    }
    // The message names the first failed lookup in the order active_push_count,
    // active_push_layout, push3_ticker_bg, ticker_div, ticker_go, ticker_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
