/*
 * Shows one saved place (home, work or other) as a list row and lists routes to it from the
 * current location. The rows show dynamic routes from DynamicRouteManager and any custom routes
 * saved for the place. setModel must run before the route methods, because shouldGetRoutes and
 * getCustomRoutes read the model and the too-far/here flags it sets. Dynamic results come back
 * through onComplete/onError, and custom routes through a callback for each route. Both feed the
 * shared routesCollection queue, which sortAndRenderRoutes sorts and rebuilds into
 * SavedPlacesListRouteItem rows. Clicks on the header or extra row open the location picker, a
 * too-far warning, route selection or custom-route creation.
 */
package com.jalteren.lib.savedplaces;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.JalterenRouteComparator;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.RobotoTextView;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SavedPlacesListItem extends LinearLayout implements IOnRoutesResultListener, View.OnClickListener {

    private RobotoTextView name;
    private RobotoTextView address;
    private ImageView icon;
    private ImageView statusIcon;

    /**
     * Within this class these flags are only ever set to true, by setModel; a too-far place then
     * skips dynamic and custom fetches unless forced.
     */
    private boolean isTooFar = false;
    private boolean isHere = false;
    /**
     * Blocks overlapping dynamic requests; getDynamicRoutes sets it and onComplete/onError clear
     * it.
     */
    private boolean gettingRoutes = false;
    private LocationEntity model;
    private View progressBar;
    /**
     * Handle of the pending dynamic request, kept so a new request can cancel the previous one.
     */
    private CsEntityOperation csOperation = null;
    private LinearLayout routesContainer;
    /**
     * Lets a too-far place fetch routes anyway; onError clears it so the next click shows the
     * warning again.
     */
    private boolean forceUpdate = false;
    private Enums.PlaceType placeType;
    /**
     * Pixel height given to each route row, read in init; -1 until then.
     */
    private int height = -1;

    /**
     * Concurrent because insertCustomRoute runs directly in the IAT callback, while rendering is
     * posted to the view's thread and iterates the same queue.
     */
    protected ConcurrentLinkedQueue<JalterenRoute> routesCollection = new ConcurrentLinkedQueue<>();
    private View extraRow;

    public SavedPlacesListItem(Context context, Enums.PlaceType placeType) {
        super(context);
        init(placeType);
    }

    /**
     * Inflates the row layout into this view and looks up its children, so it must run before
     * setModel or any route method touches them.
     */
    public void init(Enums.PlaceType placeType) {
        this.placeType = placeType;
        LayoutInflater.from(getContext()).inflate(R.layout.list_view_saved_place_row, this);
        icon = (ImageView) findViewById(R.id.icon);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        name = (RobotoTextView) findViewById(R.id.name);
        address = (RobotoTextView) findViewById(R.id.address);
        progressBar = findViewById(R.id.progress_bar);
        routesContainer = (LinearLayout) findViewById(R.id.routes_container);

        findViewById(R.id.location_header).setOnClickListener(this);

        extraRow = findViewById(R.id.extra_row);
        extraRow.setOnClickListener(this);

        height = (int) getContext().getResources().getDimension(R.dimen.route_selector_row_height);
    }

    public LocationEntity getModel() {
        return model;
    }

    /**
     * A null model is allowed for Home and Work, which then show the default name and a setup
     * prompt; Other needs a non-null model because it reads the name and address.
     */
    public void setModel(LocationEntity model) {
        this.model = model;

        if (model != null) {
            // Too far is tested first, so a place that is both too far and here is only marked too
            // far.
            if (Globals.hasLocation && LocationEntity.isTooFar(model)) {
                isTooFar = true;
                statusIcon.setVisibility(View.VISIBLE);
            } else if (Globals.hasLocation && LocationEntity.isLocationHere(model)) {
                isHere = true;
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.current_location);
            }
        }
        // The address stays hidden except for an unset Home or Work, where it carries the setup
        // prompt.
        address.setVisibility(View.GONE);
        switch (this.getPlaceType()) {
            case Home:
                name.setText(model == null ? getContext().getResources().getString(R.string.home) : model.getLocationName());
                if (model == null) {
                    address.setVisibility(View.VISIBLE);
                    address.setText(getContext().getResources().getString(R.string.places_setup_home));
                }
                icon.setImageResource(getIconResId());
                break;
            case Work:
                name.setText(model == null ? getContext().getResources().getString(R.string.work) : model.getLocationName());
                if (model == null) {
                    address.setVisibility(View.VISIBLE);
                    address.setText(getContext().getResources().getString(R.string.places_setup_work));
                }
                icon.setImageResource(getIconResId());
                break;
            case Other:
            default:
                name.setText(model.getLocationName());
                address.setText(Utility.buildNoCommaAddress(model.getAddress()));
                icon.setImageResource(getIconResId());
                break;
        }

        icon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns -1 for any place type not matched by the three cases.
     */
    public int getIconResId() {
        int result = -1;

        switch (this.getPlaceType()) {
            case Home:
                result = R.drawable.home;
                break;
            case Work:
                result = R.drawable.work;
                break;
            case Other:
                result = R.drawable.place;
                break;
        }

        return result;
    }

    /**
     * Forcing a too-far place hides its warning icon straight away, before any routes are
     * requested.
     */
    public void setForceUpdate(boolean val) {
        this.forceUpdate = val;
        if (this.isTooFar && forceUpdate) {
            statusIcon.setVisibility(INVISIBLE);
        }
    }

    public boolean getForceUpdate() {
        return this.forceUpdate;
    }

    public Enums.PlaceType getPlaceType() {
        return this.placeType;
    }

    public void setPlaceType(Enums.PlaceType val) {
        this.placeType = val;
    }

    /**
     * Handshake that keeps the spinner up for at least 3 seconds. If results arrive after 1 s,
     * stopLoadingAnimation finds false, sets it true and leaves the spinner; at 3 s the timer
     * finds true and hides it. If the timer fires first, it sets true and the later stop hides the
     * spinner at once.
     */
    private volatile boolean stopAnimation;

    /**
     * Swaps the status icon for the spinner and arms the 3-second timer.
     */
    public synchronized void startLoadingAnimation() {
        if (progressBar != null) {
            statusIcon.setVisibility(View.GONE);
            progressBar.setVisibility(VISIBLE);
            stopAnimation = false;
            progressBar.postDelayed(animationTimer, 3000);
        }
    }

    private Runnable animationTimer = new Runnable() {
        @Override
        public void run() {
            if (!stopAnimation) {
                stopAnimation = true;
            } else {
                stopLoadingAnimation();
            }
        }
    };

    public synchronized void stopLoadingAnimation() {
        if (progressBar != null && stopAnimation) {
            progressBar.setVisibility(GONE);
        } else {
            stopAnimation = true;
        }
    }

    /**
     * Clicks every row whose dynamic route id matches, as if the user had tapped it.
     */
    public void clickOnRoute(int routeId) {
        int count = routesContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = routesContainer.getChildAt(i);
            if (child != null && child instanceof SavedPlacesListRouteItem) {
                SavedPlacesListRouteItem routeItem = (SavedPlacesListRouteItem) child;
                JalterenRoute route = routeItem.getRoute();
                if (route != null && route.getRouteEntity().routeId == routeId) {
                    routeItem.performClick();
                }
            }
        }
    }

    /**
     * Clearing the queue also drops custom routes, so they return only when getCustomRoutes runs
     * again. The displayed rows stay until the next render.
     */
    public void getDynamicRoutes(boolean force) {
        if (shouldGetRoutes(force || forceUpdate)) {
            hideWarningSignIfForced(force || forceUpdate);
            gettingRoutes = true;

            if (csOperation != null) {
                csOperation.cancel(true);
            }

            routesCollection.clear();
            startLoadingAnimation();
            // Results arrive through onComplete or onError on this object.
            csOperation = DynamicRouteManager.getInstance().requestRoutePoints(Globals.getCurrentLocation(),
                    this.model,
                    0,
                    this,
                    false,
                    ZoomLevelManager.getTolerance(11),
                    true);
        } else {
            // Logs each input of shouldGetRoutes; "Model" prints true when the model is missing.
            JalterenDebug.LogD("Skipping place refresh (" + getPlaceType() + ")");
            JalterenDebug.LogD("Model: " + (model == null));
            JalterenDebug.LogD("gettingRoutes: " + gettingRoutes);
            JalterenDebug.LogD("Forced: " + force);
            JalterenDebug.LogD("Has location" + Globals.hasLocation);
            JalterenDebug.LogD("Too far: " + isTooFar);
        }
    }

    /**
     * Uses the same too-far gate as dynamic routes. Routes with no waypoints are skipped, and each
     * completed route replaces any earlier copy and triggers a re-render on the view's thread.
     * Errors are ignored.
     */
    public void getCustomRoutes() {
        if (model != null && (!isTooFar || forceUpdate)) {
            for (final CustomRoute route : CustomRouteManager.getInstance().getCustomRoutesForLocation(model.getLocationId())) {
                if (!route.getWaypoints().isEmpty()) {
                    route.requestIAT(new CustomRoute.IOnIATResultListener() {
                        @Override
                        public void onComplete(CustomRoute route) {
                            insertCustomRoute(route);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    sortAndRenderRoutes();
                                }
                            });
                        }

                        @Override
                        public void onError(CustomRoute cRoute, CsEvent error) {
                        }
                    }, 0, false, false);
                }
            }
        }
    }

    /**
     * Removes the first custom route with the same CRID, ignoring case, then appends, so repeated
     * fetches don't duplicate a route.
     */
    private void insertCustomRoute(CustomRoute route) {
        Iterator<JalterenRoute> it = routesCollection.iterator();
        while (it.hasNext()) {
            JalterenRoute r = it.next();
            if (r.isCustom()) {
                CustomRoute r2 = (CustomRoute) r;
                if (r2.getCRID().equalsIgnoreCase(route.getCRID())) {
                    it.remove();
                    break;
                }
            }
        }
        routesCollection.add(route);
    }

    /**
     * Needs a model, no request in flight, not too far unless forced, not already at the place,
     * and a known current location.
     */
    private boolean shouldGetRoutes(boolean force) {
        return model != null && !gettingRoutes && (force || !isTooFar) && !isHere && Globals.getCurrentLocation() != null;
    }

    private void hideWarningSignIfForced(boolean force) {
        if (isTooFar && force) {
            statusIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onComplete(RoutesCollection routes, boolean isRequestedByUser) {
        gettingRoutes = false;

        statusIcon.setVisibility(View.GONE);
        stopLoadingAnimation();

        if (routes != null && routes.size() > 0) {
            for (JalterenRoute r : routes) {
                routesCollection.add(r);
            }
            sortAndRenderRoutes();
        }
    }

    /**
     * Rebuilds every row from the queue on each call, in JalterenRouteComparator order.
     */
    private void sortAndRenderRoutes() {
        routesContainer.removeAllViews();

        JalterenRoute[] jalterenRoutes = routesCollection.toArray(new JalterenRoute[0]);
        //sort routes
        Arrays.sort(jalterenRoutes, new JalterenRouteComparator());

        // Counts only dynamic routes, so each row's index is its position among dynamic routes,
        // which the map intent uses. Rows are appended in sorted order.
        int iRouteIndex = 0;
        // Example: sorted [dynamic A, custom C, dynamic B] gives A index 0, C index 1 and B index
        // 1; a custom row gets the current count but its click doesn't use it.
        for (JalterenRoute route : jalterenRoutes) {
            SavedPlacesListRouteItem rowView = new SavedPlacesListRouteItem(getContext(), route, iRouteIndex);
            rowView.setLocationEntity(model);
            routesContainer.addView(rowView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

            //if route is not custom increment iRouteIndex
            if (!route.isCustom()) {
                ++iRouteIndex;
            }
        }

        // The extra row, which starts a new custom route, appears only once at least one route row
        // exists.
        extraRow.setVisibility(routesContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(CsEvent error, boolean isRequestedByUser) {
        this.stopLoadingAnimation();
        gettingRoutes = false;
        forceUpdate = false;

        CsStatus status = error.csStatus;

        if (status != null) {
            if (status.csReason == CsStatus.CsReason.UnroutableWaypoint ||
                    status.csReason == CsStatus.CsReason.NotFound) {
                MessageBoxBroadcasts.sendPlacesCarouselWarningMessage(R.string.error_unroutable_place, 0, model.getLocationId());
            } else {
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                MessageBoxBroadcasts.sendCSError(status.csReason);
            }
        } else {
            MessageBoxBroadcasts.sendServerError();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extra_row) {
            createCustomRoute();
        } else if (model == null && placeType != Enums.PlaceType.Other) {
            IntentFactory.openLocationPicker(getContext(), placeType);
        } else if (LocationEntity.isTooFar(model) && !getForceUpdate()) {
            MessageBoxBroadcasts.sendSavedPlacesWarningMessage(
                    Utility.useMiles() ? getContext().getString(R.string.places_too_far_mi_label, 100) :
                            getContext().getString(R.string.places_too_far_km_label, 160),
                    0, R.string.error_bar_action_show, MessageBoxBroadcasts.MessageAction.SavedPlacesGetFarRoute.ordinal(), model.getLocationId());
        } else {
            // Route selection opens only when there are rows to choose from.
            if (routesContainer.getChildCount() > 0) {
                IntentFactory.openRouteSelectActivity(getContext(), model);
            }
        }
    }

    private void createCustomRoute() {
        // Builds a custom route with only the destination filled from the model; getContext() must
        // be an Activity because of the cast below.
        if (model != null & Globals.hasLocation) {
            CustomRoute route = new CustomRoute(
                    null,
                    new PointDescription(
                            model.getLocationName(),
                            model.getGeoPoint(),
                            model.getLocationId()),
                    null);
            AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_NEW);
            IntentFactory.openEditCustomRoute((Activity) getContext(), route);
        }
    }
}
