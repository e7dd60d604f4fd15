/*
 * Compact bar for one route that shows its travel duration in the route's quality colour, with
 * share and expand icons. Taps on the arrival time, the expand icon and the share icon are posted
 * to the injected event bus as ArriveTimeEvent, EmptyPayload and EmptyConfig. initialize inflates
 * the layout and, outside the layout editor, injects, binds the views and tints both icons.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;

import app.di.AppComponentHolder;
import app.model.EmptyConfig;
import app.model.EmptyPayload;
import app.model.Listener;
import app.util.TextFormatter;

import jalteren.android.ui.R;

import javax.inject.Inject;

public class RouteIndicator extends LinearLayout  {

    @Inject
    public Listener eventBus;

    @BindView(R.id.arrival_time)
    public TextView routeArrivalTime;

    @BindView(R.id.route_indicator_share)
    public ImageView shareIcon;

    @BindView(R.id.route_indicator_expand)
    public ImageView zenModeIcon;

    public JalterenRoute route;

    public RouteIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public final void initialize(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_route_indicator, this);

        // In the layout editor it returns after inflating, so injection, binding and icon tinting
        // are skipped and the view fields stay null.
        if (isInEditMode()) {
            return;
        }

        AppComponentHolder.INSTANCE.main().inject(this);
        ButterKnife.bind(this);

        // Sharing starts enabled. This has to come after binding because it touches shareIcon.
        setSharingEnabled(true);
        shareIcon.setImageDrawable(CompatUtils.getTintedDrawable(context, 2131231140, R.color.accent));
        zenModeIcon.setImageDrawable(CompatUtils.getTintedDrawable(context, 2131231180, R.color.accent));
    }

    public JalterenRoute getRoute() {
        return route;
    }

    @OnClick(R.id.arrive_time_container)
    public void onArriveTimeClick() {
        eventBus.post(new ArriveTimeEvent());
    }

    @OnClick(R.id.route_indicator_expand)
    public void onExpandClick() {
        eventBus.post(new EmptyPayload());
    }

    @OnClick(R.id.route_indicator_share)
    public void onShareClick() {
        eventBus.post(new EmptyConfig());
    }

    /**
     * route must not be null: its quality gives the text colour before the route is stored and its
     * duration is shown.
     */
    public void setRoute(JalterenRoute route) {
        final int textColor = RouteColorUtils.getQualityColor(getContext(), route.getRouteQuality()).textColor;

        this.route = route;
        routeArrivalTime.setText(TextFormatter.formatRouteDuration(getContext(), route));
        routeArrivalTime.setTextColor(textColor);
    }

    /**
     * GONE takes the icon out of the layout, and setClickable(false) stops it from taking taps
     * while hidden.
     */
    public void setSharingEnabled(boolean enabled) {
        shareIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
        shareIcon.setClickable(enabled);
    }

    /**
     * Has no fields; subscribers react to the type alone.
     */
    public static class ArriveTimeEvent {
    }
}
