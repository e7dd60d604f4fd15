/*
 * Shows a dangerous-slowdown map item. setModel stores the model through the base class, then
 * fills a generic title, the description, a styled distance and a styled report time, and removes
 * the button bar. Views are bound by the matching view binding, and dependencies are injected in
 * onFinishInflate. The two scroll getters pair the details scroll container with the details text
 * it scrolls.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsDisplayUtils;

import app.di.AppComponentHolder;
import app.util.SlowdownDisplayHelper;

import jalteren.android.ui.R;

public class DSlowdownDetailsView extends MapItemDetailsViewBase<DangerousSlowdown> {
    @BindView(android.R.id.title)
    public TextView titleView;
    @BindView(R.id.details)
    public TextView detailsView;
    @BindView(R.id.distance)
    public TextView distanceView;
    @BindView(butterknife.R.id.time)
    public TextView timeView;
    @BindView(R.id.button_bar)
    public IncidentDetailsButtonBar buttonBar;

    public DSlowdownDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DSlowdownDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setDetails(CharSequence displayDetails) {
        this.detailsView.setText(displayDetails);
    }

    private void setDistance(CharSequence distance) {
        // The distance goes into a span builder so appendStyledText can apply the title text
        // appearance; setTime does the same with the display text appearance.
        SpannableStringBuilder distanceString = new SpannableStringBuilder();
        appendStyledText(distanceString, distance.toString(),
                R.style.MapItemsDetails_TextAppearance_Title);

        this.distanceView.setText(distanceString);
    }

    private void setTime(CharSequence time) {
        SpannableStringBuilder distanceString = new SpannableStringBuilder();
        appendStyledText(distanceString, time.toString(),
                R.style.MapItemsDetails_TextAppearance_Display1);
        this.timeView.setText(distanceString);
    }

    private void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public View getScrollView() {
        return this.detailsScrollView;
    }

    @Override
    public View getScrolledView() {
        return this.detailsView;
    }

    @Override
    public void setModel(DangerousSlowdown model) {
        // Stores the model through the base class before any view is filled.
        super.setModel(model);

        setTitle(DangerousSlowdownsDisplayUtils.getTitle(getContext()));
        setDetails(DangerousSlowdownsDisplayUtils.getDescription(model));
        setDistance(SlowdownDisplayHelper.formatDistance(getContext(), model));
        setTime(SlowdownDisplayHelper.formatReportedTimeText(getContext(), model));

        hideButtonBar(model);
    }

    public final void hideButtonBar(DangerousSlowdown model) {
        // GONE removes the bar from the layout so it takes no space.
        this.buttonBar.setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In the layout preview the app component is not used, so injection is skipped.
        if (isInEditMode()) {
            return;
        }

        AppComponentHolder.INSTANCE.main().inject(this);
    }
}
