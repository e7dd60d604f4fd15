/*
 * Models one saved-place row: it inflates a detached row view and shows a name, address, place
 * icon and status icon. It tracks whether the place is too far away, is the current location, or
 * is busy fetching routes. setModel fills the row from a LocationEntity and sets the far and here
 * flags; setRoute later replaces the address with route info and clears the far flag.
 * getDynamicRoutes guards a request with shouldGetRoutes, cancels any pending operation and starts
 * a new one through DynamicRouteManager, and doneGettingRoutes must be called afterwards before
 * another request can start. forceUpdate lets a far-away place be fetched anyway, and
 * routeRequestResult restores the warning when such a forced fetch fails.
 */
package com.jalteren.lib.savedplaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.view.RobotoTextView;

public class SavedPlacesItem extends SavedPlaceBaseItem {
    /**
     * Set by setRoute; while a model exists but this is still null, isNeedsRefresh reports true.
     */
    private JalterenRoute linkedRoute;

    private Enums.PlaceType placeType;


    private ImageView icon;
    private ImageView statusIcon;
    private RobotoTextView name;
    private RobotoTextView address;

    /**
     * While true, dynamic and custom route requests are skipped unless forced.
     */
    private boolean isTooFar = false;
    private boolean isHere = false;

    /**
     * True from the start of a dynamic route request until doneGettingRoutes; blocks overlapping
     * requests and clicks.
     */
    private boolean gettingRoutes = false;

    /**
     * Handle of the pending dynamic route request, cancelled before a new one starts and by
     * cancelRefresh.
     */
    private CsEntityOperation csOperation = null;

    private View rootView;

    /**
     * Lets a too-far place request routes anyway; cleared by routeRequestResult when such a forced
     * request fails.
     */
    private boolean forceUpdate = false;

    /**
     * Stays -1 until set; a positive count disables clicks in onClicked and isClickingAllowed.
     */
    private int dynamicRouteCount = -1;


    public SavedPlacesItem(Context context) {
        super(context);
    }

    public SavedPlacesItem(Context context, Enums.PlaceType pt) {
        super(context);
        init(pt);
    }

    public void init(Enums.PlaceType pt) {
        placeType = pt;
        // Inflated with a null parent, so the row is not attached here; getRootView exposes it so
        // another view can attach it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_saved_place_row, null);
        icon = (ImageView) rootView.findViewById(R.id.icon);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
        name = (RobotoTextView) rootView.findViewById(R.id.name);
        address = (RobotoTextView) rootView.findViewById(R.id.address);
    }

