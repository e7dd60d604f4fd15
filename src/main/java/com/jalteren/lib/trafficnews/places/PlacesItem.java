/*
 * Shows one saved place (home, work or other) in the carousel with its arrival time and travel
 * time from the current location, and fetches the route data asynchronously. Construction runs
 * init, which captures default views from rootView, then optionally bind, which swaps in views
 * supplied by the caller, then setModel, which fills in the name and icon and decides whether the
 * place counts as too far. refresh asks DynamicRouteManager for a route; the inner callback clears
 * the pending operation and passes the result to setRoute, which paints the times colored by route
 * quality and sends the route as a local broadcast. The isTooFar, forceUpdate, isRefreshInProgress
 * and csOperation fields together decide whether a new request may start. onSelected and onClicked
 * react to the user moving to or tapping the item.
 */
package com.jalteren.lib.trafficnews.places;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.savedplaces.RequestRouteTracker;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.RobotoTextView;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.util.ArrayList;

/**
 * Carousel Item that represents places link (home/work)
 */
@SuppressLint("ViewConstructor")
public class PlacesItem extends CarouselBaseItem {
    private TextView arrivalTimeText;
    private TextView timeText;
    /**
     * The three travel-time format strings are loaded lazily the first time setRoute runs and are
     * then reused.
     */
    private String dHrMinFormat;
    private String hrMinFormat;
    private String minFormat;
    /**
     * The last route received; null until a request succeeds, and reset to null on failure. It
     * drives isNeedsRefresh and areHere.
     */
    private JalterenRoute linkedRoute;
    private Enums.PlaceType placeType;

    /**
     * Broadcast manager
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Place error icon
     */
    private ImageView error;

    /**
     * Place id
     */
    private int locationId;

    /**
     * Is place too far from current location
     */
    private boolean isTooFar = false;

    /**
     * Indicates that carousel now is in active items state
     */
    private boolean isActive = false;

    /**
     * Indicates that route request is running
     */
    private boolean isRefreshInProgress = false;

    /**
     * Pending route request
     */
    private CsEntityOperation csOperation = null;

    /**
     * The order matters: init assigns the default views, bind then replaces them with the caller's
     * views, and setModel writes text into whichever views are bound at that point.
     */
    public PlacesItem(Context context,
                      LocationEntity location,
                      ImageView newError,
                      TextView name,
                      TextView arrival,
                      TextView time,
                      ProgressBar progressBar,
                      View moreButton) {
        super(context, CarouselBaseItem.CarouselItemType.PLACE);
        init(location.getPlaceType());
        bind(newError, name, arrival, time, progressBar, moreButton);
        setModel(location);
    }

    /**
     * Keeps the default views from init and sets no model or location id.
     */
    public PlacesItem(Context context, Enums.PlaceType type) {
        super(context, CarouselBaseItem.CarouselItemType.PLACE);
        init(type);
    }

    // This flag signals to the places item that it should update even if too far away
    private boolean forceUpdate = false;
    /**
     * Hides the warning icon only when the place is marked too far and the flag is being turned
     * on; clearing the flag does not show the icon again.
     */
    public void setForceUpdate(boolean bForceUpdate)
    {
        forceUpdate = bForceUpdate;
        if ( isTooFar && forceUpdate )
        {
            error.setVisibility( View.INVISIBLE );
        }
    }

    public boolean getForceUpdate()
    {
        return forceUpdate;
    }

    /**
     * Default views captured in init, so that unbind can restore them after bind has replaced
     * them.
     */
    private ImageView originalError;
    private TextView originalArrival;
    private TextView originalTime;

    @Override
    public void unbind() {
        super.unbind();
        // Points the item back at its own views, so later updates no longer touch views that the
        // caller bound and then released.
        error = originalError;
        arrivalTimeText = originalArrival;
        timeText = originalTime;
    }

