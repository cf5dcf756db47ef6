/*
 * Binds the push2_channels layout, whose root is a ScrollView, to three LinearLayouts and three
 * CardViews for content updates, mass alerts and message alerts. Each inflate overload hands the
 * inflated root to bind. bind resolves all six views by id in field order and returns only when
 * every one is found. Otherwise it throws a NullPointerException naming the first id it could not
 * resolve.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

public final class Push2ChannelsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each LinearLayout and its matching Parent CardView are separate lookups by separate ids, so
   * the layout must contain both views for every section.
   */
  @NonNull
  public final LinearLayout contentUpdate;

  @NonNull
  public final CardView contentUpdateParent;

  @NonNull
  public final LinearLayout massAlerts;

  @NonNull
  public final CardView massAlertsParent;

  @NonNull
  public final LinearLayout messageAlerts;

  @NonNull
  public final CardView messageAlertsParent;

  private Push2ChannelsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout contentUpdate, @NonNull CardView contentUpdateParent,
      @NonNull LinearLayout massAlerts, @NonNull CardView massAlertsParent,
      @NonNull LinearLayout messageAlerts, @NonNull CardView messageAlertsParent) {
    this.rootView = rootView;
    this.contentUpdate = contentUpdate;
    this.contentUpdateParent = contentUpdateParent;
    this.massAlerts = massAlerts;
    this.massAlertsParent = massAlertsParent;
    this.messageAlerts = messageAlerts;
    this.messageAlertsParent = messageAlertsParent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static Push2ChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Push2ChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters here. Attaching is done by addView, so bind
    // always gets the ScrollView; a true flag with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.push2_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Push2ChannelsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so the error can name it.
    int id;
    // The checks stop at the first gap. If mass_alerts and message_alerts_parent are both absent,
    // the break happens at mass_alerts, the third lookup, and only that name is reported.
    missingId: {
      id = R.id.content_update;
      LinearLayout contentUpdate = ViewBindings.findChildViewById(rootView, id);
      if (contentUpdate == null) {
        break missingId;
      }

      id = R.id.content_update_parent;
      CardView contentUpdateParent = ViewBindings.findChildViewById(rootView, id);
      if (contentUpdateParent == null) {
        break missingId;
      }

      id = R.id.mass_alerts;
      LinearLayout massAlerts = ViewBindings.findChildViewById(rootView, id);
      if (massAlerts == null) {
        break missingId;
      }

      id = R.id.mass_alerts_parent;
      CardView massAlertsParent = ViewBindings.findChildViewById(rootView, id);
      if (massAlertsParent == null) {
        break missingId;
      }

      id = R.id.message_alerts;
      LinearLayout messageAlerts = ViewBindings.findChildViewById(rootView, id);
      if (messageAlerts == null) {
        break missingId;
      }

      id = R.id.message_alerts_parent;
      CardView messageAlertsParent = ViewBindings.findChildViewById(rootView, id);
      if (messageAlertsParent == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView, or a ClassCastException is thrown
      // here.
      return new Push2ChannelsBinding((ScrollView) rootView, contentUpdate, contentUpdateParent,
          massAlerts, massAlertsParent, messageAlerts, messageAlertsParent);
    }
    // getResourceName turns the numeric id into its full resource name, of the form
    // package:id/entry, which the message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
