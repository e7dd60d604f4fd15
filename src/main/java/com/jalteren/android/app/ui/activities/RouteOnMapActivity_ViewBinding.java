/*
 * Binds the route-on-map screen's views to a RouteOnMapActivity. The constructor assigns the
 * toolbar, route selector pager and its indicator, progress bar, route indicator and arrival text.
 * It also routes clicks on the forecast indicator to onRouteForecastClick with the clicked view.
 * unbind may run once per binding; it nulls those fields and removes the forecast listener.
 */
package com.jalteren.android.app.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.RouteIndicator;
import com.jalteren.sdk.ui.widget.IconPageIndicator;

import jalteren.android.ui.R;

public class RouteOnMapActivity_ViewBinding implements Unbinder {

    public RouteOnMapActivity target;

    /**
     * The forecast indicator has no field on the activity, so this reference is the only way
     * unbind can detach its listener.
     */
    public View forecastIndicatorView;

    public RouteOnMapActivity_ViewBinding(final RouteOnMapActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.routeSelectorContainer = Utils.findRequiredView(source, R.id.routeSelectorContainer, "field 'routeSelectorContainer'");
        target.routeSelectorPager = Utils.findRequiredViewAsType(source, R.id.routeSelectorPager, "field 'routeSelectorPager'", ViewPager.class);
        target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'pagerIndicator'", IconPageIndicator.class);
        // progressBar and routeSelectorContainer are kept as plain View, so no type check is made
        // on them.
        target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.routeIndicator = Utils.findRequiredViewAsType(source, R.id.route_indicator, "field 'routeIndicator'", RouteIndicator.class);
        target.routeIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.route_indicator_container, "field 'routeIndicatorContainer'", ViewGroup.class);
        target.arrivalIndicator = Utils.findRequiredViewAsType(source, R.id.you_are_here, "field 'arrivalIndicator'", TextView.class);

        // findRequiredView throws with the method description if the layout lacks this id, so the
        // layout needs it even though no field holds it.
        forecastIndicatorView = Utils.findRequiredView(source, R.id.route_forecast_indicator, "method 'onRouteForecastClick'");
        forecastIndicatorView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRouteForecastClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        RouteOnMapActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference first turns a second unbind into the exception above.
        this.target = null;

        target.toolbar = null;
        target.routeSelectorContainer = null;
        target.routeSelectorPager = null;
        target.pagerIndicator = null;
        target.progressBar = null;
        target.routeIndicator = null;
        target.routeIndicatorContainer = null;
        target.arrivalIndicator = null;

        forecastIndicatorView.setOnClickListener(null);
        forecastIndicatorView = null;
    }
}
