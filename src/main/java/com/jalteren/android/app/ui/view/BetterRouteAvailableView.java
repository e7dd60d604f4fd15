/*
 * Dialog content that offers a better route: it shows the route's time and distance and exposes
 * accept and cancel buttons whose click listeners the caller supplies. Views are filled by the
 * generated binding, onFinishInflate computes the text-size ratio used for time units, and
 * setRoute or updateRoute must come after inflation because they write to the bound views.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.jalteren.android.app.routes.JalterenRoute;

import app.util.TextFormatter;

import jalteren.android.ui.R;

public class BetterRouteAvailableView extends DriveTimeAlertViewBase<JalterenRoute> {
    @BindView(butterknife.R.id.title)
    public TextView titleView;

    @BindView(butterknife.R.id.time)
    public TextView timeView;

    @BindView(R.id.distance)
    public TextView distanceView;

    @BindView(R.id.cancel)
    public Button cancelButton;

    @BindView(R.id.accept)
    public Button acceptButton;


    /**
     * Unit text size divided by value text size, for example 14 / 28 = 0.5; it stays zero until
     * onFinishInflate runs.
     */
    public float timeUnitScale;

    public int routeIndex = -1;

    public BetterRouteAvailableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateRoute(final JalterenRoute driveTimeAlertRoute) {
        super.setModel(driveTimeAlertRoute);
        updateTime();
        updateDistance();
    }

    /**
     * The index is stored before updateRoute so updateTime formats with the new value.
     */
    public void setRoute(JalterenRoute driveTimeAlertRoute, int routeIndex) {
        this.routeIndex = routeIndex;
        updateRoute(driveTimeAlertRoute);
    }

    /**
     * Formats the model's distance with one resource pattern at scale 1, then inserts that result
     * into a second, surrounding string.
     */
    public final void updateDistance() {
        String distanceFormat = getResources().getString(R.string.better_route_distance_format);
        CharSequence routeDistanceFormatted = TextFormatter.formatRouteDistance(getContext(), model, distanceFormat, 1f);
        String betterRouteDistanceFormatted =
                getResources().getString(R.string.better_route_distance, routeDistanceFormatted);
        distanceView.setText(betterRouteDistanceFormatted);
    }

    public final void updateTime() {
        CharSequence durationFormatted = TextFormatter.formatDuration(getContext(), routeIndex, false, timeUnitScale);
        timeView.setText(durationFormatted);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        float timeValueTextSize = getResources().getDimension(R.dimen.better_route_dialog_time_value_text_size);
        float timeUnitTextSize = getResources().getDimension(R.dimen.better_route_dialog_time_unit_text_size);
        timeUnitScale = timeUnitTextSize / timeValueTextSize;
    }

    public void setAcceptClickListener(OnClickListener listener) {
        acceptButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
