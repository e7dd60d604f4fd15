/*
 * Connects AccountPasswordInputView to its views: the constructor looks up the required password
 * field and see-password view in source, and sends debounced clicks on the latter to
 * onSeePasswordToggle. unbind clears those references and the listener, and works only once.
 */
package com.jalteren.android.app.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import jalteren.android.ui.R;

public class AccountPasswordInputView_ViewBinding implements Unbinder {
  public AccountPasswordInputView target;

  public View seePasswordView;

  public AccountPasswordInputView_ViewBinding(final AccountPasswordInputView target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field in its description, when the id is absent or the
    // view has the wrong type.
    target.passwordText = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordText'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.see_password, "method 'onSeePasswordToggle'");
    seePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeePasswordToggle();
      }
    });
  }

  @Override
  public void unbind() {
    AccountPasswordInputView target = this.target;
    // A null target means unbind has already run, so a second call throws rather than clearing
    // things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordText = null;

    seePasswordView.setOnClickListener(null);
    seePasswordView = null;
  }
}
