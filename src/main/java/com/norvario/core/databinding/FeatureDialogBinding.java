/*
 * Binds the feature_dialog layout into typed fields: three buttons, a description text, an inner
 * LinearLayout and the ScrollView root. inflate creates the tree and calls bind. bind looks up
 * each descendant by ID and throws, naming the ID, when one is absent. The root appears twice, as
 * getRoot() and as the public root field.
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

public final class FeatureDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button featureDialogCall;

  @NonNull
  public final TextView featureDialogDescription;

  @NonNull
  public final Button featureDialogEmail;

  @NonNull
  public final Button featureDialogWebsite;

  @NonNull
  public final LinearLayout linearRoot;

  /**
   * Refers to the same ScrollView that getRoot() returns, because bind assigns both from the root
   * view.
   */
  @NonNull
  public final ScrollView root;

  private FeatureDialogBinding(@NonNull ScrollView rootView, @NonNull Button featureDialogCall,
      @NonNull TextView featureDialogDescription, @NonNull Button featureDialogEmail,
      @NonNull Button featureDialogWebsite, @NonNull LinearLayout linearRoot,
      @NonNull ScrollView root) {
    this.rootView = rootView;
    this.featureDialogCall = featureDialogCall;
    this.featureDialogDescription = featureDialogDescription;
    this.featureDialogEmail = featureDialogEmail;
    this.featureDialogWebsite = featureDialogWebsite;
    this.linearRoot = linearRoot;
    this.root = root;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FeatureDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeatureDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the new root, not the parent, is what bind receives; any attaching
    // happens in the step below.
    View root = inflater.inflate(R.layout.feature_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeatureDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks to the code after this block, leaving id at the ID that was not
    // found.
    missingId: {
      id = R.id.feature_dialog_call;
      Button featureDialogCall = ViewBindings.findChildViewById(rootView, id);
      if (featureDialogCall == null) {
        break missingId;
      }

      id = R.id.feature_dialog_description;
      TextView featureDialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (featureDialogDescription == null) {
        break missingId;
      }

      id = R.id.feature_dialog_email;
      Button featureDialogEmail = ViewBindings.findChildViewById(rootView, id);
      if (featureDialogEmail == null) {
        break missingId;
      }

      id = R.id.feature_dialog_website;
      Button featureDialogWebsite = ViewBindings.findChildViewById(rootView, id);
      if (featureDialogWebsite == null) {
        break missingId;
      }

      // This ID is camel case, unlike the others, so the lookup and any error message use
      // linearRoot exactly as written.
      id = R.id.linearRoot;
      LinearLayout linearRoot = ViewBindings.findChildViewById(rootView, id);
      if (linearRoot == null) {
        break missingId;
      }

      // Taken by casting, because the ID search only visits descendants and would never return the
      // root itself.
      ScrollView root = (ScrollView) rootView;

      return new FeatureDialogBinding((ScrollView) rootView, featureDialogCall,
          featureDialogDescription, featureDialogEmail, featureDialogWebsite, linearRoot, root);
    }
    // Runs only after a break, so id is always the last ID tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
