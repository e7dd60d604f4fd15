/*
 * Base for preference dialog screens: it supplies the shared dialog theme and, when there is a
 * toolbar, makes the toolbar's navigation button dismiss the dialog. Subclasses must call
 * super.onViewCreated for that toolbar setup to happen.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.jalteren.android.app.ui.fragments.AppDialogFragment;

import jalteren.android.ui.R;

/**
 * Base class for preferences option screen.
 */
public abstract class PreferenceScreen extends AppDialogFragment {
    /**
     * Resolved on the base class, so every subclass shares this same tag value.
     */
    public static final String FRAGMENT_TAG = PreferenceScreen.class.getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            // Navigation icon drawable resource.
            toolbar.setNavigationIcon(2131230956);
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public int getDialogTheme() {
        return R.style.Preference_Dialog;
    }
}
