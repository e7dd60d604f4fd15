/*
 * Connects AccountChangePasswordScreen to its three password fields and save button, building on
 * the parent dialog binding so the base views are bound as well. Clicks on save are debounced and
 * call onSaveClick. unbind clears this class's fields and listener, then the parent's, and throws
 * if it has already run.
 */
package com.jalteren.android.app.account.screens;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;
import com.rengwuxian.materialedittext.MaterialEditText;

import jalteren.android.ui.R;

public class AccountChangePasswordScreen_ViewBinding extends AppDialogFragment_ViewBinding {
  public AccountChangePasswordScreen target;

  public View accountSaveView;

  public AccountChangePasswordScreen_ViewBinding(final AccountChangePasswordScreen target,
      View source) {
    // The parent constructor runs first and binds the views from the base dialog.
    super(target, source);
    this.target = target;

    View view;
    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPassword'", MaterialEditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'newPassword'", MaterialEditText.class);
    target.newPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.password_confirm, "field 'newPasswordConfirm'", MaterialEditText.class);
    // A missing account_save view throws, with onSaveClick named in the description, so a layout
    // without the save button fails at binding time.
    view = Utils.findRequiredView(source, R.id.account_save, "method 'onSaveClick'");
    accountSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccountChangePasswordScreen target = this.target;
    // A second unbind throws before anything is cleared again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPassword = null;
    target.newPassword = null;
    target.newPasswordConfirm = null;

    accountSaveView.setOnClickListener(null);
    accountSaveView = null;

    // The parent unbind runs last, after this class's own references are released.
    super.unbind();
  }
}
