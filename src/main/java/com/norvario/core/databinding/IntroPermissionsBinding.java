/*
 * Inflates the intro_permissions layout or binds an existing tree, holding its LinearLayout root
 * and the RecyclerView found under id feature_permissions. Both inflate overloads route through
 * bind, the single place the view is looked up and the only caller of the private constructor.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class IntroPermissionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView featurePermissions;

  private IntroPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView featurePermissions) {
    this.rootView = rootView;
    this.featurePermissions = featurePermissions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.intro_permissions, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroPermissionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one view is required, so the missing-id path can only report feature_permissions.
      id = R.id.feature_permissions;
      RecyclerView featurePermissions = ViewBindings.findChildViewById(rootView, id);
      if (featurePermissions == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new IntroPermissionsBinding((LinearLayout) rootView, featurePermissions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