    public void setModel(LocationEntity entity) {
        super.setModel(entity);
        if (entity!=null) {
            // setModel only ever sets isTooFar to true and never clears it. A later model keeps
            // the earlier isTooFar flag; only setRoute resets it. isHere is re-evaluated per model.
            if (isHere) {
                isHere = false;
                statusIcon.setVisibility(View.GONE);
            }
            // Both checks need a known location, and the here check runs only when the place is
            // not too far, so too-far takes precedence.
            if (Globals.hasLocation && LocationEntity.isTooFar(entity)) {
                isTooFar = true;
                statusIcon.setVisibility(View.VISIBLE);
            } else if (Globals.hasLocation && LocationEntity.isLocationHere(entity)) {
                isHere = true;
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.current_location);

            }
        }
        // Hidden for every case except an empty Home or Work slot, where it shows the setup hint;
        // the other cases only set its text.
        address.setVisibility(View.GONE);
        switch(getPlaceType()) {
            case Home:
                name.setText((entity  == null) ? getContext().getResources().getString(R.string.home) : entity.getLocationName());
                if (entity  == null) {
                    address.setVisibility(View.VISIBLE);
                    address.setText(getContext().getResources().getString(R.string.places_setup_home));
                }
                icon.setImageResource(getIconResId());
                break;
            case Work:
                name.setText((entity  == null) ? getContext().getResources().getString(R.string.work) : entity.getLocationName());
                if (entity  == null) {
                    address.setVisibility(View.VISIBLE);
                    address.setText(getContext().getResources().getString(R.string.places_setup_work));
                }
                icon.setImageResource(getIconResId());
                break;
            default:
                // Places other than Home and Work read the name from the entity and build the
                // address with Utility.buildNoCommaAddress.
                name.setText(entity.getLocationName());
                address.setText(Utility.buildNoCommaAddress(entity.getAddress()));
                icon.setImageResource(getIconResId());
                break;
        }
        icon.setVisibility(View.VISIBLE);
    }

    public int getIconResId() {
        // Stays -1 for any place type other than Home, Work or Other.
        int ret = -1;
        switch(getPlaceType()) {
            case Home:
                ret = R.drawable.home;
                break;
            case Work:
                ret = R.drawable.work;
                break;
            case Other:
                ret = R.drawable.place;
                break;
            default:
                break;
        }
        return ret;
    }

    public void setForceUpdate (boolean bForceUpdate) {
        forceUpdate = bForceUpdate;
        // Forcing a too-far place hides its status icon while the forced fetch runs; INVISIBLE
        // keeps the icon's space in the row.
        if (isTooFar && forceUpdate) {
            statusIcon.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setRoute(JalterenRoute route) {

        linkedRoute = route;
        boolean showArrivalTime = false;
        // Any route result clears the too-far flag, so later requests are no longer blocked by it.
        isTooFar = false;
        if (route !=null) {
            // A route distance below 0.2 is treated as being at the place: the status icon gets
            // the current-location image and the address shows the you-are-here label.
            if (route.getRouteEntity().getDistance() < 0.2) {
                statusIcon.setImageResource(R.drawable.current_location);
                address.setText(getContext().getResources().getString(R.string.places_you_here_label));
            } else {
                address.setText(route.getRouteEntity().getRoadNamesFormatted());
                statusIcon.setVisibility(View.GONE);
                showArrivalTime = true;
            }
        } else {
            // With no route, the row stops accepting clicks and the status icon becomes a warning.
            getRootView().setClickable(false);
            statusIcon.setImageResource(R.drawable.warning);
        }
        // This final visibility overrides the earlier GONE: the icon shows for the at-place and
        // no-route cases and is hidden only when a real route was set.
        statusIcon.setVisibility(showArrivalTime?View.GONE:View.VISIBLE);
    }

    public boolean isRouteItem() {
        return false;
    }

    /**
     * Maps route quality to one text colour for both views: Moderate is yellow, Heavy and
     * StopAndGo are red, Closed is dark red, and anything else is green.
     */
    protected void bindRouteQuality(TextView routePlaceName, TextView routeTravelTime, RouteEntity.RouteQuality routeQuality) {
        int color;
        switch (routeQuality) {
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

        }
        routePlaceName.setTextColor(color);
        routeTravelTime.setTextColor(color);

    }

    /**
     * Returns value of placeType field from model.
     *
     * @return Enums.PlaceType.
     */
    public Enums.PlaceType getPlaceType() {
        return placeType;
    }

    /**
     * Sets value of placeType field for model.
     *
     * @param pt Enums.PlaceType.
     */
    public void setPlaceType(Enums.PlaceType pt) {
        placeType = pt;
    }


    /**
     * Checks if current location is right here.
     *
     * @return boolean value
     */
    public boolean isHere() {
        return isHere;
    }

    public void setDynamicRouteCount(int dynamicRoutes) {
        dynamicRouteCount = dynamicRoutes;
    }

    public int getDynamicRouteCount() {
        return dynamicRouteCount;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void refresh(boolean forced) {
	// intentionally empty
    }

    /**
     * Requests dynamic routes for location of this view.
     *
     * @param forced forcing to get routes even if item locates far away.
     */
    public void getDynamicRoutes(boolean forced, IOnRoutesResultListener routesListener) {
        // forceUpdate counts as forced, so a place marked by setForceUpdate fetches even when this
        // is called with forced false.
        if (shouldGetRoutes(forced || forceUpdate, routesListener)) {
            hideWarningSignIfForced(forced || forceUpdate);
            JalterenDebug.LogD("Trying to get routes for item: " + ((LocationEntity) getModel()).getLocationName() + "(" + placeType + ")");
            gettingRoutes = true;
            // A leftover operation is cancelled before its handle is replaced.
            if (csOperation != null) {
                csOperation.cancel(true);
            }


            // Requests routes from the current location to this place's entity; the returned
            // operation is kept so it can be cancelled later.
            csOperation = DynamicRouteManager.getInstance().requestRoutePoints(Globals.getCurrentLocation(), (LocationEntity) getModel(), 0, routesListener, false, ZoomLevelManager.getTolerance(11), true);
        } else {
            JalterenDebug.LogD("Skipping place refresh (" + placeType + ")");
            JalterenDebug.LogD("Model: " + (getModel() == null));
            JalterenDebug.LogD("gettingRoutes: " + gettingRoutes);
            JalterenDebug.LogD("Forced: " + forced);
            JalterenDebug.LogD("Has location" + Globals.hasLocation);
            JalterenDebug.LogD("Too far: " + isTooFar);
        }

    }


    public void getCustomRoutes(CustomRoute.IOnIATResultListener resultListener) {
        // Uses the same too-far gate as dynamic routes, but here only forceUpdate can lift it.
        if (isTooFar && !forceUpdate) {
            return;
        }
        CustomRouteManager sManager = CustomRouteManager.getInstance();
        //==== Get all CustomRoutes for this location
        for (CustomRoute route : sManager.getCustomRoutesForLocation(((LocationEntity)getModel()).getLocationId())) {
            // Routes without waypoints are skipped; each other route is reported to the listener
            // first, then its IAT is requested with the same listener.
            if (!route.getWaypoints().isEmpty()) {
                resultListener.onComplete(route);
                //==== get IAT for CustomRoutes
                route.requestIAT(resultListener, 0, false, false);
            }
        }
    }

    /**
     * Checks if current view can request routes now.
     *
     * @param bforce            forcing to get routes even if item locates far away.
     * @param routesListener    routes request events listener.
     * @return                  true if item can request routes now, else false.
     */
    private boolean shouldGetRoutes(boolean bforce, IOnRoutesResultListener routesListener) {
        // Every condition must hold: a model, no request in flight, not too far or forced, a
        // listener, not already here, and a known current location. Example: a too-far place with
        // bforce false is refused; with bforce true it passes if the rest hold.
        return getModel() != null && !gettingRoutes && (bforce || !isTooFar) && routesListener != null && !isHere && Globals.getCurrentLocation() != null;
    }

    /**
     * Hide warning icon.
     *
     * @param bforce    to hide warning image.
     */
    private void hideWarningSignIfForced(boolean bforce) {
        if (isTooFar && bforce) {
            statusIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Process routes request status.
     *
     * @param bSuccess if item successful completes far away routes request.
     */
    public void routeRequestResult(boolean bSuccess) {
        // Only a failed forced fetch of a too-far place restores the status icon and drops
        // forceUpdate, so the next unforced refresh skips the place again.
        if (!bSuccess && isTooFar) {
            if (forceUpdate) {
                statusIcon.setVisibility(View.VISIBLE);
                forceUpdate = false;
            }
        }
    }


    /**
     * Turns off item status "isGettingRoutes". Also sets state ready to new custom route request.
     */
    public void doneGettingRoutes() {
        csOperation = null;
        gettingRoutes = false;
    }


    public boolean isClickingAllowed() {
        // Clicks are blocked while a request handle exists, a fetch is running, or a positive
        // dynamic route count is set; the initial -1 and 0 both allow them.
        return  csOperation == null && !gettingRoutes && dynamicRouteCount <= 0;
    }

    @Override
    public boolean isNeedsRefresh() {
        // A place with a model but no route from setRoute yet needs refreshing; an empty slot
        // never does.
        return getModel() != null && linkedRoute == null;
    }

    @Override
    public boolean onClicked()
    {
        // Returns false for a row that has dynamic routes, without triggering anything.
        if (dynamicRouteCount > 0) {
            return false;
        }

        boolean bRet = false;
        // Returns true only when a refresh is triggered, and refresh is empty in this class. An
        // empty Home or Work slot opens the location picker instead and still returns false.
        if (isNeedsRefresh()) {
            refresh(true);
            bRet = true;
        } else if (getModel() == null && placeType != Enums.PlaceType.Other) {
            IntentFactory.openLocationPicker(getContext());
        }
        return bRet;
    }

    @Override
    public void cancelRefresh() {
        if (csOperation != null) {
            csOperation.cancel(true);
        }
    }

    @Override
    public GeoPoint getGeoPoint() {
        // An empty slot falls back to the current location from Globals.
        return getModel()!=null?((LocationEntity)getModel()).getGeoPoint():Globals.getCurrentLocation();
    }


}
