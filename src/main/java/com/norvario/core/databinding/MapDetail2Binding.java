/*
 * Gives typed, non-null references to eighteen views of the map_detail2 layout and to its
 * NestedScrollView root. Both inflate overloads inflate that layout and pass the new root to bind.
 * bind looks up each child by ID in a fixed order and calls the private constructor only once
 * every lookup has succeeded. If a view is absent, bind stops at the first gap and throws a
 * NullPointerException naming that resource.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.components.SpecialMapView;
import com.norvario.core.components.WormDotsIndicator;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class MapDetail2Binding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; bind casts the view it receives to
   * NestedScrollView before it gets here, so a root of another type never reaches this field.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field below is final and set once by the private constructor, which bind calls
   * only after all eighteen lookups returned non-null views, so no field is ever null on a built
   * binding.
   */
  @NonNull
  public final RelativeLayout addressHeader;

  @NonNull
  public final MaterialIconView mapChevron;

  @NonNull
  public final AppCompatTextView mapDetailAddress;

  @NonNull
  public final WebView mapDetailDescription;

  @NonNull
  public final CardView mapDetailDescriptionCard;

  @NonNull
  public final WormDotsIndicator mapDetailDots;

  @NonNull
  public final TextView mapDetailHeader;

  @NonNull
  public final RecyclerView mapDetailList;

  @NonNull
  public final SpecialMapView mapDetailMap2;

  @NonNull
  public final ImageView mapDetailPin;

  @NonNull
  public final LinearLayout mapDetailRoot;

  @NonNull
  public final AppCompatTextView mapDetailSubtitle;

  @NonNull
  public final AppCompatTextView mapDetailTags;

  @NonNull
  public final AppCompatTextView mapDetailTitle;

  @NonNull
  public final ViewPager mapDetailViewPager;

  @NonNull
  public final TextView mapTextDetail;

  @NonNull
  public final ConstraintLayout mapTitleHolder;

  @NonNull
  public final CardView tagsCard;

  /**
   * Private so that bind is the only way to create an instance; it stores its arguments unchecked
   * and relies on bind having rejected every missing view first.
   */
  private MapDetail2Binding(@NonNull NestedScrollView rootView,
      @NonNull RelativeLayout addressHeader, @NonNull MaterialIconView mapChevron,
      @NonNull AppCompatTextView mapDetailAddress, @NonNull WebView mapDetailDescription,
      @NonNull CardView mapDetailDescriptionCard, @NonNull WormDotsIndicator mapDetailDots,
      @NonNull TextView mapDetailHeader, @NonNull RecyclerView mapDetailList,
      @NonNull SpecialMapView mapDetailMap2, @NonNull ImageView mapDetailPin,
      @NonNull LinearLayout mapDetailRoot, @NonNull AppCompatTextView mapDetailSubtitle,
      @NonNull AppCompatTextView mapDetailTags, @NonNull AppCompatTextView mapDetailTitle,
      @NonNull ViewPager mapDetailViewPager, @NonNull TextView mapTextDetail,
      @NonNull ConstraintLayout mapTitleHolder, @NonNull CardView tagsCard) {
    this.rootView = rootView;
    this.addressHeader = addressHeader;
    this.mapChevron = mapChevron;
    this.mapDetailAddress = mapDetailAddress;
    this.mapDetailDescription = mapDetailDescription;
    this.mapDetailDescriptionCard = mapDetailDescriptionCard;
    this.mapDetailDots = mapDetailDots;
    this.mapDetailHeader = mapDetailHeader;
    this.mapDetailList = mapDetailList;
    this.mapDetailMap2 = mapDetailMap2;
    this.mapDetailPin = mapDetailPin;
    this.mapDetailRoot = mapDetailRoot;
    this.mapDetailSubtitle = mapDetailSubtitle;
    this.mapDetailTags = mapDetailTags;
    this.mapDetailTitle = mapDetailTitle;
    this.mapDetailViewPager = mapDetailViewPager;
    this.mapTextDetail = mapTextDetail;
    this.mapTitleHolder = mapTitleHolder;
    this.tagsCard = tagsCard;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the inflater has no container to build layout params from and the
   * root's layout_ attributes are not applied until some parent assigns params.
   */
  @NonNull
  public static MapDetail2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * new root.
   */
  @NonNull
  public static MapDetail2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false while still supplying parent lets the inflater build layout params suited to
    // that parent without attaching, leaving attachment to the explicit addView below.
    View root = inflater.inflate(R.layout.map_detail2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree inflated from this layout, not only one from inflate; the view passed in must
   * be a NestedScrollView or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static MapDetail2Binding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // A break out of this labeled block skips the return and falls through to the exception code,
    // with id still holding the failed lookup's ID.
    missingId: {
      id = R.id.address_header;
      // findChildViewById searches the root's descendants, not the root itself, and its generic
      // result is cast to the local's type, so a view with this ID but another class throws
      // ClassCastException rather than yielding null.
      RelativeLayout addressHeader = ViewBindings.findChildViewById(rootView, id);
      if (addressHeader == null) {
        break missingId;
      }

      id = R.id.map_chevron;
      MaterialIconView mapChevron = ViewBindings.findChildViewById(rootView, id);
      if (mapChevron == null) {
        break missingId;
      }

      id = R.id.map_detail_address;
      AppCompatTextView mapDetailAddress = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailAddress == null) {
        break missingId;
      }

      id = R.id.map_detail_description;
      WebView mapDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailDescription == null) {
        break missingId;
      }

      id = R.id.map_detail_description_card;
      CardView mapDetailDescriptionCard = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailDescriptionCard == null) {
        break missingId;
      }

      id = R.id.map_detail_dots;
      WormDotsIndicator mapDetailDots = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailDots == null) {
        break missingId;
      }

      id = R.id.map_detail_header;
      TextView mapDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailHeader == null) {
        break missingId;
      }

      id = R.id.map_detail_list;
      RecyclerView mapDetailList = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailList == null) {
        break missingId;
      }

      id = R.id.map_detail_map2;
      SpecialMapView mapDetailMap2 = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailMap2 == null) {
        break missingId;
      }

      id = R.id.map_detail_pin;
      ImageView mapDetailPin = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailPin == null) {
        break missingId;
      }

      id = R.id.map_detail_root;
      LinearLayout mapDetailRoot = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailRoot == null) {
        break missingId;
      }

      id = R.id.map_detail_subtitle;
      AppCompatTextView mapDetailSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailSubtitle == null) {
        break missingId;
      }

      id = R.id.map_detail_tags;
      AppCompatTextView mapDetailTags = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailTags == null) {
        break missingId;
      }

      id = R.id.map_detail_title;
      AppCompatTextView mapDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailTitle == null) {
        break missingId;
      }

      id = R.id.map_detail_view_pager;
      ViewPager mapDetailViewPager = ViewBindings.findChildViewById(rootView, id);
      if (mapDetailViewPager == null) {
        break missingId;
      }

      id = R.id.map_text_detail;
      TextView mapTextDetail = ViewBindings.findChildViewById(rootView, id);
      if (mapTextDetail == null) {
        break missingId;
      }

      id = R.id.map_title_holder;
      ConstraintLayout mapTitleHolder = ViewBindings.findChildViewById(rootView, id);
      if (mapTitleHolder == null) {
        break missingId;
      }

      id = R.id.tags_card;
      CardView tagsCard = ViewBindings.findChildViewById(rootView, id);
      if (tagsCard == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; because the root cast comes last, a wrongly
      // typed root is detected only after all children were found.
      return new MapDetail2Binding((NestedScrollView) rootView, addressHeader, mapChevron,
          mapDetailAddress, mapDetailDescription, mapDetailDescriptionCard, mapDetailDots,
          mapDetailHeader, mapDetailList, mapDetailMap2, mapDetailPin, mapDetailRoot,
          mapDetailSubtitle, mapDetailTags, mapDetailTitle, mapDetailViewPager, mapTextDetail,
          mapTitleHolder, tagsCard);
    }
    // Reached only through a break, so id names the first missing view in lookup order: if both
    // map_chevron (second) and tags_card (eighteenth) are absent, map_chevron is reported, as a
    // name of the form package:id/map_chevron.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never hold a binding with unset fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
