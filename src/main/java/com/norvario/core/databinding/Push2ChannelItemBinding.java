/*
 * Binds one channel item, whose root is a CardView, and exposes its name text, lock icon and
 * registration switch. Both inflate overloads pass the inflated root to bind. bind resolves the
 * three children by id in a fixed order and fails with a NullPointerException naming the first one
 * missing.
 */
package com.norvario.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvario.core.R;

import net.steamcrafted.materialiconlib.MaterialIconView;

public final class Push2ChannelItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final MaterialIconView lockpic;

  @NonNull
  public final Switch regSwitch;

  private Push2ChannelItemBinding(@NonNull CardView rootView, @NonNull TextView channelName,
      @NonNull MaterialIconView lockpic, @NonNull Switch regSwitch) {
    this.rootView = rootView;
    this.channelName = channelName;
    this.lockpic = lockpic;
    this.regSwitch = regSwitch;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static Push2ChannelItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters have no parent to apply to and
    // the card stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Push2ChannelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.push2_channel_item, parent, false);
    // The card is attached here, after inflating with false, because inflating with true would
    // return the parent instead of the card. attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Push2ChannelItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.lockpic;
      MaterialIconView lockpic = ViewBindings.findChildViewById(rootView, id);
      if (lockpic == null) {
        break missingId;
      }

      id = R.id.reg_switch;
      Switch regSwitch = ViewBindings.findChildViewById(rootView, id);
      if (regSwitch == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a CardView; any other root type throws
      // ClassCastException here.
      return new Push2ChannelItemBinding((CardView) rootView, channelName, lockpic, regSwitch);
    }
    // This line is reached only through a break, with id holding the resource that was not found;
    // for example reg_switch when only the switch is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
