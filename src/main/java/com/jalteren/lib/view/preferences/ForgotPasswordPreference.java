/*
 * Password preference row with a "forgot password" link that opens a recovery dialog prefilled
 * with the stored account email. Clicks on the link open the dialog and all other clicks go to the
 * parent preference's handling.
 */
package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.registration.PasswordRecoveryDialog;

public class ForgotPasswordPreference extends JalterenEditTextPreference {

    private PasswordRecoveryDialog recoveryDialog;

    public ForgotPasswordPreference(Context context) {
        super(context);
    }

    public ForgotPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgotPasswordPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // A fresh dialog is created on every bind, so the link always uses the latest context.
        recoveryDialog = new PasswordRecoveryDialog(getContext());
        view.findViewById(R.id.forgot_password_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.forgot_password_link) {
            recoveryDialog.showPopUp();
            // The stored email is filled in and input is disabled, so recovery can only target the
            // signed-in address.
            recoveryDialog.setEmail(UserPreferences.getEmail());

            recoveryDialog.disableInput();

        } else {
            super.onClick(view);
        }
    }
}
