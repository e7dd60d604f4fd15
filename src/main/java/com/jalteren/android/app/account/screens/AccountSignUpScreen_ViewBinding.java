/*
 * Connects the sign-up screen to its layout. The constructor assigns the required email, password
 * and confirm views to the screen and makes confirm call onConfirmClick through a debouncing
 * listener. unbind clears the binding's target first, so a second call throws, then removes the
 * listener, nulls the fields and finishes with the base unbind.
 */
package com.jalteren.android.app.account.screens;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.account.AccountPasswordInputView;
import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;

import jalteren.android.ui.R;

public class AccountSignUpScreen_ViewBinding extends AppDialogFragment_ViewBinding {
    public AccountSignUpScreen target;
    public View confirmView;

    public AccountSignUpScreen_ViewBinding(final AccountSignUpScreen target, View source) {
        super(target, source);
        this.target = target;
        target.emailText = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailText'", AccountNameInputView.class);
        target.passwordText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordText'", AccountPasswordInputView.class);
        // The confirm view is both a field of the screen, which its snackbar animations move, and
        // the click target, so it is also kept here for unbind to detach.
        View view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onConfirmClick'");
        target.confirm = view;
        this.confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirmClick();
            }
        });
    }

    @Override
    public void unbind() {
        AccountSignUpScreen target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.emailText = null;
            target.passwordText = null;
            target.confirm = null;
            this.confirmView.setOnClickListener(null);
            this.confirmView = null;
            super.unbind();
        }
    }
}
