/*
 * Binds the dialog_language_settings layout, a ScrollView root holding a cancel button, a
 * languages container and a description text. inflate delegates to bind, which checks all three
 * views and throws on the first one that is missing.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class DialogLanguageSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final LinearLayout languagesContainer;

  @NonNull
  public final TextView widgetLanguageDesc;

  /**
   * Private, so the fields are set only after bind has verified each view exists.
   */
  private DialogLanguageSettingsBinding(@NonNull ScrollView rootView, @NonNull Button cancelBtn,
      @NonNull LinearLayout languagesContainer, @NonNull TextView widgetLanguageDesc) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.languagesContainer = languagesContainer;
    this.widgetLanguageDesc = widgetLanguageDesc;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLanguageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLanguageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the new ScrollView root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_language_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLanguageSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Example: if cancel_btn and languages_container are found but widget_language_desc is not,
    // the break leaves id at R.id.widget_language_desc, and only that name is reported.
    missingId: {
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.languages_container;
      LinearLayout languagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (languagesContainer == null) {
        break missingId;
      }

      id = R.id.widget_language_desc;
      TextView widgetLanguageDesc = ViewBindings.findChildViewById(rootView, id);
      if (widgetLanguageDesc == null) {
        break missingId;
      }

      // The root is cast, not searched for; a root that is not a ScrollView throws
      // ClassCastException.
      return new DialogLanguageSettingsBinding((ScrollView) rootView, cancelBtn, languagesContainer,
          widgetLanguageDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
