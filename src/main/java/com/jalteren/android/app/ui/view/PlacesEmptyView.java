/*
 * Empty-state panel for a places list. The constructor inflates a fixed layout into the view and
 * binds one image and three text views. Chained setters then fill the title, the subtitle and an
 * optional prompt, and each setter returns the view itself.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import jalteren.android.ui.R;

public class PlacesEmptyView extends RelativeLayout {

    @BindView(R.id.empty_place_image)
    public ImageView image;

    @BindView(butterknife.R.id.title)
    public TextView title;

    @BindView(R.id.subtitle)
    public TextView subtitle;

    @BindView(R.id.prompt)
    public TextView prompt;

    // region Constructors
    public PlacesEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must run before any setter, because the bound fields stay null until
        // ButterKnife.bind fills them.
        init(context);
    }
    // endregion

    // region Init
    public final void init(Context context) {
        inflate(context, R.layout.view_places_empty, this);
        ButterKnife.bind(this);
    }
    // endregion

    // region Setters
    public PlacesEmptyView setPromptResId(@StringRes int resId) {
        // Resolves the string and hands it to setPrompt, so the hide-on-empty rule applies here
        // too.
        return setPrompt(getContext().getString(resId));
    }

    public PlacesEmptyView setPrompt(String text) {
        // Null or empty text hides the prompt with GONE so it takes no space. Later non-empty text
        // makes it visible again, so repeated calls can toggle it.
        if (TextUtils.isEmpty(text)) {
            prompt.setVisibility(GONE);
            return this;
        }

        prompt.setVisibility(VISIBLE);
        prompt.setText(text);
        return this;
    }

    public PlacesEmptyView setSubtitle(@StringRes int resId) {
        subtitle.setText(resId);
        return this;
    }

    public PlacesEmptyView setTitle(@StringRes int resId) {
        title.setText(resId);
        return this;
    }
    // endregion
}
