/*
 * Connects the views of a first-run layout to the fields of a FirstRunActivity in the Butter Knife
 * way. The constructor looks up each view by id under source, casts it, and stores it on the
 * target. It also routes clicks on the start button to onStartClicked. unbind undoes this by
 * clearing those fields and the start listener, and it may run only once per binding.
 */
package com.jalteren.android.app.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.sdk.ui.widget.IconPageIndicator;

import jalteren.android.ui.R;

public class FirstRunActivity_ViewBinding implements Unbinder {

    public FirstRunActivity target;

    /**
     * Holds the start button apart from target.startBtn, so unbind can still reach it to remove
     * the listener after the target fields are nulled.
     */
    public View startBtnView;

    public FirstRunActivity_ViewBinding(final FirstRunActivity target, View source) {
        this.target = target;

        target.flipper = Utils.findRequiredViewAsType(source, R.id.flipper, "field 'flipper'", ViewFlipper.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
        target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'viewPagerIndicator'", IconPageIndicator.class);

        // Looked up once and used both for the startBtn field and as the click source; if the view
        // is missing, the lookup throws with the quoted description.
        View startButton = Utils.findRequiredView(source, com.zendesk.sdk.R.id.start, "field 'startBtn' and method 'onStartClicked'");
        target.startBtn = Utils.castView(startButton, com.zendesk.sdk.R.id.start, "field 'startBtn'", Button.class);
        startBtnView = startButton;
        // The debouncing listener drops clicks that come in quick succession, so one double tap
        // does not run onStartClicked twice.
        startButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onStartClicked();
            }
        });

        target.firstRunLayout = Utils.findRequiredViewAsType(source, R.id.first_run_layout, "field 'firstRunLayout'", RelativeLayout.class);

        target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TextView.class);
        target.gdprPager = Utils.findRequiredViewAsType(source, R.id.viewpager_gdpr, "field 'gdprPager'", ViewPager.class);
        target.accept_btn = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept_btn'", Button.class);
    }

    @Override
    public void unbind() {
        FirstRunActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is nulled before anything else is cleared, so a second unbind fails at the
        // check above.
        this.target = null;

        target.flipper = null;
        target.viewPager = null;
        target.viewPagerIndicator = null;
        target.startBtn = null;
        target.firstRunLayout = null;
        target.terms = null;
        target.gdprPager = null;
        target.accept_btn = null;

        // Removing the listener ends the anonymous class's hold on the activity.
        startBtnView.setOnClickListener(null);
        startBtnView = null;
    }
}
