/*
 * Shows a dialog that invites the user to sign in or to sign up by email. When the view is
 * created, the toolbar, if the layout has one, gets a cancel navigation that dismisses the dialog.
 * Then the sign-in prompt is built with its log-in phrase drawn in the accent color. Clicks on the
 * sign-in text and on the sign-up button reach the two click methods through the generated view
 * binding, which open the sign-in screen or the sign-up dialog.
 */
package com.jalteren.android.app.account.screens;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.sdk.ui.util.CompatUtils;

import app.account.ui.AbstractAccountDialog;
import app.util.SpanFormatter;

import jalteren.android.ui.R;

import java.util.Locale;

public class RegistrationWall extends AbstractAccountDialog {
    @BindView(R.id.sign_in_text)
    public TextView signInText;

    @Override
    public int getLayoutId() {
        return R.layout.view_registration_wall;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is only set up when the layout provides one, but the sign-in text is set
        // either way.
        if (toolbar != null) {
            toolbar.setNavigationIcon(2131230964);
            toolbar.setNavigationContentDescription(R.string.toolbar_title_cancel);
            toolbar.setTitle(R.string.toolbar_title_cancel);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        applySignInText();
    }

    /**
     * The span covers the whole log-in phrase, from 0 to its length, and that phrase is passed to
     * SpanFormatter as the argument for the have-account template, so the accent color is attached
     * to the inserted phrase rather than to the template text.
     */
    public final void applySignInText() {
        final Resources res = getResources();
        String template = res.getString(R.string.have_account);
        String logIn = res.getString(R.string.reg_wall_log_in);

        final int accentColor = CompatUtils.getColor(getContext(), R.color.accent);
        final SpannableString coloredText = new SpannableString(logIn);

        coloredText.setSpan(
                new ForegroundColorSpan(accentColor), 0, logIn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Formatting uses the device's default locale.
        final SpannedString format = SpanFormatter.formatSpanned(Locale.getDefault(), template, coloredText);
        signInText.setText(format);
    }


    @OnClick(R.id.sign_in_text)
    public void onSignInClick() {
        AccountSignInScreen.show(getActivity(), false);
    }

    @OnClick(R.id.sign_up_button)
    public void onEmailSignUpButtonClick() {
        AbstractAccountDialog.showDialog(getActivity(), AccountSignUpScreen.class);
    }
}
