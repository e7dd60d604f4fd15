/*
 * Builds one list row for a saved place's route and fills its title, road details, arrival time
 * and travel time from a JalterenRoute. Each constructor stores the context and then calls init,
 * which inflates the row and passes any given route to setRoute. setRoute is the only place that
 * writes route text, and it decides whether the row shows the off-route icon or the timing.
 * getExtraRouteRowItem makes a route-less "add custom route" row that is marked by extraRow.
 */
package com.jalteren.lib.savedplaces;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.custom.CustomRoute;

public class SavedPlacesRouteItem extends SavedPlacesItem {

    /**
     * Every constructor except the three-argument one leaves this Invalid until setRouteType is
     * called.
     */
    public enum RouteType {
	Invalid, Dynamic, Custom
    }

    private ImageView statusIcon;

    TextView title;
    TextView eta;
    TextView travelTime;
    TextView details;
    ImageView star;
    private View rootView;

    /**
     * These are loaded from resources on the first setRoute and then reused; the empty starting
     * value is what triggers the load.
     */
    private String dHrMinFormat = "";
    private String hrMinFormat = "";
    private String minFormat = "";

    /**
     * Only setRoute sets this: OffRoute or OnRoute for a custom route that has a route entity, and
     * Unknown for every other route.
     */
    private enum RouteStatus {
	Unknown, OnRoute, OffRoute
    }

    JalterenRoute currentRoute;
    LocationEntity location;

    private RouteStatus routeStatus;
    private int routeIndex;
    private RouteType routeType;
    Context context;

    private SavedPlacesRouteItem(Context context) {
	super(context);
	routeStatus = RouteStatus.Unknown;
	// The context must be stored before init, because init passes a non-null route to setRoute,
	// and setRoute reads resources through this field.
	this.context = context;
	init((JalterenRoute) null);
	location = null;
	routeIndex = -1;
	routeType = RouteType.Invalid;
    }

    public SavedPlacesRouteItem(Context context, final JalterenRoute route) {
	super(context);
	routeStatus = RouteStatus.Unknown;
	this.context = context;
	init(route);
	location = null;
	routeIndex = -1;
	routeType = RouteType.Invalid;
    }

    public SavedPlacesRouteItem(Context context, final JalterenRoute route,
	    final RouteType rType) {
	super(context);
	routeStatus = RouteStatus.Unknown;
	this.context = context;
	init(route);
	location = null;
	routeIndex = -1;
	routeType = rType;
    }

    /**
     * Each call inflates a new row and rebinds every widget field, so getRootView returns the view
     * from the latest call. With no route the title may wrap to two lines and details stay hidden.
     * A custom route shows details and forces the title onto one line.
     */
    public void init(final JalterenRoute route) {
	currentRoute = route;

	rootView = LayoutInflater.from(this.getContext()).inflate(
		R.layout.list_view_saved_place_route_row, null);

	title = (TextView) rootView.findViewById(R.id.title);
	details = (TextView) rootView.findViewById(R.id.route_details);
	eta = (TextView) rootView.findViewById(R.id.eta);
	travelTime = (TextView) rootView.findViewById(R.id.travel_time);
	star = (ImageView) rootView.findViewById(R.id.star);
	statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);

	title.setVisibility(View.VISIBLE);
	details.setVisibility(View.GONE);

	title.setSingleLine(false);
	title.setMaxLines(2);
	if (route != null && route.isCustom()) {
	    details.setVisibility(View.VISIBLE);
	    title.setSingleLine(true);
	}

	eta.setVisibility(View.VISIBLE);
	star.setVisibility(View.INVISIBLE);
	travelTime.setVisibility(View.VISIBLE);
	statusIcon.setVisibility(View.GONE);

