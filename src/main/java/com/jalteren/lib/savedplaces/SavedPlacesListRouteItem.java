/*
 * Shows one route under a saved place as a row with its name or road names, its arrival time and
 * its travel time, colored by route quality. Custom routes also show road details and can show an
 * off-route state. The constructor runs init, which inflates the layout, sets the custom or
 * dynamic layout and binds through setModel; routeIndex is assigned afterwards. The owning list
 * item must call setLocationEntity before a click, because onClick passes that location on. A
 * click opens the map for the route or posts a warning instead.
 */
package com.jalteren.lib.savedplaces;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

public class SavedPlacesListRouteItem extends RelativeLayout implements View.OnClickListener {

    private TextView title;
    private TextView details;
    private TextView eta;
    private TextView travelTime;
    private ImageView statusIcon;

    private JalterenRoute currentRoute;
    /**
     * Text formats for travel time, loaded once by setModel; empty means not yet loaded.
     */
    private String dHrMinFormat = "";
    private String hrMinFormat = "";
    private String minFormat = "";
    /**
     * Position among the dynamic routes in the owner's sorted list, passed to the map intent.
     */
    private int routeIndex;
    private LocationEntity location;
    /**
     * Stays Unknown for dynamic routes; custom routes with a route entity become OnRoute or
     * OffRoute.
     */
    private RouteStatus routeStatus = RouteStatus.Unknown;

    public SavedPlacesListRouteItem(Context context, JalterenRoute route, int routeIndex) {
        super(context);
        init(route);
        this.routeIndex = routeIndex;
    }

    /**
     * Custom routes get a single-line title plus a details line. Dynamic routes get a title of up
     * to two lines and no details.
     */
    public void init(JalterenRoute route) {
        this.currentRoute = route;
        LayoutInflater.from(getContext()).inflate(R.layout.list_view_saved_place_route_row, this);
        title = (TextView) findViewById(R.id.title);
        details = (TextView) findViewById(R.id.route_details);
        eta = (TextView) findViewById(R.id.eta);
        travelTime = (TextView) findViewById(R.id.travel_time);
        statusIcon = (ImageView) findViewById(R.id.status_icon);

        title.setVisibility(View.VISIBLE);
        details.setVisibility(GONE);
        title.setSingleLine(false);
        title.setMaxLines(2);
        if (route != null && route.isCustom()) {
            details.setVisibility(View.VISIBLE);
            title.setSingleLine(true);
        }

        eta.setVisibility(View.VISIBLE);
        travelTime.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);

        if (route != null) {
            setModel(route);
        }
        setOnClickListener(this);
    }

    public void setLocationEntity(LocationEntity le) {
        this.location = le;
    }

    public LocationEntity getLocationEntity() {
        return this.location;
    }

    public JalterenRoute getRoute() {
        return currentRoute;
    }

    /**
     * Resets the status, icon and visibility first, so rebinding a row doesn't keep an earlier
     * off-route state. The tag becomes the CRID for custom routes and the route id for dynamic
     * ones.
     */
    public void setModel(JalterenRoute route) {

        if (TextUtils.isEmpty(dHrMinFormat)) {
            dHrMinFormat = getResources().getString(R.string.travel_time_d_hr_min);
        }

        if (TextUtils.isEmpty(hrMinFormat)) {
            hrMinFormat = getResources().getString(R.string.travel_time_hr_min);
        }

        if (TextUtils.isEmpty(minFormat)) {
            minFormat = getResources().getString(R.string.travel_time_min);
        }

        currentRoute = route;
        routeStatus = RouteStatus.Unknown;
        statusIcon.setVisibility(View.GONE);
        eta.setVisibility(View.VISIBLE);
        travelTime.setVisibility(View.VISIBLE);

        if (route != null) {
            if (route.isCustom()) {
                CustomRoute cRoute = (CustomRoute) route;
                setTag(cRoute.getCRID());
                title.setText(cRoute.getName());
                if (route.getRouteEntity() != null) {
                    details.setText(route.getRouteEntity().getRoadNamesFormatted());
                    // An off-route custom route hides the arrival time and travel time; their text
                    // is still set below but stays hidden.
                    if (((CustomRoute) route).getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
                        statusIcon.setVisibility(View.VISIBLE);
                        eta.setVisibility(GONE);
                        travelTime.setVisibility(View.GONE);
                        routeStatus = RouteStatus.OffRoute;
                    } else {
                        statusIcon.setVisibility(GONE);
                        eta.setVisibility(VISIBLE);
                        travelTime.setVisibility(View.VISIBLE);
                        routeStatus = RouteStatus.OnRoute;
                    }
                } else {
                    details.setText("");
                }
            } else {
                // A dynamic route needs a non-null route entity here.
                setTag(route.getRouteEntity().routeId);
                title.setText(route.getRouteEntity().getRoadNamesFormatted());
            }

            if (route.getRouteEntity() != null) {
                // The arrival time is computed from the clock at bind time and isn't refreshed
                // until setModel runs again.
                eta.setText(route.getRouteEntity().getArrivalTime(getContext(), System.currentTimeMillis()));
                travelTime.setText(route.getRouteEntity().getTravelTimeFormatted(dHrMinFormat, hrMinFormat, minFormat));

                bindRouteQuality(eta, travelTime, route.getRouteEntity().getRouteQuality());

            }
        }
    }

    /**
     * Any quality value other than the listed ones falls to green. quality must be non-null, since
     * switching on a null enum throws.
     */
    protected void bindRouteQuality(TextView eta, TextView travelTime, RouteEntity.RouteQuality quality) {

        int color = 0;

        switch (quality) {
            case Moderate:
                color = getContext().getResources().getColor(R.color.route_flow_yellow);
                break;

            case Heavy:
            case StopAndGo:
                color = getContext().getResources().getColor(R.color.route_flow_red);
                break;
            case Closed:
                color = getContext().getResources().getColor(R.color.route_flow_dark_red);
                break;
            default:
                color = getContext().getResources().getColor(R.color.route_flow_green);
                break;
        }

        eta.setTextColor(color);
        travelTime.setTextColor(color);
    }

    public boolean IsOffRoute() {
        return routeStatus == RouteStatus.OffRoute;
    }

    @Override
    public void onClick(View v) {
        if (currentRoute.isCustom()) {
            if (IsOffRoute()) {
                MessageBoxBroadcasts.sendCustomRouteWarningMessage(getContext().getString(R.string.pretripnotification_offroute_message),
                        0, R.string.error_bar_action_show,
                        MessageBoxBroadcasts.MessageAction.ShowOffRouteCustomRoute.ordinal(),
                        this.location.getLocationId(),
                        this.currentRoute.getRouteEntity().getRouteId());
            } else {
                IntentFactory.sendMapIntent(getContext(), location, (CustomRoute) currentRoute);
            }
        } else {
            // don't open the map if user is very close to location
            if (currentRoute.getRouteEntity() != null && currentRoute.getRouteEntity().getDistance() < 0.2) {
                // The distance comes from the route entity and is compared against 0.2 in its own
                // units.
                MessageBoxBroadcasts.sendWarningMessage(getContext().getString(R.string.places_you_here_label));
            } else {
                IntentFactory.sendMapIntent(getContext(), location, routeIndex);
            }
        }
    }

    /**
     * Only custom routes leave Unknown; IsOffRoute checks for OffRoute.
     */
    private enum RouteStatus {
        Unknown,
        OnRoute,
        OffRoute
    }

}
