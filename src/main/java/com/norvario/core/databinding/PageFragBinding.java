/*
 * Gives typed, non-null references to sixteen views of the page_frag layout and to its
 * RelativeLayout root. The inflate overloads inflate that layout and pass the root to bind. bind
 * looks up each child by ID in a fixed order and builds the binding only when every lookup
 * succeeds. Otherwise it throws a NullPointerException naming the first missing view.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.CarouselView;
import com.norvario.core.components.MultiFab;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class PageFragBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; it holds the view bind received, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bigA;

  @NonNull
  public final Button detailButton;

  @NonNull
  public final LinearLayout extraButtonLayout;

  @NonNull
  public final DiscreteSeekBar fontSlider;

  @NonNull
  public final RelativeLayout fontSliderContainer;

  @NonNull
  public final TextView littleA;

  @NonNull
  public final CarouselView pageCarousel;

  @NonNull
  public final TextView pageDate;

  @NonNull
  public final MultiFab pageFab;

  @NonNull
  public final MaterialIconView pageLeft;

  @NonNull
  public final MaterialIconView pageRight;

  @NonNull
  public final ScrollView pageScroll;

  @NonNull
  public final TextView pageSubtitle;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final WebView pageWebview;

  @NonNull
  public final Button vineLinkButton;

  /**
   * Private so that only bind constructs instances; arguments are stored unchecked because bind
   * has already rejected every missing view.
   */
  private PageFragBinding(@NonNull RelativeLayout rootView, @NonNull TextView bigA,
      @NonNull Button detailButton, @NonNull LinearLayout extraButtonLayout,
      @NonNull DiscreteSeekBar fontSlider, @NonNull RelativeLayout fontSliderContainer,
      @NonNull TextView littleA, @NonNull CarouselView pageCarousel, @NonNull TextView pageDate,
      @NonNull MultiFab pageFab, @NonNull MaterialIconView pageLeft,
      @NonNull MaterialIconView pageRight, @NonNull ScrollView pageScroll,
      @NonNull TextView pageSubtitle, @NonNull TextView pageTitle, @NonNull WebView pageWebview,
      @NonNull Button vineLinkButton) {
    this.rootView = rootView;
    this.bigA = bigA;
    this.detailButton = detailButton;
    this.extraButtonLayout = extraButtonLayout;
    this.fontSlider = fontSlider;
    this.fontSliderContainer = fontSliderContainer;
    this.littleA = littleA;
    this.pageCarousel = pageCarousel;
    this.pageDate = pageDate;
    this.pageFab = pageFab;
    this.pageLeft = pageLeft;
    this.pageRight = pageRight;
    this.pageScroll = pageScroll;
    this.pageSubtitle = pageSubtitle;
    this.pageTitle = pageTitle;
    this.pageWebview = pageWebview;
    this.vineLinkButton = vineLinkButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so no parent-derived layout params are applied to the root's layout_
   * attributes.
   */
  @NonNull
  public static PageFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because it is dereferenced to add the
   * inflated root.
   */
  @NonNull
  public static PageFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed while parent is still supplied, so the inflater derives layout params from
    // parent but leaves attachment to the explicit addView below.
    View root = inflater.inflate(R.layout.page_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a RelativeLayout inflated from this layout; a root of another type
   * throws ClassCastException at the final cast.
   */
  @NonNull
  public static PageFragBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // Any break leaves this labeled block, skips the return and reaches the exception code, with
    // id holding the failed lookup's ID.
    missingId: {
      id = R.id.big_a;
      // findChildViewById searches only the root's descendants, and its generic result is cast to
      // this local's type, so a same-ID view of another class throws ClassCastException instead of
      // yielding null.
      TextView bigA = ViewBindings.findChildViewById(rootView, id);
      if (bigA == null) {
        break missingId;
      }

      id = R.id.detail_button;
      Button detailButton = ViewBindings.findChildViewById(rootView, id);
      if (detailButton == null) {
        break missingId;
      }

      id = R.id.extra_button_layout;
      LinearLayout extraButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraButtonLayout == null) {
        break missingId;
      }

      id = R.id.font_slider;
      DiscreteSeekBar fontSlider = ViewBindings.findChildViewById(rootView, id);
      if (fontSlider == null) {
        break missingId;
      }

      id = R.id.font_slider_container;
      RelativeLayout fontSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (fontSliderContainer == null) {
        break missingId;
      }

      id = R.id.little_a;
      TextView littleA = ViewBindings.findChildViewById(rootView, id);
      if (littleA == null) {
        break missingId;
      }

      id = R.id.page_carousel;
      CarouselView pageCarousel = ViewBindings.findChildViewById(rootView, id);
      if (pageCarousel == null) {
        break missingId;
      }

      id = R.id.page_date;
      TextView pageDate = ViewBindings.findChildViewById(rootView, id);
      if (pageDate == null) {
        break missingId;
      }

      id = R.id.page_fab;
      MultiFab pageFab = ViewBindings.findChildViewById(rootView, id);
      if (pageFab == null) {
        break missingId;
      }

      id = R.id.page_left;
      MaterialIconView pageLeft = ViewBindings.findChildViewById(rootView, id);
      if (pageLeft == null) {
        break missingId;
      }

      id = R.id.page_right;
      MaterialIconView pageRight = ViewBindings.findChildViewById(rootView, id);
      if (pageRight == null) {
        break missingId;
      }

      id = R.id.page_scroll;
      ScrollView pageScroll = ViewBindings.findChildViewById(rootView, id);
      if (pageScroll == null) {
        break missingId;
      }

      id = R.id.page_subtitle;
      TextView pageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pageSubtitle == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.page_webview;
      WebView pageWebview = ViewBindings.findChildViewById(rootView, id);
      if (pageWebview == null) {
        break missingId;
      }

      id = R.id.vine_link_button;
      Button vineLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (vineLinkButton == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeeded; the root cast happens here, after every
      // child has been found.
      return new PageFragBinding((RelativeLayout) rootView, bigA, detailButton, extraButtonLayout,
          fontSlider, fontSliderContainer, littleA, pageCarousel, pageDate, pageFab, pageLeft,
          pageRight, pageScroll, pageSubtitle, pageTitle, pageWebview, vineLinkButton);
    }
    // Reached only through a break, so id names the first missing view in lookup order: if
    // page_date (eighth) and page_title (fourteenth) are both absent, page_date is reported, in
    // the form package:id/page_date.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing ensures callers never receive a binding with unset fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
