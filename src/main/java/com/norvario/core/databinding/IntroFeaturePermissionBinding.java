/*
 * Inflates the intro_feature_permission layout or binds an existing tree, exposing its
 * LinearLayout root and four required TextViews. Both inflate overloads go through bind. bind
 * resolves the views in a fixed order (feature_desc, feature_name, feature_names, feature_perms)
 * and stops at the first one not found with a NullPointerException naming it. A returned instance
 * therefore has all four fields set.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class IntroFeaturePermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView featureDesc;

  @NonNull
  public final TextView featureName;

  @NonNull
  public final TextView featureNames;

  @NonNull
  public final TextView featurePerms;

  /**
   * Private, so bind is the only path to an instance and its null checks cannot be bypassed.
   */
  private IntroFeaturePermissionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView featureDesc, @NonNull TextView featureName, @NonNull TextView featureNames,
      @NonNull TextView featurePerms) {
    this.rootView = rootView;
    this.featureDesc = featureDesc;
    this.featureName = featureName;
    this.featureNames = featureNames;
    this.featurePerms = featurePerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroFeaturePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroFeaturePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; the view is attached separately so
    // the return value stays the layout's root.
    View root = inflater.inflate(R.layout.intro_feature_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroFeaturePermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.feature_desc;
      TextView featureDesc = ViewBindings.findChildViewById(rootView, id);
      if (featureDesc == null) {
        break missingId;
      }

      id = R.id.feature_name;
      TextView featureName = ViewBindings.findChildViewById(rootView, id);
      if (featureName == null) {
        break missingId;
      }

      // feature_names is a separate id from the feature_name checked just above, and both must be
      // present.
      id = R.id.feature_names;
      TextView featureNames = ViewBindings.findChildViewById(rootView, id);
      if (featureNames == null) {
        break missingId;
      }

      id = R.id.feature_perms;
      TextView featurePerms = ViewBindings.findChildViewById(rootView, id);
      if (featurePerms == null) {
        break missingId;
      }

      return new IntroFeaturePermissionBinding((LinearLayout) rootView, featureDesc, featureName,
          featureNames, featurePerms);
    }
    // Example: if only feature_perms is missing, the first three lookups succeed and the message
    // names feature_perms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
