/*
 * Shows the user's saved places as a vertical list of rows that can be dragged to reorder them:
 * child 0 holds Home, child 1 holds Work, and children from index 2 on hold Other places. Each row
 * reports user actions back through the listener methods here. Actions that wait for a later
 * answer store their row in itemToEdit, and saveNewLocationName, saveLocationFavorite and
 * refreshCustomRoutes apply the answer to that row and then clear it. renderLocationsList rebuilds
 * every row from the locations manager. safeChanges writes the on-screen order back as external
 * ids and saves it. The Edit or Display mode is kept here and copied to every row.
 */
package com.jalteren.lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.popupwindow.ShareETADialog;

import java.util.ArrayList;
import java.util.List;

public class PlaceListControl extends
        DragableScrollView implements
        LocationRouteListItem.OnLocationEntityChangedListener {

    private ShareETADialog shareDialog;
    /**
     * Starts as Edit. setDefaultModeControl resets it to Edit and then toggles it, so the list
     * ends up in Display mode.
     */
    private Enums.PlacesListMode current = Enums.PlacesListMode.Edit;

    /**
     * The row whose action is waiting for a result. It is set by the edit, favorite, ETA and
     * custom-route callbacks, and it is cleared after refreshCustomRoutes, saveNewLocationName and
     * saveLocationFavorite run.
     */
    private LocationRouteListItem itemToEdit;

    private LocationsManagerAdapter locationsManager;

    /**
     * Copied into each row that setLocationEntity configures and into the share dialog. A new
     * value only reaches rows that are configured after setForecastTime is called.
     */
    private long forecastTime = 0;

    public interface PlacesControlEventListener {
        void OnLocationCreated();
    }

    public PlaceListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.locationsManager = LocationsManagerAdapter.getInstance(context);
        this.shareDialog = new ShareETADialog(context);
        // Creates the fixed Home and Work rows with no entity, so slots 0 and 1 exist before any
        // data arrives. Passing false asks the rows not to load anything.
        setLocationEntity(null, Enums.PlaceType.Home, 0, false);
        setLocationEntity(null, Enums.PlaceType.Work, 1, false);
    }

    @Override
    public boolean allowDragAndDrop(View v, MotionEvent event) {
        boolean result;
        if (event.getX() > 100) { // drag only starts from touches near the left edge
            result = false;
        } else {
            // The cast assumes every child of this list is a LocationRouteListItem, which is true
            // for rows added through setLocationEntity.
            LocationRouteListItem selectedItem = (LocationRouteListItem) v;
            if (selectedItem == null) {
                result = false;
            } else {
                // Only Other rows can be dragged, and only in Edit mode. This keeps Home and Work
                // fixed at indices 0 and 1, which matches getFirstDragabaleElement.
                result = (selectedItem.getCurrentPlaceType() == Enums.PlaceType.Other)
                        && (getCurrentMode() == Enums.PlacesListMode.Edit);
                if (result) {
                    // Every row is collapsed before an allowed drag begins.
                    int childrenCount = this.getChildCount();
                    for (int i = 0; i < childrenCount; i++) {
                        LocationRouteListItem currentRouteItem = ((LocationRouteListItem) this
                                .getChildAt(i));
                        currentRouteItem.setExpanded(false);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Collects the entities of rows 2 and above in their current on-screen order and skips rows
     * with no entity. It then rebuilds the whole list; renderLocationsList reads Home and Work
     * again from the manager. The refresh that follows covers every row, is not forced, and also
     * clears itemToEdit.
     */
    private void updateLayout() {
        ArrayList<LocationEntity> currentElements = new ArrayList<LocationEntity>();
        int childrenCount = this.getChildCount();
        for (int i = 2; i < childrenCount; i++) {
            LocationRouteListItem currentRouteItem = ((LocationRouteListItem) this
                    .getChildAt(i));
            LocationEntity current = currentRouteItem.getCurrentEntity();
            if (current != null) {
                currentElements.add(current);
            }
        }

        renderLocationsList(currentElements, true);
        this.refreshCustomRoutes(true, false);
        this.requestLayout();
    }

    /**
     * Nothing is saved when the drag ends. safeChanges later reads the new order from the child
     * positions.
     */
    @Override
    public void onDragComplete(View v, int fromIndex, int toIndex) {

    }

    @Override
    public int getFirstDragabaleElement() {
        // Indices 0 and 1 are the fixed Home and Work rows.
        return 2;
    }

    @Override
    public void OnAddLocation(Enums.PlaceType placeToAdd) {
        // Checks are done in order. An unregistered user is sent to account creation, with the
        // flag true only when adding an Other place. Adding an Other place without premium opens
        // the upsell screen. Every other case opens the location picker.
        if (!UserPreferences.isUserRegistered()) {
            IntentFactory.sendCreateAccountIntent(
                    (Activity) this.getContext(), placeToAdd == Enums.PlaceType.Other,
                    false);
        } else if (placeToAdd == Enums.PlaceType.Other
                && !BillingManager.hasPremiumSubscription()) {
            IntentFactory.openUpsellActivity((Activity) this.getContext());
        } else {
            IntentFactory.openLocationPicker(this.getContext(), placeToAdd,
                    true);
        }
    }

    @Override
    public void OnDeleteLocation(final LocationRouteListItem control) {
        // The row is removed only after the manager reports success. On failure the row stays and
        // an error is shown.
        LocationsManagerAdapter.getInstance(getContext()).requestDeleteLocation(control.getCurrentEntity(),
                new LocationUtils.LocationOperationListener() {

                    @Override
                    public void onError(final LocationEntity locationEntity, final CsStatus result) {
                        if (result != null && result.csReason != null){
                            DialogHelper.showDialogForCsReason(PlaceListControl.this.getContext(), result.csReason);
                        }else{
                            // Fallback message when there is no reason code. For a place named Gym
                            // with status text Timeout, it reads "Failed to delete Gym:Timeout";
                            // with empty or missing text it is just "Failed to delete Gym".
                            StringBuilder errorMessage = new StringBuilder();
                            errorMessage.append("Failed to delete ");
                            errorMessage.append(locationEntity.getLocationName());
                            if(result != null && !TextUtils.isEmpty(result.csStatusText)){
                                errorMessage.append(":").append(result.csStatusText);
                            }
                            Toast.makeText(PlaceListControl.this.getContext(), errorMessage.toString(), Toast.LENGTH_LONG).show();
                        }

                        // Only the error path re-enables the row's clicks and stops its loading
                        // animation. On success, removeFromList either empties the row (Home or
                        // Work) or removes it (Other).
                        control.enableClickListeners(true);
                        control.showLoadingAnimation(false);
                    }

                    @Override
                    public void onComplete(final LocationEntity locationEntity) {
                        removeFromList(locationEntity);
                        // Reports the clear event that matches the deleted place's type.
                        placesFlurryEventLogging(locationEntity.getPlaceType(), true);
                    }
                });
    }

    @Override
    public void OnEditLocation(LocationRouteListItem entity) {
        assert (entity != null);
        // The row is stored before the premium check, so a later saveNewLocationName call applies
        // the name to this row. This also happens after the upsell screen is shown.
        itemToEdit = entity;
        if (!BillingManager.hasPremiumSubscription()) {
            IntentFactory.openUpsellActivity((Activity) this.getContext());
        } else {
            IntentFactory.launchEditPlaceNameIntent(this.getContext(), entity
                    .getCurrentEntity().getLocationName());
        }
    }

    @Override
    public void OnSetETAToLocation(LocationRouteListItem control,
            RouteEntity routeEntity) {
        // The share dialog opens only when a route exists; with a null route only itemToEdit
        // changes. The favorite info is set on the dialog after showPopUp.
        itemToEdit = control;
        LocationEntity locationEntity = itemToEdit.getCurrentEntity();
        if (routeEntity != null) {
            shareDialog.setMessageInfo(
                    this.getContext(),
                    locationEntity.getPlaceType(),
                    locationEntity, 
                    routeEntity, 
                    forecastTime);
                    shareDialog.showPopUp();
            shareDialog.setFavoriteInfo(locationEntity.getLocationId(), 
                                        locationEntity.getFavoriteInfo());
        }
    }

    @Override
    public void OnSetFavorite(LocationRouteListItem control,
            LocationFavoriteInfo locationFavoriteInfo) {
        itemToEdit = control;
        LocationEntity locationEntity = itemToEdit.getCurrentEntity();
        // Only Other places need premium to set a favorite. Home and Work go straight to the
        // favorites screen, and saveLocationFavorite later applies the chosen value to the stored
        // row.
        if (locationEntity.getPlaceType() == Enums.PlaceType.Other
                && !BillingManager.hasPremiumSubscription()) {
            IntentFactory.openUpsellActivity((Activity) this.getContext());
        } else {
            IntentFactory.openSetFavoritesActivity((Activity) this.getContext(),
                    locationFavoriteInfo);
        }
    }

    @Override
    public void OnEditCustomRoute(LocationRouteListItem control) {
        // Only records the row, so that a later refreshCustomRoutes(false, ...) refreshes just
        // this row.
        itemToEdit = control;
    }

    /**
     * When refreshAllRoutes is true every row is refreshed; otherwise only itemToEdit is, if it is
     * set. Both branches clear itemToEdit afterwards.
     */
    public void refreshCustomRoutes(boolean refreshAllRoutes, boolean forced) {
        if (refreshAllRoutes) {
            int childrenCount = this.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                LocationRouteListItem currentRouteItem = ((LocationRouteListItem) this
                        .getChildAt(i));
                currentRouteItem.refreshCustomRoutes(forced);
            }
        } else {
            if (itemToEdit != null) {
                itemToEdit.refreshCustomRoutes(forced);
            }
        }
        itemToEdit = null;
    }

    @Override
    public void onFailedRouteRefresh(boolean forced) {
        int childrenCount = this.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            LocationRouteListItem currentRouteItem = ((LocationRouteListItem) this
                    .getChildAt(i));
            // Every row is asked to refresh its routes again, passing the forced flag through.
            currentRouteItem.forceRefreshRoutes(forced);
        }
    }

    public void saveNewLocationName(String newName) {
        if (this.itemToEdit != null) {
            // A null or empty name is ignored, but itemToEdit is still cleared, so the pending
            // rename is dropped.
            if (!TextUtils.isEmpty(newName)) {
                itemToEdit.setCurrentEntityNewName(newName);
                AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_EDIT_NAME_SAVED);
            }
        }
        itemToEdit = null;
    }

    public void saveLocationFavorite(LocationFavoriteInfo newValue) {
        if (this.itemToEdit != null) {
            itemToEdit.setCurrentEntityFavouriteInfo(newValue);
            // The update is sent with a null listener, so no success or failure handling happens
            // here.
            locationsManager.requestUpdateLocation(
                    itemToEdit.getCurrentEntity(), null);
        }
        itemToEdit = null;
    }

    public void setForecastTime(long forecastTime) {
        this.forecastTime = forecastTime;
    }

    public void dismissDialog() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    public boolean popUpIsShowing() {
        // Returns false when no dialog exists.
        boolean isShowing = false;
        if (shareDialog != null) {
            isShowing |= shareDialog.isShowing();
        }
        return isShowing;
    }

    private synchronized void addToList(LocationEntity currentEntity,
            boolean needRefresh) {
        // Home and Work overwrite their fixed slots. Other is appended at the end. Any other place
        // type is ignored.
        switch (currentEntity.getPlaceType()) {
        case Home:
            setLocationEntity(currentEntity, currentEntity.getPlaceType(), 0,
                    needRefresh);
            break;
        case Work:
            setLocationEntity(currentEntity, currentEntity.getPlaceType(), 1,
                    needRefresh);
            break;
        case Other:
            // Using the child count as the index always appends. For example, with 4 children,
            // getChildAt(4) returns null, so setLocationEntity creates a new row and adds it at
            // index 4.
            setLocationEntity(currentEntity, currentEntity.getPlaceType(),
                    this.getChildCount(), needRefresh);
            break;
        default:
            break;

        }
    }

    /**
     * Update item locally (i.e. do not perform server operation)
     */
    private synchronized void removeFromList(LocationEntity currentEntity) {
        // Home and Work rows stay in place but get their type reset and their entity set to null.
        // An Other row is found through the tag that setLocationEntity set to its entity, and is
        // then removed.
        switch (currentEntity.getPlaceType()) {
        case Home:
            LocationRouteListItem locationItem = (LocationRouteListItem) this.getChildAt(0);
            locationItem.setPlaceType(Enums.PlaceType.Home);
            locationItem.setLocationEntity(null, false);
            break;
        case Work:
            LocationRouteListItem workLocationItem = (LocationRouteListItem) this.getChildAt(1);
            workLocationItem.setPlaceType(Enums.PlaceType.Work);
            workLocationItem.setLocationEntity(null, false);
            break;
        case Other:
            this.removeView(this.findViewWithTag(currentEntity));
            break;
        default:
            break;
        }
    }

    public Enums.PlacesListMode getCurrentMode() {
        return current;
    }

    public synchronized void toggleEditControl() {
        int childrenCount = this.getChildCount();

        // Display becomes Edit; any other mode becomes Display. The new mode is then pushed to
        // every row.
        current = (this.getCurrentMode() == Enums.PlacesListMode.Display) ? Enums.PlacesListMode.Edit
                : Enums.PlacesListMode.Display;
        for (int i = 0; i < childrenCount; i++) {
            LocationRouteListItem currentRouteItem = ((LocationRouteListItem) this
                    .getChildAt(i));
            currentRouteItem.setMode(getCurrentMode());
        }
    }

    public void setDefaultModeControl() {
        current = Enums.PlacesListMode.Edit;
        // Forcing Edit first makes the toggle always land on Display, whatever the previous mode
        // was.
        toggleEditControl();
    }

    public void safeChanges() {
        int childrenCount = this.getChildCount();
        // Each Other row gets its child index as its external id, so three Other rows get ids 2, 3
        // and 4. The manager then reorders its own list and saves it.
        for (int i = 2; i < childrenCount; i++) {
            LocationRouteListItem currentRouteItem = ((LocationRouteListItem) this
                    .getChildAt(i));
            currentRouteItem.getCurrentEntity().setExternalId(i);
        }
        locationsManager.reorderListLocallyAndSave();
    }

    public LocationRouteListItem currentEditElement() {
        return this.itemToEdit;
    }

    public void renderLocationsList(List<LocationEntity> locationsList,
            boolean needToLoadData) {
        // Clears all rows, rebuilds Home and Work from the manager, then adds each listed entity
        // through addToList. A Home or Work entry in the list overwrites slot 0 or 1 instead of
        // being appended.
        this.removeAllViews();
        setLocationEntity(locationsManager.getHomeLocationEntity(),
                Enums.PlaceType.Home, 0, needToLoadData);
        setLocationEntity(locationsManager.getWorkLocationEntity(),
                Enums.PlaceType.Work, 1, needToLoadData);

        for (LocationEntity current : locationsList) {
            this.addToList(current, needToLoadData);
        }
    }

    private void setLocationEntity(LocationEntity currentEntity,
            Enums.PlaceType placeType, int index, boolean needRefresh)
    {
        LocationRouteListItem locationItem = null;

        // Reuses the row already at the index when one exists; otherwise creates a row and inserts
        // it at that index.
        if ((index >= 0) && (this.getChildCount() >= index)
                && (this.getChildAt(index) != null))
        {
            locationItem = (LocationRouteListItem) this.getChildAt(index);
        }
        else
        {
            locationItem = new LocationRouteListItem(this.getContext(), null,
                    this);
            this.addView(locationItem, index);
        }

        locationItem.setForecastTime(this.forecastTime);
        locationItem.setPlaceType(placeType);
        locationItem.setLocationEntity(currentEntity, needRefresh);
        locationItem.setMode(getCurrentMode());
        // The tag is what removeFromList uses to find an Other row, so it must stay equal to the
        // row's entity.
        locationItem.setTag(currentEntity);
    }
    
    private void placesFlurryEventLogging( Enums.PlaceType place, boolean isDelete ) {
        // Clear events go only to analytics. Add events are also sent to marketing reporting and
        // need the context.
        switch (place) {
            case Home:
                if ( isDelete ) {
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_CLEAR_HOME);
                } else {
                    AnalyticsAssistant.reportAnalyticsAndMarketingEvent(getContext(), AnalyticsEvent.PLACES_ADD_HOME);
                }
                
                break;
            case Other:
                if ( isDelete ) {
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_CLEAR_PLACE);
                } else {
                    AnalyticsAssistant.reportAnalyticsAndMarketingEvent(getContext(), AnalyticsEvent.PLACES_ADD_PLACE);
                }
                break;
            case Work:
                if ( isDelete ) {
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_CLEAR_WORK);
                } else {
                    AnalyticsAssistant.reportAnalyticsAndMarketingEvent(getContext(), AnalyticsEvent.PLACES_ADD_WORK);
                }
                break;
            default:
                break;
        }
    }

}
