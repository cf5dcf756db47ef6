/*
 * Inflates the inmate_detail layout, or accepts a tree that is already inflated, and resolves each
 * required child view by id into a final public field. Both inflate overloads funnel into bind.
 * bind is the only place views are looked up and the only caller of the private constructor. It
 * checks the views one at a time in a fixed order and stops at the first id it cannot find,
 * throwing a NullPointerException that names that id, so a returned instance has every field set.
 * The root LinearLayout is held twice, as rootView for getRoot and as inmateRoot.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.CarouselView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class InmateDetailBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot; it is the same object as inmateRoot because
   * bind passes the cast root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bigA;

  @NonNull
  public final Button detailButton;

  @NonNull
  public final Button extraButton;

  @NonNull
  public final DiscreteSeekBar fontSlider;

  @NonNull
  public final RelativeLayout fontSliderContainer;

  @NonNull
  public final CarouselView inmateCarousel;

  @NonNull
  public final TextView inmateDate;

  @NonNull
  public final WebView inmateDetail;

  @NonNull
  public final TextView inmateName;

  @NonNull
  public final LinearLayout inmateRoot;

  @NonNull
  public final RelativeLayout lastContainer;

  @NonNull
  public final TextView littleA;

  @NonNull
  public final RelativeLayout nextContainer;

  @NonNull
  public final MaterialIconView nextInmate;

  @NonNull
  public final RelativeLayout poweredBy;

  @NonNull
  public final ImageView poweredByLogo;

  @NonNull
  public final MaterialIconView previousInmate;

  @NonNull
  public final Button vineLinkButton;

  /**
   * Only stores its arguments; bind is its only caller and has already rejected every null, so no
   * checks are repeated here.
   */
  private InmateDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView bigA,
      @NonNull Button detailButton, @NonNull Button extraButton,
      @NonNull DiscreteSeekBar fontSlider, @NonNull RelativeLayout fontSliderContainer,
      @NonNull CarouselView inmateCarousel, @NonNull TextView inmateDate,
      @NonNull WebView inmateDetail, @NonNull TextView inmateName,
      @NonNull LinearLayout inmateRoot, @NonNull RelativeLayout lastContainer,
      @NonNull TextView littleA, @NonNull RelativeLayout nextContainer,
      @NonNull MaterialIconView nextInmate, @NonNull RelativeLayout poweredBy,
      @NonNull ImageView poweredByLogo, @NonNull MaterialIconView previousInmate,
      @NonNull Button vineLinkButton) {
    this.rootView = rootView;
    this.bigA = bigA;
    this.detailButton = detailButton;
    this.extraButton = extraButton;
    this.fontSlider = fontSlider;
    this.fontSliderContainer = fontSliderContainer;
    this.inmateCarousel = inmateCarousel;
    this.inmateDate = inmateDate;
    this.inmateDetail = inmateDetail;
    this.inmateName = inmateName;
    this.inmateRoot = inmateRoot;
    this.lastContainer = lastContainer;
    this.littleA = littleA;
    this.nextContainer = nextContainer;
    this.nextInmate = nextInmate;
    this.poweredBy = poweredBy;
    this.poweredByLogo = poweredByLogo;
    this.previousInmate = previousInmate;
    this.vineLinkButton = vineLinkButton;
  }

  /**
   * Returns the root typed as LinearLayout, narrowing the View return of the ViewBinding interface
   * so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent, so the root gets no layout params from a container and
   * is not attached anywhere.
   */
  @NonNull
  public static InmateDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InmateDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false as attachToRoot lets the parent supply layout params while the call still
    // returns the inflated root rather than the parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.inmate_detail, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView is called on null and
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InmateDetailBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the view that was not found.
    int id;
    // Each lookup breaks out of this labelled block on the first null, skipping the remaining
    // lookups and the constructor. For example, if the font slider is missing, bigA, detailButton
    // and extraButton are found, id is left at R.id.font_slider, and the message names that
    // resource.
    missingId: {
      id = R.id.big_a;
      TextView bigA = ViewBindings.findChildViewById(rootView, id);
      if (bigA == null) {
        break missingId;
      }

      id = R.id.detail_button;
      Button detailButton = ViewBindings.findChildViewById(rootView, id);
      if (detailButton == null) {
        break missingId;
      }

      id = R.id.extra_button;
      Button extraButton = ViewBindings.findChildViewById(rootView, id);
      if (extraButton == null) {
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

      id = R.id.inmate_carousel;
      CarouselView inmateCarousel = ViewBindings.findChildViewById(rootView, id);
      if (inmateCarousel == null) {
        break missingId;
      }

      id = R.id.inmate_date;
      TextView inmateDate = ViewBindings.findChildViewById(rootView, id);
      if (inmateDate == null) {
        break missingId;
      }

      id = R.id.inmate_detail;
      WebView inmateDetail = ViewBindings.findChildViewById(rootView, id);
      if (inmateDetail == null) {
        break missingId;
      }

      id = R.id.inmate_name;
      TextView inmateName = ViewBindings.findChildViewById(rootView, id);
      if (inmateName == null) {
        break missingId;
      }

      // The root itself is used here instead of a lookup, so no missing-id check applies to it; a
      // root that is not a LinearLayout fails this cast with a ClassCastException before any later
      // view is looked up.
      LinearLayout inmateRoot = (LinearLayout) rootView;

      id = R.id.last_container;
      RelativeLayout lastContainer = ViewBindings.findChildViewById(rootView, id);
      if (lastContainer == null) {
        break missingId;
      }

      id = R.id.little_a;
      TextView littleA = ViewBindings.findChildViewById(rootView, id);
      if (littleA == null) {
        break missingId;
      }

      id = R.id.next_container;
      RelativeLayout nextContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextContainer == null) {
        break missingId;
      }

      id = R.id.next_inmate;
      MaterialIconView nextInmate = ViewBindings.findChildViewById(rootView, id);
      if (nextInmate == null) {
        break missingId;
      }

      id = R.id.powered_by;
      RelativeLayout poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.powered_by_logo;
      ImageView poweredByLogo = ViewBindings.findChildViewById(rootView, id);
      if (poweredByLogo == null) {
        break missingId;
      }

      id = R.id.previous_inmate;
      MaterialIconView previousInmate = ViewBindings.findChildViewById(rootView, id);
      if (previousInmate == null) {
        break missingId;
      }

      id = R.id.vine_link_button;
      Button vineLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (vineLinkButton == null) {
        break missingId;
      }

      // The same root is cast again for rootView, so rootView and inmateRoot refer to one object.
      return new InmateDetailBinding((LinearLayout) rootView, bigA, detailButton, extraButton,
          fontSlider, fontSliderContainer, inmateCarousel, inmateDate, inmateDetail, inmateName,
          inmateRoot, lastContainer, littleA, nextContainer, nextInmate, poweredBy, poweredByLogo,
          previousInmate, vineLinkButton);
    }
    // Reached only through a break; turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
