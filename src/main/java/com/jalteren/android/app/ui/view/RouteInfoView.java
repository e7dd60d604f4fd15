/*
 * Card for one route that shows its summary, ETA in the route quality colour, travel time,
 * distance and a coloured bar drawn by RastaBarDrawable, or only a best-route label in their
 * place. setRouteModel is the entry point. It resets to the detailed layout, stores the route,
 * fills each text, and reuses or creates the bar drawable. updateTravelInfo fills the time and
 * distance from the stored route.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.ui.widget.RastaBarDrawable;

import app.util.TextFormatter;

import jalteren.android.ui.R;

public class RouteInfoView extends RelativeLayout {
    @BindView(R.id.route_info)
    public TextView summary;

    @BindView(R.id.route_travel_time)
    public TextView travelTime;

    @BindView(R.id.route_arrive_time)
    public TextView arrivalTime;

    @BindView(R.id.best_route)
    public TextView bestRouteShown;

    @BindView(R.id.route_travel_distance)
    public TextView distance;

    @BindView(R.id.route_rasta_view)
    public View rastaBar;

    public JalterenRoute route;

    public RastaBarDrawable rastaDrawable;

    public RouteInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public final void initView() {
        RelativeLayout.inflate(getContext(), R.layout.view_route_item, this);
        // Clickable with a touch-feedback background, so taps on the card give visual feedback.
        setClickable(true);
        CompatUtils.setBackground(this, CompatUtils.getTouchFeedbackBackground(getContext()));
        ButterKnife.bind(this);
    }

    /**
     * Does nothing until setRouteModel has stored a route.
     */
    public final void updateTravelInfo() {
        if (route == null) {
            return;
        }

        final SpannableString time = new SpannableString(TextFormatter.formatDuration(getContext(), route.getTravelTimeMinutes(), false, 1.0f));

        travelTime.setText(time);
        final String format = getContext().getResources().getString(R.string.places_distance_format);
        distance.setText(TextFormatter.formatRouteDistance(getContext(), route, format, 0.7f));
    }

    public JalterenRoute getCurrentModel() {
        return route;
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space, so switching between the label and the
     * details does not shift the layout.
     */
    public void setBestRouteShown(boolean isBestRouteShown) {
        bestRouteShown.setVisibility(isBestRouteShown ? View.VISIBLE : View.INVISIBLE);

        final int allOtherViewsVisibility = isBestRouteShown ? View.INVISIBLE : View.VISIBLE;
        rastaBar.setVisibility(allOtherViewsVisibility);
        summary.setVisibility(allOtherViewsVisibility);
        travelTime.setVisibility(allOtherViewsVisibility);
        arrivalTime.setVisibility(allOtherViewsVisibility);
        distance.setVisibility(allOtherViewsVisibility);
    }

    public void setRouteModel(JalterenRoute routeModel) {
        // Resets the best-route mode so that a reused card shows its details again.
        setBestRouteShown(false);
        route = routeModel;

        final int textColor = RouteColorUtils.getQualityColor(getContext(), route.getRouteQuality()).textColor;
        final float defaultArrivalSize = getResources().getDimension(R.dimen.place_route_arrival_time_text_size);
        // The arrival text size is reset to the default pixel size each time, so the scale below
        // is always relative to that same size.
        arrivalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultArrivalSize);

        // Ratio of the secondary text size to the arrival size, passed to the formatters. For
        // example, 14px and 20px give 0.7.
        final float scale = getResources().getDimension(R.dimen.place_secondary_text_size) / defaultArrivalSize;

        arrivalTime.setText(TextFormatter.formatRouteEta(getContext(), route, scale));

        arrivalTime.setTextColor(textColor);

        summary.setText(TextFormatter.routeSummary(route));
        updateTravelInfo();

        // One drawable per card: later calls retarget it instead of setting a new background.
        if (rastaDrawable != null) {
            rastaDrawable.setRoute(routeModel);
        } else {
            rastaDrawable = new RastaBarDrawable(getContext(), routeModel, 2);
            CompatUtils.setBackground(rastaBar, rastaDrawable);
        }

        // For a labelled route, the ETA is replaced by the signed difference between travel time
        // and getRank. Travel 25 and rank 20 give delta 5, shown as "+" followed by the formatted
        // 5. A delta of -3 gets no "+" and only the formatter's output for -3.
        if (!TextUtils.isEmpty(routeModel.getLabel())) {
            final int delta = routeModel.getTravelTimeMinutes() - routeModel.getRank();
            final SpannableStringBuilder eta = new SpannableStringBuilder();
            if (delta >= 0) {
                eta.append("+");
            }
            eta.append(TextFormatter.formatDuration(getContext(), delta, false, scale));
            arrivalTime.setText(eta);
        }

    }
}
