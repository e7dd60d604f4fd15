/*
 * Builds a vertical list of saved-place rows: Home at index 0, Work at index 1, then the remaining
 * locations in order. The constructor starts a server sync of custom routes and creates empty Home
 * and Work rows. A forced refreshContent reads locations from the database and, in out-of-town
 * mode, drops distant places other than Home and Work. It rebuilds rows only when the list
 * differs, then asks each row for dynamic and custom routes; an unforced refresh only re-requests
 * routes. After a successful sync each row is asked for its custom routes, and targeted requests
 * find a row by location id.
 */
package com.jalteren.lib.savedplaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.util.ArrayList;
import java.util.List;

public class SavedPlacesListControl extends LinearLayout {

    private LocationsManagerAdapter locationsManager;

    public SavedPlacesListControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The sync starts before locationsManager is assigned; its listener touches only the child
        // rows, not the manager.
        requestCustomRoutes();

        locationsManager = LocationsManagerAdapter.getInstance(context);
        // Rows with no model keep Home and Work at fixed indexes 0 and 1 before any locations
        // load.
        addLocationEntity(null, Enums.PlaceType.Home,  0 );
        addLocationEntity(null, Enums.PlaceType.Work, 1 );
    }

    /**
     * Requests custom routes (like faves) from Connected Services.
     */
    public void requestCustomRoutes() {
        CustomRouteManager sManager = CustomRouteManager.getInstance();
        CustomRouteManager.IOnResultListener resultListener = new CustomRouteManager.IOnResultListener() {
            @Override
            public void onError(CsEvent response) {
                CsStatus csStatus = response.csStatus;
                if (csStatus != null) {
                    MessageBoxBroadcasts.sendCSError(csStatus.csReason);
                } else {
                    MessageBoxBroadcasts.sendServerError();
                }
            }

            /**
             * When CustomRoutes get added by server, we should get IAT for those routes.
             */
            @Override
            public void onComplete() {
                // Each row, including empty Home or Work slots, is asked for custom routes once
                // the sync completes.
                int routesCount = getChildCount();
                for (int index = 0; index < routesCount; ++index) {
                    SavedPlacesListItem routeItem = (SavedPlacesListItem) getChildAt(index);
                    routeItem.getCustomRoutes();
                }
            }
        };
        sManager.syncWithServer(resultListener);
    }

    public void renderLocationsList(List<LocationEntity> premiumLocations) {
        // Rows are rebuilt only when the content differs, so an unchanged list keeps its existing
        // row views and their state.
        if(  hasLocationListChanged(premiumLocations)) {
            // All rows are removed first, so each addLocationEntity call below finds no child at
            // its position and creates a new row there.
            removeAllViews();
            addLocationEntity(locationsManager.getHomeLocationEntity(), Enums.PlaceType.Home, 0);
            addLocationEntity(locationsManager.getWorkLocationEntity(), Enums.PlaceType.Work, 1);
            for (LocationEntity currentEntity : premiumLocations) {
                // Using getChildCount as the position appends each entity after Home, Work and the
                // entities already added.
                addLocationEntity(currentEntity, currentEntity.getPlaceType(), getChildCount());
            }
        }
    }

    public void refreshContent(boolean forceUpdate) {
        if (!forceUpdate) {
            renderData();
        } else {
            // The read is asynchronous: rendering and route requests happen only in the success
            // callback, and a failed read only logs, leaving the current rows as they are.
            locationsManager.readLocationsFromDB(new LocationUtils.LocationRequestCallback() {
                @Override
                public void onLocationsReceived(List<LocationEntity> locations) {
                    List<LocationEntity> premiumLocations = filterPremiumLocations(locations);
                    renderLocationsList(premiumLocations);
                    renderData();
                }

                @Override
                public void onError(List<LocationEntity> locations, CsStatus status) {
                    JalterenDebug.LogE("Reading locatin from db fails");
                }
            });
        }
    }

    private List<LocationEntity> filterPremiumLocations(List<LocationEntity> premiumLocations) {
        // Works on a copy so entries can be removed while iterating the input list.
        List<LocationEntity> ret = new ArrayList<LocationEntity>(premiumLocations);
        if (UserPreferences.isOutOfTownModeEnabled() && Globals.hasLocation) {
            for (LocationEntity location : premiumLocations) {
                if (location.getPlaceType() != Enums.PlaceType.Home &&
                        location.getPlaceType() != Enums.PlaceType.Work) {
                    // Places other than Home and Work that are farther than 420 km from the
                    // current location are dropped. For example, one at 500 km is removed and one
                    // at 300 km is kept, while Home at 1000 km always stays.
                    if (GeoUtils.distanceKM(location.getGeoPoint(), Globals.getCurrentLocation()) > 420.0) {
                        ret.remove(location);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Requests far away routes for specified location.
     *
     * @param locationFacemapId Location linked with item, who wants to request routes.
     */
    public void getFarAwayRoutesFor(int locationFacemapId) {
        SavedPlacesListItem farAwayItem = findSavedPlaceControl(locationFacemapId);
        if (farAwayItem != null) {
            // The row is flagged for forced update and its model recorded in the user request
            // tracker before both route requests are made, the dynamic one with forced set.
            farAwayItem.setForceUpdate(true);
            RequestRouteTracker.userRequestTracker.AddLocation(farAwayItem.getModel());
            farAwayItem.getDynamicRoutes(true);
            farAwayItem.getCustomRoutes();
        }
    }

    /**
     * Show selected custom route on map.
     *
     * @param locationId - custom route linked location id.
     * @param id         - selected custom route id.
     */
    public void showOffRouteCustomRouteOnMap(int locationId, int id) {
        LocationEntity location = locationsManager.findLocationEntity(locationId);
        CustomRouteManager sManager = CustomRouteManager.getInstance();
        // The location and the route are looked up independently, and both are passed to the map
        // intent.
        CustomRoute route = sManager.getCustomRouteForLocation(locationId, id);

        IntentFactory.sendMapIntent(getContext(), location, route);
    }

    /**
     * Determines if new location list has changed contents.
     * Allows view to avoid list rebuild if location list hasn't changed and just refresh with actual info.
     * Home and Work items are compared with the manager's Home and Work locations.
     *
     * @param premiumLocations array with result locations to search.
     * @return true if location list has changed, else false.
     */
    private boolean hasLocationListChanged(List<LocationEntity> premiumLocations) {
        int controlsCount = 2;
        int premiumCount = getChildCount();
        // The expected child count is the location count plus the two fixed Home and Work rows;
        // for example, 3 locations need 5 children. A list with no rows always counts as changed.
        if (premiumCount == 0 || premiumCount != premiumLocations.size() + controlsCount) {
            return true;
        }
        // Home and Work rows are checked against the manager's current entities, not against the
        // passed list.
        if (!isSameLocationEntities((SavedPlacesListItem) getChildAt(0), locationsManager.getHomeLocationEntity())) {
            return true;
        }
        if (!isSameLocationEntities((SavedPlacesListItem) getChildAt(1), locationsManager.getWorkLocationEntity())) {
            return true;
        }
        for (int index = controlsCount; index < premiumCount; ++index) {
            SavedPlacesListItem currentRouteItem = (SavedPlacesListItem) getChildAt(index);
            // Child index i pairs with location i - 2, so the order must match as well as the ids.
            LocationEntity current = premiumLocations.get(index - controlsCount);
            boolean sameEntity = isSameLocationEntities(currentRouteItem, current);
            if (!sameEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if specified saved places view and location provide reference to the same LocationEntity object.
     *
     * @param currentRouteItem SavedPlacesListItem from list.
     * @param current          LocationEntity from web.
     * @return boolean value
     */
    private boolean isSameLocationEntities(SavedPlacesListItem currentRouteItem, LocationEntity current) {
        boolean same;
        // Entities match when both are missing, or when their ids are equal and their favorite
        // info is equal or both null; a model on only one side is a mismatch.
        if (currentRouteItem == null) {
            same = (current == null);
        } else if (currentRouteItem.getModel() == null && current == null) {
            same = true;
        } else if ((currentRouteItem.getModel() == null && current != null) || (currentRouteItem.getModel() != null && current == null)) {
            same = false;
        } else if (currentRouteItem.getModel().getLocationId() != current.getLocationId()) {
            same = false;
        } else if (currentRouteItem.getModel().getFavoriteInfo() != null)
        {
            same =  currentRouteItem.getModel().getFavoriteInfo().equals(current.getFavoriteInfo());
        } else {
            same = current.getFavoriteInfo() == null;
        }
        return same;
    }

    /**
     * Find item that owns location with specified facemap id.
     *
     * @param farAwayFacemapId the facemap id of located item.
     * @return                 SavedPlaceBaseItem linked with requested facemap id or null if this location was not found.
     */
    private SavedPlacesListItem findSavedPlaceControl(int farAwayFacemapId) {
        SavedPlacesListItem retValue = null;
        // The first row whose model has the given location id wins; empty slots are skipped, and
        // null is returned when none matches.
        for (int index = 0, childCount = getChildCount(); index < childCount; ++index) {
            SavedPlacesListItem item = (SavedPlacesListItem) getChildAt(index);
            if (item != null && item.getModel() != null && item.getModel().getLocationId() == farAwayFacemapId) {
                retValue = item;
                break;
            }
        }
        return retValue;
    }


    private void addLocationEntity(LocationEntity currentEntity, Enums.PlaceType placeType,  int pos) {

        SavedPlacesListItem item;
        // Reuses an existing child at pos and only resets its type and model; otherwise it creates
        // a row and inserts it at pos.
        if (pos >=0  && getChildCount() >= pos && getChildAt(pos) != null ) {
            item = (SavedPlacesListItem) getChildAt(pos);
        } else {
            item = new SavedPlacesListItem(getContext(), placeType);
            addView(item, pos);
        }
        item.setPlaceType(placeType);
        item.setModel(currentEntity);

    }

    private void renderData() {
        for (int index = 0, routesCount = getChildCount(); index < routesCount; ++index) {
            SavedPlacesListItem routeItem = (SavedPlacesListItem) getChildAt(index);
            // Unforced: each row decides for itself whether to fetch dynamic routes, and custom
            // routes are requested for each row.
            routeItem.getDynamicRoutes(false);
            routeItem.getCustomRoutes();
        }
    }


}
