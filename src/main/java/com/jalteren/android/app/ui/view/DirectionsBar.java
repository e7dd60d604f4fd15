/*
 * Shows the current turn-by-turn advice from a navigation state: street or exit text, an icon
 * loaded from a file path, and a formatted distance. setNavigationState stores the state and at
 * once refreshes all three parts, so every method that reads navigationState needs it set first.
 * The layout is inflated into this view, then dependencies are injected and the children bound.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zentatec.ngx.navigation.SKNavigationManager;
import com.zentatec.ngx.navigation.SKNavigationState;

import app.di.AppComponentHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jalteren.android.ui.R;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

public class DirectionsBar extends RelativeLayout {
    @BindView(R.id.advice_icon)
    public ImageView adviceIcon;
    @BindView(R.id.advice_text)
    public TextView adviceText;
    @BindView(R.id.advice_distance)
    public TextView adviceDistance;
    /**
     * Null until setNavigationState runs; updateAdvice and updateAdviceText read it without a
     * check.
     */
    public SKNavigationState navigationState;
    @Inject
    @Named("TBT")
    public Picasso picasso;

    public DirectionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void updateAdvice() {
        updateAdviceText();

        // The icon and distance calls make their views visible again, so hiding for the last
        // advice must come after them.
        setAdviceIcon(navigationState.getCurrentAdviceVisualAdviceFile());
        setDistance(navigationState.getCurrentAdviceDistanceToAdvice());
        if (navigationState.isLastAdvice()) {
            hideAdvice();
        }
    }

    public final void init() {
        // In the layout preview only the inflation runs, since injection and binding are skipped
        // there.
        inflate(getContext(), R.layout.view_zentatec_directions_bar, this);

        if (isInEditMode()) {
            return;
        }

        // Injection comes before binding because setAdviceIcon needs picasso.
        AppComponentHolder.INSTANCE.main().inject(this);
        ButterKnife.bind(this);
    }

    public void setNavigationState(SKNavigationState navigationState) {
        this.navigationState = navigationState;
        updateAdvice();
    }

    public final void updateAdviceText() {
        // Text precedence, lowest to highest: the current street, or the next street when the
        // current one is empty. An exit number replaces that with the exit label. A signpost
        // replaces everything with the next street, or with the next advice's current street when
        // that is empty. For example, an empty current street, a set next street, exit "12" and no
        // signpost give the exit label for "12". An empty result leaves the previous text showing.
        String newText = TextUtils.isEmpty(navigationState.getCurrentAdviceCurrentStreetName()) ?
                navigationState.getCurrentAdviceNextStreetName() :
                navigationState.getCurrentAdviceCurrentStreetName();

        String exit = navigationState.getCurrentAdviceExitNumber();
        if (!TextUtils.isEmpty(exit)) {
            newText = getResources().getString(R.string.exit_highway_advice_label, exit);
        }

        if (navigationState.isShowSignPost()) {
            newText = TextUtils.isEmpty(navigationState.getCurrentAdviceNextStreetName()) ?
                    navigationState.getNextAdviceCurrentStreetName() :
                    navigationState.getCurrentAdviceNextStreetName();
        }

        if (TextUtils.isEmpty(newText)) {
            return;
        }

        setAdviceText(newText);
    }

    public void hideAdvice() {
        // GONE frees the icon's space in the layout, while INVISIBLE keeps the distance view's
        // space.
        adviceIcon.setVisibility(View.GONE);
        adviceDistance.setVisibility(View.INVISIBLE);
    }

    public CharSequence getAdviceText() {
        return adviceText.getText();
    }

    public void setAdviceIcon(String path) {
        if (adviceIcon.getVisibility() != View.VISIBLE) {
            adviceIcon.setVisibility(View.VISIBLE);
        }

        // Loads through the injected Picasso instance named TBT and skips the fade-in, so a new
        // icon replaces the old one at once.
        RequestCreator request = picasso.load(new File(path));
        request.noFade();
        request.into(adviceIcon);
    }

    public void setAdviceText(String text) {
        adviceText.setText(text);
    }

    public void setDistance(int distance) {
        // Zero or negative distances are ignored, leaving the previous text and visibility as they
        // were.
        if (distance <= 0) return;

        if (adviceDistance.getVisibility() != View.VISIBLE) {
            adviceDistance.setVisibility(View.VISIBLE);
        }
        adviceDistance.setText(
                SKNavigationManager.getInstance().formatDistance(distance)
        );
    }
}
