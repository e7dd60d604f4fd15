/*
 * Wires RouteIndicator's views and click handlers. The constructor finds the arrival-time text,
 * share icon and expand icon by id and assigns them to the target, then sets debounced click
 * listeners that call onShareClick, onExpandClick and onArriveTimeClick. It keeps its own
 * references to the clicked views so that unbind can remove the listeners after clearing the
 * target's fields. unbind may run only once.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class RouteIndicator_ViewBinding implements Unbinder {
    public RouteIndicator target;

    public View shareIconView;
    public View zenModeIconView;
    public View arriveTimeContainerView;

    public RouteIndicator_ViewBinding(final RouteIndicator target, View source) {
        this.target = target;

        View view;
        target.routeArrivalTime = Utils.findRequiredViewAsType(source, R.id.arrival_time, "field 'routeArrivalTime'", TextView.class);
        // Each view is looked up once and used both as the field, after a type-checked cast, and
        // as the click source. The description names both uses for the failure message.
        view = Utils.findRequiredView(source, R.id.route_indicator_share, "field 'shareIcon' and method 'onShareClick'");
        target.shareIcon = Utils.castView(view, R.id.route_indicator_share, "field 'shareIcon'", ImageView.class);
        shareIconView = view;
        // The debouncing listener drops a rapid repeat tap, so one tap posts one event to the bus.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.route_indicator_expand, "field 'zenModeIcon' and method 'onExpandClick'");
        target.zenModeIcon = Utils.castView(view, R.id.route_indicator_expand, "field 'zenModeIcon'", ImageView.class);
        zenModeIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExpandClick();
            }
        });
        // The arrival-time container has no field on the target, only a click handler, so this
        // binding alone holds the reference to it.
        view = Utils.findRequiredView(source, R.id.arrive_time_container, "method 'onArriveTimeClick'");
        arriveTimeContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onArriveTimeClick();
            }
        });
    }

    @Override
    public void unbind() {
        RouteIndicator target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.routeArrivalTime = null;
        target.shareIcon = null;
        target.zenModeIcon = null;

        // Each listener captures the target, so removing the listeners frees the views from
        // holding it.
        shareIconView.setOnClickListener(null);
        shareIconView = null;
        zenModeIconView.setOnClickListener(null);
        zenModeIconView = null;
        arriveTimeContainerView.setOnClickListener(null);
        arriveTimeContainerView = null;
    }
}
