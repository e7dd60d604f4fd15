/*
 * Connects a RegistrationWall to its inflated views. The constructor finds the required sign-in
 * text and sign-up button in the source view and stores the text view in the target's field. It
 * then attaches debouncing click listeners that forward to the target's two click methods. A later
 * unbind clears the field, detaches both listeners and drops the held views before the parent
 * binding releases its own.
 */
package com.jalteren.android.app.account.screens;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;

import jalteren.android.ui.R;

public class RegistrationWall_ViewBinding extends AppDialogFragment_ViewBinding {
    public RegistrationWall target;

    public View viewSignInText;

    public View viewSignUpButton;

    public RegistrationWall_ViewBinding(final RegistrationWall target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.sign_in_text, "field 'signInText' and method 'onSignInClick'");
        target.signInText = Utils.castView(view, R.id.sign_in_text, "field 'signInText'", TextView.class);
        viewSignInText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSignInClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.sign_up_button, "method 'onEmailSignUpButtonClick'");
        viewSignUpButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onEmailSignUpButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        RegistrationWall target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else makes a second unbind throw the
        // IllegalStateException above instead of touching views already released.
        this.target = null;

        target.signInText = null;

        viewSignInText.setOnClickListener(null);
        viewSignInText = null;
        viewSignUpButton.setOnClickListener(null);
        viewSignUpButton = null;

        super.unbind();
    }
}
