/*
 * Assigns a ViewHolder's avatarImage from its item view, checked to be a LeaderboardAvatar, and
 * fails if the view is missing or of another type. unbind sets the field to null and clears its
 * own target, so a second call throws IllegalStateException.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.LeaderboardAvatar;

import jalteren.android.ui.R;

@SuppressWarnings("unchecked")
public final class AvatarPickerFragment$ViewHolder_ViewBinding implements Unbinder {
  public AvatarPickerFragment.ViewHolder target;

  @UiThread
  public AvatarPickerFragment$ViewHolder_ViewBinding(AvatarPickerFragment.ViewHolder target, View source) {
    this.target = target;

    // The class argument makes the lookup cast and check the view's type.
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarImage'", LeaderboardAvatar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarPickerFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImage = null;
  }
}
