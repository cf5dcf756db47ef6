/*
 * Gives typed, non-null references to the views of the offender_watch_detail_frag layout, whose
 * root is a ConstraintLayout. The inflate overloads inflate the layout and hand the root to bind,
 * which looks up twenty-two child views by ID in a fixed order. The root is not looked up but cast
 * and exposed twice, as offenderRoot and through getRoot. The constructor runs only when every
 * lookup has succeeded. Otherwise bind throws a NullPointerException naming the first missing
 * view.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;
import com.norvario.core.components.CarouselView;
import com.norvario.core.components.SpecialMapView;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class OffenderWatchDetailFragBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; the public offenderRoot field refers to this same object, so
   * either reference can be used interchangeably.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bigA;

  @NonNull
  public final Button cvSubmitTip1;

  @NonNull
  public final DiscreteSeekBar fontSlider;

  @NonNull
  public final RelativeLayout fontSliderContainer;

  @NonNull
  public final RelativeLayout lastContainer;

  @NonNull
  public final TextView littleA;

  @NonNull
  public final Button locationBasedAlerts;

  @NonNull
  public final SpecialMapView mapViewSmall;

  @NonNull
  public final RelativeLayout nextContainer;

  @NonNull
  public final MaterialIconView nextOffender;

  @NonNull
  public final TextView offenderAddressTv;

  @NonNull
  public final CarouselView offenderCaro;

  @NonNull
  public final WebView offenderDetailView;

  @NonNull
  public final TextView offenderDistanceTV;

  @NonNull
  public final Button offenderIdAlerts;

  @NonNull
  public final LinearLayout offenderLinLayout;

  @NonNull
  public final TextView offenderNameTv;

  /**
   * Not found by ID: bind assigns the root view itself here, because a child lookup never matches
   * the root, so this field and getRoot return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout offenderRoot;

  @NonNull
  public final ScrollView offenderScrollView;

  @NonNull
  public final TextView offenderStatusTv;

  @NonNull
  public final ImageView offenderWatchDetailButton;

  @NonNull
  public final MaterialIconView previousOffender;

  @NonNull
  public final Button safetyAppButton;

  /**
   * Private, so bind is the only caller; it takes the root twice, once as rootView and once as
   * offenderRoot, and stores every argument unchecked.
   */
  private OffenderWatchDetailFragBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bigA,
      @NonNull Button cvSubmitTip1, @NonNull DiscreteSeekBar fontSlider,
      @NonNull RelativeLayout fontSliderContainer, @NonNull RelativeLayout lastContainer,
      @NonNull TextView littleA, @NonNull Button locationBasedAlerts,
      @NonNull SpecialMapView mapViewSmall, @NonNull RelativeLayout nextContainer,
      @NonNull MaterialIconView nextOffender, @NonNull TextView offenderAddressTv,
      @NonNull CarouselView offenderCaro, @NonNull WebView offenderDetailView,
      @NonNull TextView offenderDistanceTV, @NonNull Button offenderIdAlerts,
      @NonNull LinearLayout offenderLinLayout, @NonNull TextView offenderNameTv,
      @NonNull ConstraintLayout offenderRoot, @NonNull ScrollView offenderScrollView,
      @NonNull TextView offenderStatusTv, @NonNull ImageView offenderWatchDetailButton,
      @NonNull MaterialIconView previousOffender, @NonNull Button safetyAppButton) {
    this.rootView = rootView;
    this.bigA = bigA;
    this.cvSubmitTip1 = cvSubmitTip1;
    this.fontSlider = fontSlider;
    this.fontSliderContainer = fontSliderContainer;
    this.lastContainer = lastContainer;
    this.littleA = littleA;
    this.locationBasedAlerts = locationBasedAlerts;
    this.mapViewSmall = mapViewSmall;
    this.nextContainer = nextContainer;
    this.nextOffender = nextOffender;
    this.offenderAddressTv = offenderAddressTv;
    this.offenderCaro = offenderCaro;
    this.offenderDetailView = offenderDetailView;
    this.offenderDistanceTV = offenderDistanceTV;
    this.offenderIdAlerts = offenderIdAlerts;
    this.offenderLinLayout = offenderLinLayout;
    this.offenderNameTv = offenderNameTv;
    this.offenderRoot = offenderRoot;
    this.offenderScrollView = offenderScrollView;
    this.offenderStatusTv = offenderStatusTv;
    this.offenderWatchDetailButton = offenderWatchDetailButton;
    this.previousOffender = previousOffender;
    this.safetyAppButton = safetyAppButton;
  }

  /**
   * Returns the same object as the offenderRoot field.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the root's layout_ attributes get no parent-derived layout params until
   * the view is later added somewhere.
   */
  @NonNull
  public static OffenderWatchDetailFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, because it is dereferenced to add the
   * inflated root.
   */
  @NonNull
  public static OffenderWatchDetailFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false while supplying parent lets the inflater derive layout params from parent
    // without attaching, so attachment happens only through the explicit addView below.
    View root = inflater.inflate(R.layout.offender_watch_detail_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a ConstraintLayout inflated from this layout; unlike the other
   * bindings, the root cast happens partway through the lookups rather than only at the end.
   */
  @NonNull
  public static OffenderWatchDetailFragBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // A break anywhere in this labeled block skips the return and continues at the exception code,
    // with id holding the ID of the lookup that failed.
    missingId: {
      id = R.id.big_a;
      // findChildViewById searches only the root's descendants, and its generic result is cast to
      // this local's type, so a view with this ID but another class throws ClassCastException
      // instead of returning null.
      TextView bigA = ViewBindings.findChildViewById(rootView, id);
      if (bigA == null) {
        break missingId;
      }

      id = R.id.cv_submit_tip1;
      Button cvSubmitTip1 = ViewBindings.findChildViewById(rootView, id);
      if (cvSubmitTip1 == null) {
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

      id = R.id.location_based_alerts;
      Button locationBasedAlerts = ViewBindings.findChildViewById(rootView, id);
      if (locationBasedAlerts == null) {
        break missingId;
      }

      id = R.id.map_view_small;
      SpecialMapView mapViewSmall = ViewBindings.findChildViewById(rootView, id);
      if (mapViewSmall == null) {
        break missingId;
      }

      id = R.id.next_container;
      RelativeLayout nextContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextContainer == null) {
        break missingId;
      }

      id = R.id.next_offender;
      MaterialIconView nextOffender = ViewBindings.findChildViewById(rootView, id);
      if (nextOffender == null) {
        break missingId;
      }

      id = R.id.offender_address_tv;
      TextView offenderAddressTv = ViewBindings.findChildViewById(rootView, id);
      if (offenderAddressTv == null) {
        break missingId;
      }

      id = R.id.offender_caro;
      CarouselView offenderCaro = ViewBindings.findChildViewById(rootView, id);
      if (offenderCaro == null) {
        break missingId;
      }

      id = R.id.offender_detail_view;
      WebView offenderDetailView = ViewBindings.findChildViewById(rootView, id);
      if (offenderDetailView == null) {
        break missingId;
      }

      id = R.id.offender_distance_TV;
      TextView offenderDistanceTV = ViewBindings.findChildViewById(rootView, id);
      if (offenderDistanceTV == null) {
        break missingId;
      }

      id = R.id.offender_id_alerts;
      Button offenderIdAlerts = ViewBindings.findChildViewById(rootView, id);
      if (offenderIdAlerts == null) {
        break missingId;
      }

      id = R.id.offender_linLayout;
      LinearLayout offenderLinLayout = ViewBindings.findChildViewById(rootView, id);
      if (offenderLinLayout == null) {
        break missingId;
      }

      id = R.id.offender_name_tv;
      TextView offenderNameTv = ViewBindings.findChildViewById(rootView, id);
      if (offenderNameTv == null) {
        break missingId;
      }

      // The root view itself is the offender root layout.
      ConstraintLayout offenderRoot = (ConstraintLayout) rootView;

      // The root cast above runs before this lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException before the last five IDs are checked, even if one of them is
      // also missing.
      id = R.id.offender_scroll_view;
      ScrollView offenderScrollView = ViewBindings.findChildViewById(rootView, id);
      if (offenderScrollView == null) {
        break missingId;
      }

      id = R.id.offender_status_tv;
      TextView offenderStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (offenderStatusTv == null) {
        break missingId;
      }

      id = R.id.offender_watch_detail_button;
      ImageView offenderWatchDetailButton = ViewBindings.findChildViewById(rootView, id);
      if (offenderWatchDetailButton == null) {
        break missingId;
      }

      id = R.id.previous_offender;
      MaterialIconView previousOffender = ViewBindings.findChildViewById(rootView, id);
      if (previousOffender == null) {
        break missingId;
      }

      id = R.id.safety_app_button;
      Button safetyAppButton = ViewBindings.findChildViewById(rootView, id);
      if (safetyAppButton == null) {
        break missingId;
      }

      // Passes the root cast twice, once for getRoot and once as offenderRoot; both arguments are
      // the same object.
      return new OffenderWatchDetailFragBinding((ConstraintLayout) rootView, bigA, cvSubmitTip1,
          fontSlider, fontSliderContainer, lastContainer, littleA, locationBasedAlerts, mapViewSmall,
          nextContainer, nextOffender, offenderAddressTv, offenderCaro, offenderDetailView,
          offenderDistanceTV, offenderIdAlerts, offenderLinLayout, offenderNameTv, offenderRoot,
          offenderScrollView, offenderStatusTv, offenderWatchDetailButton, previousOffender,
          safetyAppButton);
    }
    // Reached only through a break, so id names the first missing view in lookup order: if
    // offender_name_tv (seventeenth) and previous_offender (twenty-first) are both absent,
    // offender_name_tv is reported, as a name of the form package:id/offender_name_tv.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null guarantees a caller never receives a binding with unset
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
