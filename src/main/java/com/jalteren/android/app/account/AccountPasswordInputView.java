/*
 * A password field widget: it inflates its layout, binds the MaterialEditText and installs
 * validators that run when focus is lost, requiring non-empty text of length 6 to 256. A click on
 * the see-password view switches the field between two input types, and validatePassword lets
 * callers run every validator on demand.
 */
package com.jalteren.android.app.account;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.validators.MaxLengthValidator;
import app.validators.MinLengthValidator;
import app.validators.NotEmptyValidator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rengwuxian.materialedittext.MaterialEditText;

import jalteren.android.ui.R;

public class AccountPasswordInputView extends RelativeLayout {

    @BindView(R.id.password_edit)
    public MaterialEditText passwordText;

    public AccountPasswordInputView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public final void setupView() {
        inflate(getContext(), R.layout.view_account_password_view, this);
        // The layout is inflated even in previews so it can be drawn there; binding and validators
        // are skipped.
        if (isInEditMode()) {
            return;
        }

        ButterKnife.bind(this);
        passwordText.setValidateOnFocusLost(true);
        // Existing validators are cleared first so that calling setupView again does not stack
        // duplicates.
        passwordText.clearValidators();
        passwordText.addValidator(new NotEmptyValidator(getContext().getString(R.string.account_validate_error_password_empty)));
        passwordText.addValidator(new MinLengthValidator(6, getContext().getString(R.string.account_validate_error_password_range_below)));
        passwordText.addValidator(new MaxLengthValidator(256, getContext().getString(R.string.account_validate_error_password_range_above)));

    }

    public final void toggleSeePassword() {
        // Changing the input type can change the typeface, so the current one is kept and put back
        // afterwards; any type other than 129 switches to 129.
        final Typeface tf = passwordText.getTypeface();
        // switch between masked password input and unmasked input
        passwordText.setInputType(passwordText.getInputType() == 129 ? 524289 : 129);
        passwordText.setTypeface(tf);
    }

    @OnClick(R.id.see_password)
    public void onSeePasswordToggle() {
        toggleSeePassword();
    }

    public boolean validatePassword() {
        return passwordText.validate();
    }

    public MaterialEditText getPasswordEditText() {
        return passwordText;
    }
}