	if (route != null) {
	    setRoute(route);
	}
    }

    /**
     * The row's route stays null and its routeType stays Invalid; extraRow lets callers tell it
     * apart from real route rows.
     */
    public static SavedPlacesRouteItem getExtraRouteRowItem(Context cntxt) {
	SavedPlacesRouteItem routeItem = new SavedPlacesRouteItem(cntxt);
	routeItem.star.setVisibility(View.INVISIBLE);
	routeItem.title.setText(R.string.edit_place_add_custom_route);
	routeItem.extraRow = true;
	return routeItem;
    }

    public void setRouteIndex(int iIndex) {
	routeIndex = iIndex;
    }

    public int getRouteIndex() {
	return routeIndex;
    }

    public RouteType getRouteType() {
	return routeType;
    }

    public void setRouteType(RouteType rType) {
	routeType = rType;
    }

    public void setLocationEntity(LocationEntity le) {
	location = le;
    }

    public LocationEntity getLocationEntity() {
	return location;
    }

    public JalterenRoute getRoute() {
	return currentRoute;
    }

    private boolean extraRow;

    public boolean isExtraRow() {
	return extraRow;
    }

    /**
     * A null route only clears currentRoute, so the widgets keep showing the previous route's
     * text.
     */
    public void setRoute(JalterenRoute route) {

	if (TextUtils.isEmpty(dHrMinFormat))
	    dHrMinFormat = context.getResources().getString(
		    R.string.travel_time_d_hr_min);
	if (TextUtils.isEmpty(hrMinFormat))
	    hrMinFormat = context.getResources().getString(
		    R.string.travel_time_hr_min);

	if (TextUtils.isEmpty(minFormat))
	    minFormat = context.getResources()
		    .getString(R.string.travel_time_min);

	currentRoute = route;

	if (route != null) {

	    // Visibility and status are reset first so that a row reused for another route does not
	    // keep the earlier route's off-route layout.
	    statusIcon.setVisibility(View.GONE);
	    eta.setVisibility(View.VISIBLE);
	    travelTime.setVisibility(View.VISIBLE);
	    routeStatus = RouteStatus.Unknown;

	    if (route.isCustom()) {
		title.setText(((CustomRoute) route).getName());
		if (route.getRouteEntity() != null) {
		    details.setText(route.getRouteEntity()
			    .getRoadNamesFormatted());
		    // An off-route custom route hides arrival and travel time and shows the status icon;
		    // any other tracker status counts as on-route.
		    if (((CustomRoute) route).getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
			statusIcon.setVisibility(View.VISIBLE);
			eta.setVisibility(View.GONE);
			travelTime.setVisibility(View.GONE);
			routeStatus = RouteStatus.OffRoute;
		    } else {
			statusIcon.setVisibility(View.GONE);
			eta.setVisibility(View.VISIBLE);
			travelTime.setVisibility(View.VISIBLE);
			routeStatus = RouteStatus.OnRoute;
		    }
		} else {
		    details.setText("");
		}
	    } else {
		// Dynamic routes use their road names as the title and get the dynamic-route star image,
		// though the star stays invisible as init set it.
		title.setText(route.getRouteEntity().getRoadNamesFormatted());
		star.setImageResource(R.drawable.star_dynamic_route);
	    }

	    // Timing text is filled whenever a route entity exists, even when the views are hidden for
	    // an off-route row. Arrival time is measured from the current clock.
	    if (route.getRouteEntity() != null) {
		eta.setText(route.getRouteEntity().getArrivalTime(context,
			System.currentTimeMillis()));
		travelTime.setText(route.getRouteEntity().getTravelTimeFormatted(
			dHrMinFormat, hrMinFormat, minFormat));
		bindRouteQuality(eta, travelTime, route.getRouteEntity()
			.getRouteQuality());
	    }

	}
    }

    public boolean IsOffRoute() {
	return (routeStatus == RouteStatus.OffRoute);
    }

    public boolean isRouteItem() {
	return true;
    }

    @Override
    public View getRootView() {
	return rootView;
    }

    public void refresh(final boolean forced) {
    }

    /**
     * True when a model is attached but no route has been bound yet.
     */
    public boolean isNeedsRefresh() {
	return ((getModel() != null) && (currentRoute == null));
    }

    public boolean onClicked() {
	return false;
    }

    public void cancelRefresh() {
    }

    /**
     * Uses the attached model as a LocationEntity when there is one, otherwise the global current
     * location.
     */
    public GeoPoint getGeoPoint() {
	if (getModel() != null) {
	    return ((LocationEntity) getModel()).getGeoPoint();
	}

	return Globals.getCurrentLocation();
    }
}
