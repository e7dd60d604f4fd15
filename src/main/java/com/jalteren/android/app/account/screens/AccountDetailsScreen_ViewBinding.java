/*
 * Binds AccountDetailsScreen's views by id after the superclass binding, stores them in the
 * screen's fields and routes focus and click listeners to the screen's handler methods, and unbind
 * reverses all of this. findRequiredView throws when an id is missing from the layout, and
 * castView checks the type of the e-mail and password views.
 */
package com.jalteren.android.app.account.screens;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;
import com.rengwuxian.materialedittext.MaterialEditText;

import jalteren.android.ui.R;

public class AccountDetailsScreen_ViewBinding extends AppDialogFragment_ViewBinding {
  /**
   * The screen being bound; unbind sets it to null, which marks the binding as cleared.
   */
  public AccountDetailsScreen target;

  /**
   * Views kept only so that unbind can remove the listeners set on them.
   */
  public View emailView;
  public View passwordView;
  public View facebookLogOutView;
  public View accountSignOutView;
  public View editProfileView;

  public AccountDetailsScreen_ViewBinding(final AccountDetailsScreen target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The e-mail view reports focus changes, so the screen can enter or leave edit mode.
    view = Utils.findRequiredView(source, R.id.email, "field 'emailText' and method 'onEmailFocusChanged'");
    target.emailText = Utils.castView(view, R.id.email, "field 'emailText'", AccountNameInputView.class);
    emailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEmailFocusChanged(hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordText' and method 'onPasswordClick'");
    target.passwordText = Utils.castView(view, R.id.password, "field 'passwordText'", MaterialEditText.class);
    passwordView = view;
    // Debouncing listeners ignore further clicks briefly after one is handled, so a double tap
    // does not act twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPasswordClick();
      }
    });
    // The chevron is only bound to a field and gets no listener.
    target.changePassword = Utils.findRequiredView(source, R.id.change_password_chevron, "field 'changePassword'");
    view = Utils.findRequiredView(source, R.id.facebook_log_out, "field 'facebookLogOut' and method 'onSignOutClick'");
    target.facebookLogOut = view;
    facebookLogOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignOutClick();
      }
    });
    // Same handler as the Facebook logout view, so either view starts the sign-out.
    view = Utils.findRequiredView(source, R.id.account_sign_out, "field 'accountSignOut' and method 'onSignOutClick'");
    target.accountSignOut = view;
    accountSignOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSignOutClick();
      }
    });
    // Edit profile has no field on the screen, so only its listener is bound.
    view = Utils.findRequiredView(source, R.id.account_edit_profile, "method 'onEditProfileClick'");
    editProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditProfileClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccountDetailsScreen target = this.target;
    // A second unbind throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailText = null;
    target.passwordText = null;
    target.changePassword = null;
    target.facebookLogOut = null;
    target.accountSignOut = null;

    // Listeners are removed before the view references are dropped, so the views stop calling into
    // the screen.
    emailView.setOnFocusChangeListener(null);
    emailView = null;
    passwordView.setOnClickListener(null);
    passwordView = null;
    facebookLogOutView.setOnClickListener(null);
    facebookLogOutView = null;
    accountSignOutView.setOnClickListener(null);
    accountSignOutView = null;
    editProfileView.setOnClickListener(null);
    editProfileView = null;

    // Superclass bindings are cleared last.
    super.unbind();
  }
}
