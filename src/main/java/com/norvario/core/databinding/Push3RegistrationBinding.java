/*
 * Binds the push3_registration layout, rooted in a RelativeLayout, to eighteen child views. These
 * are five MaterialIconView buttons, a header, holder and title for each of four groups named
 * content, mass, protected and public, and one overall title. Both inflate overloads pass the
 * inflated root to bind. bind resolves every child by id in field order and builds the instance
 * only when all eighteen are present. Otherwise the first missing id is named in a
 * NullPointerException.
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

public final class Push3RegistrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The five button fields are looked up by button_content, button_mass, button_protect,
   * button_public and button_verify, and bind requires all five.
   */
  @NonNull
  public final MaterialIconView buttonContent;

  @NonNull
  public final MaterialIconView buttonMass;

  @NonNull
  public final MaterialIconView buttonProtect;

  @NonNull
  public final MaterialIconView buttonPublic;

  @NonNull
  public final MaterialIconView buttonVerify;

  /**
   * Header, holder and title fields form four parallel sets. Their ids mix styles: camelCase for
   * headers and titles, snake_case for holders. Renaming a field therefore does not change the id
   * that bind looks up.
   */
  @NonNull
  public final RelativeLayout contentHeader;

  @NonNull
  public final LinearLayout contentHolder;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final RelativeLayout massHeader;

  @NonNull
  public final LinearLayout massHolder;

  @NonNull
  public final TextView massTitle;

  @NonNull
  public final RelativeLayout protectedHeader;

  @NonNull
  public final LinearLayout protectedHolder;

  @NonNull
  public final TextView protectedTitle;

  @NonNull
  public final RelativeLayout publicHeader;

  @NonNull
  public final LinearLayout publicHolder;

  @NonNull
  public final TextView publicTitle;

  @NonNull
  public final TextView title;

  /**
   * Takes nineteen arguments in the order bind passes them. Many share a type, so swapping two
   * same-typed arguments still compiles but wires the wrong view to a field.
   */
  private Push3RegistrationBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialIconView buttonContent, @NonNull MaterialIconView buttonMass,
      @NonNull MaterialIconView buttonProtect, @NonNull MaterialIconView buttonPublic,
      @NonNull MaterialIconView buttonVerify, @NonNull RelativeLayout contentHeader,
      @NonNull LinearLayout contentHolder, @NonNull TextView contentTitle,
      @NonNull RelativeLayout massHeader, @NonNull LinearLayout massHolder,
      @NonNull TextView massTitle, @NonNull RelativeLayout protectedHeader,
      @NonNull LinearLayout protectedHolder, @NonNull TextView protectedTitle,
      @NonNull RelativeLayout publicHeader, @NonNull LinearLayout publicHolder,
      @NonNull TextView publicTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonContent = buttonContent;
    this.buttonMass = buttonMass;
    this.buttonProtect = buttonProtect;
    this.buttonPublic = buttonPublic;
    this.buttonVerify = buttonVerify;
    this.contentHeader = contentHeader;
    this.contentHolder = contentHolder;
    this.contentTitle = contentTitle;
    this.massHeader = massHeader;
    this.massHolder = massHolder;
    this.massTitle = massTitle;
    this.protectedHeader = protectedHeader;
    this.protectedHolder = protectedHolder;
    this.protectedTitle = protectedTitle;
    this.publicHeader = publicHeader;
    this.publicHolder = publicHolder;
    this.publicTitle = publicTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Push3RegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Push3RegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view as the RelativeLayout root. Attaching is then
    // done by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.push3_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Push3RegistrationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so the error can name it.
    int id;
    // Lookups run in field order, buttons first. With button_verify and title both missing, the
    // exception names button_verify, the fifth check, because the block exits there.
    missingId: {
      id = R.id.button_content;
      MaterialIconView buttonContent = ViewBindings.findChildViewById(rootView, id);
      if (buttonContent == null) {
        break missingId;
      }

      id = R.id.button_mass;
      MaterialIconView buttonMass = ViewBindings.findChildViewById(rootView, id);
      if (buttonMass == null) {
        break missingId;
      }

      id = R.id.button_protect;
      MaterialIconView buttonProtect = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtect == null) {
        break missingId;
      }

      id = R.id.button_public;
      MaterialIconView buttonPublic = ViewBindings.findChildViewById(rootView, id);
      if (buttonPublic == null) {
        break missingId;
      }

      id = R.id.button_verify;
      MaterialIconView buttonVerify = ViewBindings.findChildViewById(rootView, id);
      if (buttonVerify == null) {
        break missingId;
      }

      // Each group is checked header, holder, then title before the next group starts. A missing
      // massHeader is reported ahead of any missing protected or public view.
      id = R.id.contentHeader;
      RelativeLayout contentHeader = ViewBindings.findChildViewById(rootView, id);
      if (contentHeader == null) {
        break missingId;
      }

      id = R.id.content_holder;
      LinearLayout contentHolder = ViewBindings.findChildViewById(rootView, id);
      if (contentHolder == null) {
        break missingId;
      }

      id = R.id.contentTitle;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.massHeader;
      RelativeLayout massHeader = ViewBindings.findChildViewById(rootView, id);
      if (massHeader == null) {
        break missingId;
      }

      id = R.id.mass_holder;
      LinearLayout massHolder = ViewBindings.findChildViewById(rootView, id);
      if (massHolder == null) {
        break missingId;
      }

      id = R.id.massTitle;
      TextView massTitle = ViewBindings.findChildViewById(rootView, id);
      if (massTitle == null) {
        break missingId;
      }

      id = R.id.protectedHeader;
      RelativeLayout protectedHeader = ViewBindings.findChildViewById(rootView, id);
      if (protectedHeader == null) {
        break missingId;
      }

      id = R.id.protected_holder;
      LinearLayout protectedHolder = ViewBindings.findChildViewById(rootView, id);
      if (protectedHolder == null) {
        break missingId;
      }

      id = R.id.protectedTitle;
      TextView protectedTitle = ViewBindings.findChildViewById(rootView, id);
      if (protectedTitle == null) {
        break missingId;
      }

      id = R.id.publicHeader;
      RelativeLayout publicHeader = ViewBindings.findChildViewById(rootView, id);
      if (publicHeader == null) {
        break missingId;
      }

      id = R.id.public_holder;
      LinearLayout publicHolder = ViewBindings.findChildViewById(rootView, id);
      if (publicHolder == null) {
        break missingId;
      }

      id = R.id.publicTitle;
      TextView publicTitle = ViewBindings.findChildViewById(rootView, id);
      if (publicTitle == null) {
        break missingId;
      }

      // title is checked last, so it is reported only when all seventeen earlier views are
      // present.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, or ClassCastException is thrown
      // before any instance exists.
      return new Push3RegistrationBinding((RelativeLayout) rootView, buttonContent, buttonMass,
          buttonProtect, buttonPublic, buttonVerify, contentHeader, contentHolder, contentTitle,
          massHeader, massHolder, massTitle, protectedHeader, protectedHolder, protectedTitle,
          publicHeader, publicHolder, publicTitle, title);
    }
    // Any break leaves id on the lookup that failed. getResourceName turns it into the full
    // package:id/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