    /**
     * Initializes place item
     */
    public void init(Enums.PlaceType type) {
        super.init();
        error = (ImageView) rootView.findViewById(R.id.error_icon);
        arrivalTimeText = (RobotoTextView) rootView.findViewById(R.id.arrival_time);
        // The default time view is created here rather than looked up in rootView.
        timeText = new RobotoTextView(getContext());
        originalError = error;
        originalArrival = arrivalTimeText;
        originalTime = timeText;
        placeType = type;
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    /**
     * Binds view to item
     *
     * @param newError
     * @param name
     * @param arrival
     * @param time
     * @param progressBar
     * @param moreButton
     */
    public void bind(ImageView newError, TextView name, TextView arrival, TextView time,
                     ProgressBar progressBar, View moreButton) {
        this.error = newError;
        this.name = name;
        this.arrivalTimeText = arrival;
        this.timeText = time;
        this.progressBar = progressBar;
        this.chevron = moreButton;
    }

    /**
     * Checks if a route to the far away location was requested before
     */
    private boolean checkIfFarAwayRouteRequestedBefore(LocationEntity location)
    {
        // Asks the shared tracker whether a route to this far-away place was already requested,
        // which lets such a place keep updating.
        return RequestRouteTracker.userRequestTracker.checkIfFarAwayRouteRequestedBefore(location);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel(LocationEntity model) {
        // There are three outcomes: with no model, a set-up prompt is shown; when the location is
        // known and the place is too far, a warning icon is shown unless a route was requested
        // before; otherwise the arrival text is made visible.
        super.setModel(model);

        if (model == null) {
            arrivalTimeText.setText(R.string.set_up);
        } else if (Globals.hasLocation && LocationEntity.isTooFar(model)) {
            // Nothing in setModel clears this flag; only setRoute resets it.
            isTooFar = true;

            if ( !checkIfFarAwayRouteRequestedBefore(model) ) {
                arrivalTimeText.setVisibility(View.INVISIBLE);
                error.setImageResource(R.drawable.warning);
                error.setVisibility(View.VISIBLE);
            }
            else
            {
                // Route to this far place was requested before, so keep updating it
                forceUpdate = true;
                arrivalTimeText.setVisibility(View.VISIBLE);
            }
        } else {
            arrivalTimeText.setVisibility(View.VISIBLE);
        }

        // 0 stands for "no place set".
        locationId = model == null ? 0 : model.getLocationId();

        switch (getPlaceType()) {
            case Home:
                name.setText(model == null ? getContext().getResources().getString(R.string.places_setup_home)
                        : model.getLocationName());

                icon.setImageResource(getIconResId());
                break;
            case Work:
                name.setText(model == null ? getContext().getResources().getString(R.string.places_setup_work)
                        : model.getLocationName());
                icon.setImageResource(getIconResId());
                break;
            // Unlike Home and Work, this branch has no set-up text, so it expects a non-null
            // model; the name is trimmed before it is shown.
            case Other:
            default:
                name.setText(model.getLocationName().trim());
                icon.setImageResource(getIconResId());
                break;
        }

        icon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns place id
     *
     * @return
     */
    public int getLocationId() {
        return locationId;
    }

    /**
     * Returns default icon id for current place type
     *
     * @return
     */
    public int getIconResId() {
        // Stays -1 for any place type not listed below.
        int iconResId = -1;

        switch (getPlaceType()) {
            case Home:
                iconResId = R.drawable.home;
                break;
            case Work:
                iconResId = R.drawable.work;
                break;
            case Other:
                iconResId = R.drawable.place;
                break;
        }

        return iconResId;
    }

    /**
     * Binds route data to item
     *
     * @param routes
     */
    private void setRoutes(RoutesCollection routes) {
        // Only the first route is used; an empty collection is treated like a failure and shows
        // the warning icon.
        setRoute(routes.isEmpty() ? null : routes.get(0));
    }

    /**
     * Stops the spinner and stores the route. It clears isTooFar because a result has now arrived,
     * then shows one of three states: a warning for a null route, the current-location icon when
     * areHere holds, or the arrival and travel times.
     */
    private void setRoute(JalterenRoute route) {
        stopLoadingAnimation();

        if (TextUtils.isEmpty(dHrMinFormat)) {
            dHrMinFormat = getContext().getResources().getString(R.string.travel_time_d_hr_min);
        }

        if (TextUtils.isEmpty(hrMinFormat)) {
            hrMinFormat = getContext().getResources().getString(R.string.travel_time_hr_min);
        }

        if (TextUtils.isEmpty(minFormat)) {
            minFormat = getContext().getResources().getString(R.string.travel_time_min);
        }

        linkedRoute = route;
        isTooFar = false;

        if (route != null) {
            if (areHere()) {
                arrivalTimeText.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);

                error.setImageResource(R.drawable.current_location);
                error.setVisibility(View.VISIBLE);
            } else {
                arrivalTimeText.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.VISIBLE);

                arrivalTimeText.setText(linkedRoute.getRouteEntity().getArrivalTime(getContext(), 0L));
                bindRouteQuality(arrivalTimeText, linkedRoute.getRouteEntity().getRouteQuality());

                timeText.setText(linkedRoute.getRouteEntity().getTravelTimeFormatted(dHrMinFormat, hrMinFormat, minFormat));
                bindRouteQuality(timeText, linkedRoute.getRouteEntity().getRouteQuality());

                // Listeners for this action receive the route under the extra key used here; the
                // broadcast is sent only when actual times are shown, not when the user is already
                // at the place.
                Intent broadcast = new Intent("broadcast_route_ready");
                broadcast.putExtra("jalteren_parcel_route", linkedRoute);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else {
            // The time view is left as it was; only the arrival text is hidden.
            arrivalTimeText.setVisibility(View.INVISIBLE);

            error.setImageResource(R.drawable.warning);
            error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colors text by route quality
     *
     * @param eta
     * @param quality
     */
    private void bindRouteQuality(TextView eta, RouteEntity.RouteQuality quality) {
        // Heavy and StopAndGo share the red color; any quality not listed leaves the text color
        // unchanged.
        switch (quality) {
            case FreeFlow:
                eta.setTextColor(getContext().getResources().getColor(R.color.route_flow_green));
                break;
            case Moderate:
                eta.setTextColor(getContext().getResources().getColor(R.color.route_flow_yellow));
                break;
            case Heavy:
            case StopAndGo:
                eta.setTextColor(getContext().getResources().getColor(R.color.route_flow_red));
                break;
            case Closed:
                eta.setTextColor(getContext().getResources().getColor(R.color.route_flow_dark_red));
                break;
        }
    }

    /**
     * Get place type
     *
     * @return
     */
    public Enums.PlaceType getPlaceType() {
        return placeType;
    }

    /**
     * Sets place type
     *
     * @param type
     */
    public void setPlaceType(Enums.PlaceType type) {
        placeType = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Refreshes current place route info
     *
     * @param forced
     */
    @Override
    public void refresh(boolean forced) {
        // A place blocked as too far checks the tracker again, so a route requested elsewhere in
        // the meantime lifts the block and hides the warning icon.
        if ( isTooFar && forceUpdate == false )
        {
            boolean bForceUpdate = checkIfFarAwayRouteRequestedBefore(getModel());
            setForceUpdate(bForceUpdate);
        }

        // A stored forceUpdate counts the same as a forced call.
        if (shouldGetRoutes(forced || forceUpdate)) {
            startLoadingAnimation();
            JalterenDebug.LogD("Trying to refresh item: " + getModel().getLocationName() + "(" + getPlaceType() + ")");

            // Set before the request starts, so a second refresh during the request is skipped by
            // shouldGetRoutes until the callback or cancelRefresh clears it.
            isRefreshInProgress = true;

            if (csOperation != null) {
                csOperation.cancel(true);
            }

            // The returned operation is kept so that cancelRefresh can cancel it; the callback
            // clears it again.
            csOperation = DynamicRouteManager.getInstance()
                    .requestRoutePoints(Globals.getCurrentLocation(),
                            getModel(),
                            0L,
                            new DynamicRoutesCallback(),
                            false,
                            ZoomLevelManager.getTolerance(11),
                            false);
        } else {
            JalterenDebug.LogD("Skipping place refresh (" + getPlaceType() + ")");
            JalterenDebug.LogD("Model: " + (getModel() == null));
            JalterenDebug.LogD("isRefreshInProgress: " + isRefreshInProgress);
            JalterenDebug.LogD("Forced: " + forced);
            JalterenDebug.LogD("Has location" + Globals.hasLocation);
            JalterenDebug.LogD("Too far: " + isTooFar);
        }
    }

    /**
     * Indicates if place item should refresh route info
     *
     * @return
     */
    private boolean shouldGetRoutes(boolean force) {
        // Every condition must hold. For example, a place with a model and a known location that
        // is too far and has no pending request still returns false unless force is true.
        return getModel() != null && !isRefreshInProgress && Globals.hasLocation && (force || !isTooFar) && csOperation == null;
    }

    /**
     * Indicates if carousel item needs refresh
     */
    @Override
    public boolean isNeedsRefresh() {
        // A failed request leaves linkedRoute null, so the item keeps asking for a refresh until a
        // route arrives.
        return getModel() != null && linkedRoute == null;
    }

    /**
     * Handles on selected state changed event
     *
     * @param selected
     */
    @Override
    public boolean onSelected(boolean selected) {
        // Returns true whenever refresh was called, even if refresh then skips the request.
        boolean refreshed = false;

        if (!selected) {
            isActive = false;
        } else {
            isActive = true;

            // Too-far places are refreshed on selection only when forceUpdate is set.
            if (!isTooFar || forceUpdate) {
                if (isNeedsRefresh()) {
                    refresh(false);
                    refreshed = true;
                }
            }
        }

        return refreshed;
    }

    /**
     * Indicates if place has a custom route with waypoints
     *
     * @return
     */
    private boolean hasCustomRoute() {
        // Returns true if any custom route stored for this location has at least one waypoint. It
        // needs a non-null model because it reads the location id from it.
        boolean found = false;

        ArrayList<CustomRoute> custom = CustomRouteManager.getInstance().getCustomRoutesForLocation(getModel().getLocationId());
        for (CustomRoute route: custom) {
            if (!route.getWaypoints(false).isEmpty()) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onClicked() {
        // A too-far place does nothing and still reports the tap as handled. If the user is at the
        // place, a warning is shown; if the place has a custom route, route selection opens;
        // otherwise the map opens. With no model, Home and Work open the location picker, and the
        // tap is reported as not handled.
        boolean handled = true;

        if (!isTooFar) {
            if (getModel() != null && getModel() instanceof LocationEntity) {
                if (getModel().isHere()) {
                    MessageBoxBroadcasts.sendWarningMessage(getContext().getString(R.string.places_you_here_label));
                } else {
                    if (hasCustomRoute()) {
                        AnalyticsAssistant.reportEvent(AnalyticsEvent.TRAFFICNEWS_ROUTE_FROM_CAROUSEL);
                        IntentFactory.openRouteSelectActivity(getContext(), getModel());
                    } else {
                        IntentFactory.sendMapIntent(getContext(), getModel(), 0);
                    }
                }
            } else {
                if (getModel() == null && placeType != Enums.PlaceType.Other) {
                    IntentFactory.openLocationPicker(getContext(), placeType, true);
                }

                handled = false;
            }
        }

        return handled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelRefresh() {
        // Clears both the pending operation and the in-progress flag, so shouldGetRoutes can pass
        // on the next refresh.
        if (csOperation != null) {
            csOperation.cancel(true);
            csOperation = null;
        }

        isRefreshInProgress = false;
    }

    @Override
    public GeoPoint getGeoPoint() {
        // Falls back to the current location when no place is set.
        return getModel() != null ? getModel().getGeoPoint() : Globals.getCurrentLocation();
    }

    /**
     * Indicates if current user position close enough to item location
     *
     * @return
     */
    public boolean areHere() {
        // "Here" means the linked route's distance is below 0.2, in whatever unit getDistance
        // returns; with no route, the answer is false.
        return linkedRoute != null && linkedRoute.getRouteEntity().getDistance() < 0.2;
    }

    /**
     * Routes dynamic calculation callback
     */
    private class DynamicRoutesCallback implements IOnRoutesResultListener {

        @Override
        public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure) {
            // The pending operation and the in-progress flag are both cleared, so the next refresh
            // can start a new request.
            csOperation = null;
            setRoutes(routes);
            isRefreshInProgress = false;
        }

        @Override
        public void onError(CsEvent event, boolean notifyUserAboutFailure) {
            csOperation = null;
            setRoute(null);
            isRefreshInProgress = false;

            if (isActive) {
                CsStatus status = event.csStatus;
                if (status != null && (status.csReason == CsStatus.CsReason.UnroutableWaypoint ||
                        status.csReason == CsStatus.CsReason.NotFound)) {
                    MessageBoxBroadcasts.sendPlacesCarouselWarningMessage(R.string.error_unroutable_place, 0, locationId);
                } else if (isActive) {
                    if (!Globals.isNetworkAvailable) {
                        MessageBoxBroadcasts.sendNetworkError();
                    } else {
                        MessageBoxBroadcasts.sendServerError();
                    }
                }
            }
        }
    }

}
