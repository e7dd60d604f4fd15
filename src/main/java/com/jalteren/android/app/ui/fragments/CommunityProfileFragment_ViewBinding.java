/*
 * Binds CommunityProfileFragment's name field and avatar on top of the bindings made by
 * AppDialogFragment_ViewBinding. The name field's focus changes go to onUserNameEditFocus, and
 * avatar clicks go to openUserProfilePicturePicker. unbind clears the fields and listeners, then
 * the parent's bindings, and may be called only once.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.LeaderboardAvatar;
import com.jalteren.android.app.ui.widget.SoftKeyboardMaterialEditText;

import jalteren.android.ui.R;

public class CommunityProfileFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  public CommunityProfileFragment target;

  /**
   * Kept so unbind can remove the listeners from the same views after the fragment's fields are
   * nulled.
   */
  public View nameTextView;
  public View avatarView;

  public CommunityProfileFragment_ViewBinding(final CommunityProfileFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.user_profile_name, "field 'nameText' and method 'onUserNameEditFocus'");
    target.nameText = Utils.castView(view, R.id.user_profile_name, "field 'nameText'", SoftKeyboardMaterialEditText.class);
    nameTextView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onUserNameEditFocus(hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_profile_image, "field 'avatar' and method 'openUserProfilePicturePicker'");
    target.avatar = Utils.castView(view, R.id.user_profile_image, "field 'avatar'", LeaderboardAvatar.class);
    avatarView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so the picker is not opened
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openUserProfilePicturePicker();
      }
    });
  }

  @Override
  public void unbind() {
    CommunityProfileFragment target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.avatar = null;

    nameTextView.setOnFocusChangeListener(null);
    nameTextView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;

    // Parent bindings are cleared last, after this class's own.
    super.unbind();
  }
}
