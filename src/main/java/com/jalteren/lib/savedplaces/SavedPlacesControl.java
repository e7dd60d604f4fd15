/*
 * Hosts the saved-places list inside an inflated layout and forwards refresh, route-request and
 * map requests to the SavedPlacesListControl found in that layout. Initialization registers the
 * locations adapter as the places provider on the shared CustomRouteManager and wires the edit
 * button to open the places editor. saveRoute shows a progress dialog and hands the intent's
 * custom route to the manager. On success it refreshes the list before dismissing the dialog; on
 * error it dismisses the dialog and broadcasts either the service reason or a generic server
 * error.
 */
package com.jalteren.lib.savedplaces;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.map.MapRoutesInfo;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

public class SavedPlacesControl extends RelativeLayout implements IRefreshable, View.OnClickListener {
    /**
     * Assigned in initialize only when not in edit mode; every forwarding method below relies on
     * it being set.
     */
    private SavedPlacesListControl listView;

    // Constructors

    public SavedPlacesControl(Context context) {
        super(context);
        initialize();

    }

    public SavedPlacesControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();

    }

    public SavedPlacesControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_places) {
            IntentFactory.openEditPlacesActivity(getContext());
        }
    }

    /**
     * Inflates layout for this view.
     */
    private void initialize() {
        View.inflate(getContext(), R.layout.view_saved_places, this);
        // Editor previews only inflate the layout; manager wiring, list lookup and click handling
        // run only in a real app context.
        if (!isInEditMode()) {
            CustomRouteManager.getInstance().setPlacesInfoProvider(LocationsManagerAdapter.getInstance(getContext()));
            listView = (SavedPlacesListControl) findViewById(R.id.savedPlacesList);
            findViewById(R.id.edit_places).setOnClickListener(this);
        }
    }

    /**
     * Requests custom routes (like faves) from Connected Services.
     */
    public void requestCustomRoutes() {
        listView.requestCustomRoutes();
    }

    /**
     * @see IRefreshable#refreshContent()
     */
    @Override
    public void refreshContent() {
        // Always passes true, so the list reloads locations from the database instead of only
        // re-requesting routes for the existing rows.
        listView.refreshContent(true);
    }

    /**
     * Requests far away routes for specified location.
     *
     * @param favemap id of location
     */
    public void getFarAwayRoutesFor(int favemap) {
        listView.getFarAwayRoutesFor(favemap);
    }

    /**
     * Show selected custom route on map.
     *
     * @param locationId - custom route linked location id.
     * @param id         - selected custom route id.
     */
    public void showOffRouteCustomRouteonMap(int locationId, int id) {
        listView.showOffRouteCustomRouteOnMap(locationId, id);
    }

    /**
     * Saves the route carried by the intent.
     *
     * @param intent with route info.
     */
    public void saveRoute(Intent intent) {
        if (intent == null)
            return;

        // Dialog id 1 is the one both callbacks dismiss, so all three calls must use the same id.
        DialogHelper.showDialog(getContext(), 1);

        MapRoutesInfo routeInfo = intent.getParcelableExtra(IntentFactory.MAP_ROUTES_INFO);
        CustomRoute customRoute = routeInfo.getCustomRoute();
        CustomRouteManager sManager = CustomRouteManager.getInstance();
        CustomRouteManager.IOnResultListener resultListener = new CustomRouteManager.IOnResultListener() {
            @Override
            public void onError(CsEvent response) {
                DialogHelper.dismissDialog(1);
                // A status on the event carries a service-specific reason; without one the failure
                // is reported as a generic server error.
                if (response.csStatus != null) {
                    MessageBoxBroadcasts.sendCSError(response.csStatus.csReason);
                } else {
                    MessageBoxBroadcasts.sendServerError();
                }
            }

            @Override
            public void onComplete() {
                // On success the list is reloaded with a forced refresh; the dialog is dismissed
                // in both callbacks, so it does not stay open after either response.
                refreshContent();
                DialogHelper.dismissDialog(1);
            }
        };
        sManager.saveCustomRoute(customRoute, resultListener);
    }


}
