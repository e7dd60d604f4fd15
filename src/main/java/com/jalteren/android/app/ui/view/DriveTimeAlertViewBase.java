/*
 * Base layout for views that show one model item, with an optional details scroll view bound after
 * inflation. setModel stores the model and getModel reads it back. Clicks on the scroll view are
 * passed on to this view's own click handling.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jalteren.android.ui.R;

/**
 * WarningItem here is a type parameter, not a class.
 */
public class DriveTimeAlertViewBase<WarningItem> extends RelativeLayout {
    public WarningItem model;
    @BindView(R.id.details_scroll_view)
    public ScrollView detailsScrollView;

    public DriveTimeAlertViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(WarningItem model) {
        // Rejects null, so getModel never returns null once a model has been set.
        if (model == null) {
            throw new RuntimeException("Model can not be null.");
        }

        this.model = model;
    }

    public WarningItem getModel() {
        return this.model;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode())
            return;

        ButterKnife.bind(this);
        // The scroll view is bound as optional, so a layout without it leaves the field null.
        if (detailsScrollView != null) {
            detailsScrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarding lets a listener on the whole view also receive clicks that land
                    // on the scroll view.
                    DriveTimeAlertViewBase.this.callOnClick();
                }
            });
        }
    }
}
