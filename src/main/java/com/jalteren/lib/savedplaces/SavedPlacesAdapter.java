/*
 * Fills a list view with saved places (home, work, then the others), each place row followed by
 * its merged route rows and an optional "more routes" row. refreshContent starts a background
 * thread that either syncs places with the server, at most once per three-minute window shared by
 * all instances, or reads them from the local database; both callbacks go to setContent and then
 * getRoutesForPlaces. setContent rebuilds the place holders on the adapter's handler, and route
 * requests then go out for the place rows the container currently shows. Dynamic and custom route
 * results fill maps keyed by holder, and Update flattens holders and maps into the rendered list
 * and notifies. Route fetching waits until a container is known and any place rebuild is done, and
 * placesControlUpdateCompleted triggers a fetch that was put off.
 */
package com.jalteren.lib.savedplaces;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.trafficnews.IOnDataSetChangeListener;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SavedPlacesAdapter extends BaseAdapter implements IRefreshable {
    /**
     * Three minutes in milliseconds (3 * 60 * 1000 = 180000).
     */
    private final static long SYNC_PERIOD = 3 * 60 * 1000;
    /**
     * Static, so every adapter instance shares one sync window. Starting at -SYNC_PERIOD makes the
     * first check compute 0 > elapsedRealtime(), which is false on a running device, so the first
     * refresh always syncs.
     */
    private static long syncTime = -SYNC_PERIOD;

    /**
     * Flat list that getView renders: place items with route items and extra rows between them,
     * rebuilt by refreshPlacesAndRoutes.
     */
    protected List<SavedPlacesItem> places = new ArrayList<SavedPlacesItem>();
    /**
     * Holders in display order, home first, then work, then the other places;
     * refreshPlacesAndRoutes walks this list to rebuild places.
     */
    protected List<SavedPlaceHolder> placesArray;
    /**
     * The holder class does not override equals or hashCode, so all three maps match keys by
     * object identity and must be cleared whenever the holders are recreated.
     */
    protected HashMap<SavedPlaceHolder, List<SavedPlacesRouteItem>> mappedDynamicRoutes; // Dynamic routes
    protected HashMap<SavedPlaceHolder, List<SavedPlacesRouteItem>> mappedCustomRoutes; // Custom routes
    protected HashMap<SavedPlaceHolder, SavedPlacesRouteItem> mappedExtraRows; // Extra "X more routes" rows
    private Context context;
    private LocationsManagerAdapter locationsManager;
    private IOnDataSetChangeListener dataChangeCallback;
    /**
     * Set only once setContent has run. It decides whether a sync also reads the database and
     * whether sync errors are shown.
     */
    private boolean isLocationsPresent = false;
    /**
     * Blocks overlapping refreshes while a server sync is pending; set in syncPlaces and reset by
     * either NetworkLocationsCallback method.
     */
    private boolean isRefreshInProgress = false;
    /**
     * Created with the adapter, so posted work runs on the thread that built it; the list and map
     * changes below go through it.
     */
    private Handler uiThread = new Handler();
    /**
     * Captured from getView's parent; route requests walk its child views to find the place rows
     * on screen.
     */
    private ViewGroup container;

    /**
     * True when a route fetch was asked for but put off until placesControlUpdateCompleted.
     */
    private boolean waitingForControl = false;
    /**
     * True from the start of setContent until placesControlUpdateCompleted handles a put-off
     * fetch.
     */
    private boolean placesBeingUpdated = false;

    public SavedPlacesAdapter(Context context, IOnDataSetChangeListener callback){
        this.context = context;
        this.dataChangeCallback = callback;

        locationsManager = LocationsManagerAdapter.getInstance(context);
        placesArray = new ArrayList<SavedPlacesAdapter.SavedPlaceHolder>();
        mappedDynamicRoutes = new HashMap<SavedPlaceHolder, List<SavedPlacesRouteItem>>();
        mappedCustomRoutes = new HashMap<SavedPlaceHolder, List<SavedPlacesRouteItem>>();
        mappedExtraRows = new HashMap<SavedPlacesAdapter.SavedPlaceHolder, SavedPlacesRouteItem>();

        CustomRouteManager.getInstance().setPlacesInfoProvider(LocationsManagerAdapter.getInstance(this.context));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return places.isEmpty();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public SavedPlacesItem getItem(int statePosition) {
        // Positions outside the list give null instead of throwing.
        if (statePosition>=0 && statePosition < places.size())
            return places.get(statePosition);
        else
            return null;
    }

    @Override
    public long getItemId(int statePosition) {
        // The position itself serves as the id.
        return statePosition;
    }

    @Override
    public View getView(int statePosition, View convertView, ViewGroup parent) {
        // Kept so later route fetches can reach the rows this parent holds.
        container = parent;
        SavedPlacesItem spi = places.get(statePosition);
        // Each item owns its root view and convertView is not reused; the tag lets the fetch
        // methods recover the item from a child view.
        spi.getRootView().setTag(spi);
        return spi.getRootView();
    }

    private boolean isLocationsSynced(){
        // Example: a sync at elapsed time 1,000,000 ms counts as fresh while the clock reads less
        // than 1,180,000 ms.
        return syncTime + SYNC_PERIOD > SystemClock.elapsedRealtime();
    }

    public void clearContent(){
        places.clear();
        notifyDataSetChanged();
    }

    public void resetSyncTime() {
        syncTime = -SYNC_PERIOD;
    }

    @Override
    public void refreshContent(){
        // Only the server path sets this flag, so the database-only path is never blocked here.
        if(isRefreshInProgress){
            return;
        }

        // The sync check and the database read start on a worker thread; the server calls
        // themselves are posted back to the handler.
        Thread pt = new Thread(new Runnable() {
            @Override
            public void run() {
                // syncPlaces only posts work, so isLocationsPresent is read before any server
                // answer. Before any list exists, the database is also read so cached places show
                // while the sync runs.
                if(!isLocationsSynced()){
                    syncPlaces();
                    if(!isLocationsPresent){
                        //Since we have no saved places - show those saved offline
                        refreshPlacesList();
                    }
                }else{
                    refreshPlacesList();
                }
            }
        });
        pt.start();
    }

    private void syncPlaces(){
        // Set before posting so a second refreshContent during the sync returns at once.
        isRefreshInProgress = true;
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                // Also refresh custom routes.
                CustomRouteManager.getInstance().syncWithServer(new CustomRouteListener());

                // Its callback resets isRefreshInProgress, records the sync time and rebuilds the
                // list.
                locationsManager.requestLocationsServerSynched(new NetworkLocationsCallback(), true);
            }
        });
    }

    /**
     * Forces far-away routes for one place. The tracker entry lets setContent restore the force
     * flag after a rebuild, and savedPlaceItemRouteResult removes it after a failed request.
     * Unknown ids and holders without an item do nothing.
     */
    public void getFarAwayRoutesFor(int locID) {
        SavedPlaceHolder sph = getSavedPlace(locID);
        if(sph == null) return;

        if(sph.savedPlace != null) {
            sph.savedPlace.setForceUpdate(true);
            RequestRouteTracker.userRequestTracker.AddLocation(sph.locationEntity);
            // true asks for far-away routes, unlike the false used in getRoutesForPlaces.
            sph.savedPlace.getDynamicRoutes(true, new DynamicRoutesCallback(locID));
            sph.savedPlace.getCustomRoutes(new CustomRoutesCallback(locID));
        }
    }

    /**
     * Opens the map for one custom route of a place; returns quietly if the place, the route row
     * or its route is missing.
     */
    public void showOffRouteCustomRouteOnMap(int locationID, int iRouteID) {
        SavedPlaceHolder sph = getSavedPlace(locationID);
        if (sph == null)
            return;

        SavedPlacesRouteItem offrouteItem = getCustomRoute(sph, iRouteID);
        if (offrouteItem == null) {
            return;
        }

        JalterenRoute ir = offrouteItem.getRoute();
        if (ir == null) {
            return;
        }

        // The cast holds because the item comes from mappedCustomRoutes, which only holds rows
        // built from CustomRoute results.
        IntentFactory.sendMapIntent(context, offrouteItem.getLocationEntity(), (CustomRoute) ir);
    }

    /**
     * Linear search of the place's custom route rows by routeId; returns the first match, or null
     * when there is no list or no match.
     */
    private SavedPlacesRouteItem getCustomRoute(SavedPlaceHolder sph, int iRouteID) {
        SavedPlacesRouteItem foundIRoute = null;
        List<SavedPlacesRouteItem> customRoutes = mappedCustomRoutes.get(sph);
        if (customRoutes == null) {
            return null;
        }
        Iterator<SavedPlacesRouteItem> iterator = customRoutes.iterator();
        while (iterator.hasNext()) {
            SavedPlacesRouteItem sprItem = iterator.next();
            JalterenRoute ir = sprItem.getRoute();
              if (ir.getRouteEntity().routeId == iRouteID) {
                  foundIRoute = sprItem;
                  break;
            }
        }
         return foundIRoute;
    }

    private void refreshPlacesList(){
        // Database results go to DBLocationsCallback, which rebuilds the list and asks for routes
        // like the server path.
        locationsManager.readLocationsFromDB(new DBLocationsCallback());
    }

    /**
     * Puts the fetch off when no view has been drawn yet or a place rebuild is pending;
     * placesControlUpdateCompleted runs it later.
     */
    private void getRoutesForPlaces(){
        if(container == null){
            waitingForControl = true;
        }else if(placesBeingUpdated){
            waitingForControl = true;
        }else{
            uiThread.post(new Runnable() {
                @Override
                public void run() {
                    // Only rows the container holds as children are visited, so places without a
                    // view get no route request.
                    for(int i = 0; i < container.getChildCount(); i++){
                        SavedPlacesItem spi = (SavedPlacesItem) container.getChildAt(i).getTag();
                        // Route rows and extra rows are skipped; only place rows start requests.
                        if(!spi.isRouteItem()){
                            LocationEntity le = (LocationEntity) spi.getModel();
                            if(le != null){
                                SavedPlaceHolder sph = getSavedPlace(le.getLocationId());
                                // Old routes are dropped before the new request, but the screen
                                // keeps them until a callback calls Update.
                                clearDynamicRoutesForSavedPlace(sph);
                                clearCustomRoutesForSavedPlace(sph);

                                // Need to check for "here".
                                if(!spi.isHere()){
                                    // false leaves far-away routes off unless the item's own force
                                    // flag was set in setContent.
                                    spi.getDynamicRoutes(false,new DynamicRoutesCallback(le.getLocationId()));
                                    spi.getCustomRoutes(new CustomRoutesCallback(le.getLocationId()));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless a fetch was put off. Clearing both flags first lets getRoutesForPlaces
     * pass its checks instead of putting the fetch off again.
     */
    public void placesControlUpdateCompleted() {
        if(waitingForControl){
            waitingForControl = false;
            placesBeingUpdated = false;
            getRoutesForPlaces();
        }
    }

    /**
     * Linear search returning the first holder with this id, or null.
     */
    private SavedPlaceHolder getSavedPlace(int locationID) {
        for(SavedPlaceHolder sph : placesArray){
            if(sph != null && sph.locationID == locationID){
                return sph;
            }
        }
        return null;
    }

    private void setContent(final List<LocationEntity> locations) {
        // Set before posting, so the getRoutesForPlaces call that follows setContent in both
        // callbacks puts its fetch off rather than walking views of the old list.
        placesBeingUpdated = true;
        uiThread.post(new Runnable() {
            boolean bUserEnabledUpdate = false;
            @Override
            public void run() {
                // Full rebuild: the holders are new objects, so old route maps keyed by identity
                // would never match and are cleared as well.
                places.clear();
                placesArray.clear();
                mappedDynamicRoutes.clear();
                mappedCustomRoutes.clear();
                mappedExtraRows.clear();

                //Add home
                int locId;
                // A home row is added even when no home location exists; its model is then null
                // and it starts no route requests.
                SavedPlacesItem home = new SavedPlacesItem(context, Enums.PlaceType.Home);
                home.setModel(locationsManager.getHomeLocationEntity());
                places.add(home);
                if(locationsManager.getHomeLocationEntity() != null){
                    locId = locationsManager.getHomeLocationEntity().getLocationId();
                    //Check to see if should be requesting for far away dynamic routes for home
                    bUserEnabledUpdate = RequestRouteTracker.userRequestTracker.checkIfFarAwayRouteRequestedBefore(locationsManager.getHomeLocationEntity());
                    home.setForceUpdate(bUserEnabledUpdate);
                }else{
                    // With no home entity, the enum ordinal serves as the holder's id so
                    // getSavedPlace can still find it.
                    locId = Enums.PlaceType.Home.ordinal();
                }

                SavedPlaceHolder sphHome = new SavedPlaceHolder(home, locId, locationsManager.getHomeLocationEntity());
                placesArray.add(sphHome);

                //Add work
                SavedPlacesItem work = new SavedPlacesItem(context, Enums.PlaceType.Work);
                work.setModel(locationsManager.getWorkLocationEntity());
                places.add(work);
                if(locationsManager.getWorkLocationEntity() != null){
                    locId = locationsManager.getWorkLocationEntity().getLocationId();
                    bUserEnabledUpdate = RequestRouteTracker.userRequestTracker.checkIfFarAwayRouteRequestedBefore(locationsManager.getWorkLocationEntity());
                    work.setForceUpdate(bUserEnabledUpdate);
                    
                }else{
                    locId = Enums.PlaceType.Work.ordinal();
                }

                SavedPlaceHolder sphWork = new SavedPlaceHolder(work, locId, locationsManager.getWorkLocationEntity());
                placesArray.add(sphWork);

                //Add other locations
                for(LocationEntity le: locations){
                    SavedPlacesItem place = new SavedPlacesItem(context, Enums.PlaceType.Other);
                    place.setModel(le);
                    places.add(place);
                    bUserEnabledUpdate = RequestRouteTracker.userRequestTracker.checkIfFarAwayRouteRequestedBefore(le);
                    place.setForceUpdate(bUserEnabledUpdate);
                    SavedPlaceHolder sph = new SavedPlaceHolder(place, le.getLocationId(), le);
                    placesArray.add(sph);
                }

                // Marks that a list exists, then flattens it with no routes yet, since the maps
                // were just cleared.
                isLocationsPresent = true;
                Update();
            }
        });
    }

    /**
     * Appends a row to a holder's list, creating the list on first use; any null argument makes it
     * do nothing.
     */
    private void addRouteToMap(HashMap<SavedPlaceHolder, List<SavedPlacesRouteItem>> routeMap,
                               SavedPlaceHolder placeHolder, SavedPlacesRouteItem routeItem)
    {
        if(routeMap != null
           && placeHolder != null
           && routeItem != null) {
            List<SavedPlacesRouteItem> routeList = null;

            if(routeMap.containsKey(placeHolder)){
                routeList = routeMap.get(placeHolder);
            }else{
                routeList = new ArrayList<SavedPlacesRouteItem>();
            }

            routeList.add(routeItem);
            routeMap.put(placeHolder, routeList);
        }
    }

    /**
     * Like addRouteToMap, but a row whose custom route has the same CRID as the incoming one is
     * replaced, so repeated results for one route don't pile up.
     */
    private void addCustomRouteToMap(SavedPlaceHolder placeHolder, SavedPlacesRouteItem routeItem) {
        if(mappedCustomRoutes != null
           && placeHolder != null
           && routeItem != null) {
            List<SavedPlacesRouteItem> lRoutes = null;

            // Replace any existing route with the same custom route ID
            CustomRoute crIN = (CustomRoute) routeItem.getRoute();

            if(mappedCustomRoutes.containsKey(placeHolder)){
                lRoutes = mappedCustomRoutes.get(placeHolder);

                Iterator<SavedPlacesRouteItem> itCRL = lRoutes.iterator();
                while (itCRL.hasNext()) {
                    SavedPlacesRouteItem cri = itCRL.next();
                    CustomRoute crTMP = (CustomRoute) cri.getRoute();
                    if (crTMP.getCRID().equals(crIN.getCRID())) {
                        // Leaving the loop right after remove avoids calling next on an iterator
                        // whose list was changed.
                        lRoutes.remove(cri);
                        break;
                    }
                }
            }else{
                lRoutes = new ArrayList<SavedPlacesRouteItem>();
            }

            lRoutes.add(routeItem);
            mappedCustomRoutes.put(placeHolder, lRoutes);
        }
    }

    private void clearDynamicRoutesForSavedPlace(SavedPlaceHolder placeHolder){
        if(placeHolder != null){
            mappedDynamicRoutes.remove(placeHolder);
        }
    }

    private void clearCustomRoutesForSavedPlace(SavedPlaceHolder placeHolder){
        if (placeHolder != null) {
            mappedCustomRoutes.remove(placeHolder);
        }
    }

    /**
     * Rebuilds the flat list: for each holder its place item, then dynamic and custom routes
     * merged by travel time, then its "more routes" row if one was mapped.
     */
    private void refreshPlacesAndRoutes(){
        places.clear();

        for(SavedPlaceHolder sph : placesArray){
            if(sph != null){
                //Add the item itself
                SavedPlacesItem spi = sph.savedPlace;
                places.add(spi);
                List<SavedPlacesRouteItem>  dynRoutesList = mappedDynamicRoutes.get(sph);
                List<SavedPlacesRouteItem>  custRoutesList = mappedCustomRoutes.get(sph);
                // Merge dyn and custom lists based on time in a right-insert way
                List<SavedPlacesRouteItem> linearRoutesList = mergeRoutes(dynRoutesList, custRoutesList);

                //Add any saved routes for this place
                if(linearRoutesList != null && linearRoutesList.size() > 0){
                    for(SavedPlacesRouteItem spri : linearRoutesList){
                        places.add(spri);
                    }
                }
                //Add extra row to view more routes
                if(mappedExtraRows.get(sph) != null){
                    places.add(mappedExtraRows.get(sph));
                }
            }
        }
    }

     /**
      * Dynamic rows are inserted first, then custom ones, each through sortedInsert. Any exception
      * is logged and null is returned, and the caller then adds no route rows for that place.
      */
     private List<SavedPlacesRouteItem> mergeRoutes(List<SavedPlacesRouteItem>  dynRoutesList, List<SavedPlacesRouteItem>  custRoutesList) {

        List<SavedPlacesRouteItem> outList = null;
        try {
            outList = new ArrayList<SavedPlacesRouteItem>();
            if ((dynRoutesList != null) && (dynRoutesList.size() > 0)) {
                for (SavedPlacesRouteItem spri : dynRoutesList) {
                    sortedInsert(outList, spri);
                }
            }
            if ((custRoutesList != null) && (custRoutesList.size() > 0)) {
                for (SavedPlacesRouteItem spri : custRoutesList) {
                    sortedInsert(outList, spri);
                }
            }
        } catch (Exception _ex) {
            JalterenDebug.LogE("SavedPlacesAdapter::mergeRoutes",_ex);
            outList = null;
        }

        return outList;
    }

    /**
     * Keeps routes in ascending travel time. Off-route custom routes are appended unsorted and
     * skipped during the scan. Example: [5, 20] with 12 goes to index 1 giving [5, 12, 20]; [5,
     * off] with 8 gives [5, 8, off].
     */
    private void sortedInsert(List<SavedPlacesRouteItem> outList, SavedPlacesRouteItem spriIN) {

        if (outList == null || spriIN == null) {
            return;
        }

        JalterenRoute rtIN = spriIN.getRoute();

        if (rtIN.isCustom()) {
            if (((CustomRoute) rtIN).getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
                // Do NOT sort off-route custom routes.
                outList.add(spriIN);
                return;
            }
        }

        if (outList.isEmpty()) {
            outList.add(spriIN);
        } else {
            int iSize = outList.size();
            // Scans from the end for the last route strictly faster than the new one. With equal
            // times the new route lands before the existing one: [10] with 10 gives [10new, 10].
            for (int i = iSize - 1; i >= 0; --i) {
                SavedPlacesRouteItem tmpSPRI = outList.get(i);
                JalterenRoute rtDB = tmpSPRI.getRoute();
                // Entries with a null route are passed over in the scan.
                if (rtDB != null && rtIN != null) {
                    if (rtDB.isCustom()) {
                        // Skip over off-route custom routes from sort.
                        if (((CustomRoute) rtDB).getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
                            continue;
                        }
                    }
                    if(rtDB.getTravelTimeMS() < rtIN.getTravelTimeMS()){
                        outList.add(i + 1, spriIN);
                        return;
                    }
                }
            }
            // Faster than every sorted route - goes first.
            outList.add(0, spriIN);
        }
    }

    /**
     * Removes the place from the far-away tracker so later rebuilds don't force it again, then
     * passes the result to the item. Here it is only called from the dynamic route onError, with
     * false.
     */
    private void savedPlaceItemRouteResult(final SavedPlaceHolder placeHolder, final boolean bResult){
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                if(placeHolder != null){
                    LocationEntity le = placeHolder.locationEntity;

                    if(le != null){
                        if(placeHolder.savedPlace != null){
                            RequestRouteTracker.userRequestTracker.RemoveLocation(le);
                            placeHolder.savedPlace.routeRequestResult(bResult);
                        }
                    }
                }
            }
        });

    }

    /**
     * Like getRoutesForPlaces but for custom routes only, and with no deferral: without a
     * container it returns, and place rows on screen re-request their custom routes.
     */
    private void refreshAllCustomRoutes() {

        uiThread.post(new Runnable() {
            @Override
            public void run() {
                if(container == null){
                    return;
                }
                for(int i = 0; i < container.getChildCount(); i++){
                    SavedPlacesItem spi = (SavedPlacesItem) container.getChildAt(i).getTag();
                    if(!spi.isRouteItem()){
                        LocationEntity le = (LocationEntity) spi.getModel();
                        if(le != null){
                            SavedPlaceHolder sph = getSavedPlace(le.getLocationId());
                            clearCustomRoutesForSavedPlace(sph);
                            if(!spi.isHere()){
                                spi.getCustomRoutes(new CustomRoutesCallback(le.getLocationId()));
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Posted so the list rebuild and notifyDataSetChanged happen on the handler's thread, where
     * getCount and getView read places; the outside listener hears of the change last.
     */
    private void Update(){
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                refreshPlacesAndRoutes();
                notifyDataSetChanged();
                if(dataChangeCallback != null){
                    dataChangeCallback.onDataSetChanged();
                }
            }
        });
    }

    /**
     * Ties a place item to its id and entity; it serves as the key of all three route maps.
     */
    private class SavedPlaceHolder{
        public int locationID;
        public SavedPlacesItem savedPlace;
        public LocationEntity locationEntity;

        SavedPlaceHolder(SavedPlacesItem place, int locationID, LocationEntity entity){
            this.savedPlace = place;
            this.locationID = locationID;
            this.locationEntity = entity;
        }
    }

    /**
     * Holds the location id and looks the holder up only when the result arrives, so after a
     * rebuild the route attaches to the new holder with that id, or is dropped if the place is
     * gone.
     */
    private class CustomRoutesCallback implements CustomRoute.IOnIATResultListener{

        protected int locationID = -1;

        public CustomRoutesCallback(int locationID){
            this.locationID = locationID;
        }

        @Override
        public void onComplete(CustomRoute route) {


            try{
                SavedPlaceHolder sph = getSavedPlace(locationID);
                if(sph != null){

                    SavedPlacesRouteItem routeItem = new SavedPlacesRouteItem(context, route);
                    routeItem.setModel(route);
                    routeItem.setLocationEntity(sph.locationEntity);
                    addCustomRouteToMap(sph, routeItem);
                }
                // Runs even when the holder is gone, so the list is still refreshed.
                Update();
            }catch(Exception e)
            {
                JalterenDebug.LogE("SavedPlacesAdapter::CustomRoutesListener::onComplete",e);
            }
        }

        @Override
        public void onError(CustomRoute route, CsEvent response) {
            // Sends a specific error when the service gave a status, and a generic server error
            // otherwise.
            if(response != null && response.csStatus != null){
                MessageBoxBroadcasts.sendCSError(response.csStatus.csReason);
            }else{
                MessageBoxBroadcasts.sendServerError();

            }
        }
    }

    /**
     * After custom routes sync with the server, the place rows on screen request theirs again;
     * sync errors are ignored.
     */
    private class CustomRouteListener implements CustomRouteManager.IOnResultListener {

        @Override
        public void onComplete() {
            refreshAllCustomRoutes();
        }

        @Override
        public void onError(CsEvent response) {
        }
    }

    /**
     * Turns a dynamic route result into indexed route rows plus a "more routes" row for one place,
     * found by id when the result arrives.
     */
    private class DynamicRoutesCallback implements IOnRoutesResultListener{

        protected int locationID = -1;

        public DynamicRoutesCallback(int locationID){
            this.locationID = locationID;
        }

        @Override
        public void onComplete(RoutesCollection routes, boolean messageBoxProcessed) {
            SavedPlaceHolder sph = getSavedPlace(locationID);
            if(sph == null) return;
            if(routes != null && routes.size() > 0){
                // Earlier dynamic rows are removed before the new ones are added, so a repeated
                // result replaces the list instead of adding to it.
                sph.savedPlace.doneGettingRoutes();
                int iRouteIndex = 0;

                sph.savedPlace.setDynamicRouteCount(routes.size());
                
                clearDynamicRoutesForSavedPlace(sph);

                for (JalterenRoute r:routes){
                    //Create a new savedPlaceRouteView
                    SavedPlacesRouteItem routeItem = new SavedPlacesRouteItem(context, r);
                    routeItem.setModel(r);
                    //Make sure to add the reference to which place the route is associated with
                    routeItem.setLocationEntity(sph.locationEntity);
                    // Zero-based position in the collection's own order, before merging with
                    // custom routes.
                    routeItem.setRouteIndex(iRouteIndex);
                    //Map it to its parent place
                    addRouteToMap(mappedDynamicRoutes, sph, routeItem);

                    iRouteIndex++;
                }

                //If we put a route in the list - also add an extra row with more routes
                if(routes.size() > 0){
                    SavedPlacesRouteItem extraRow = SavedPlacesRouteItem.getExtraRouteRowItem(context);
                    extraRow.setLocationEntity(sph.locationEntity);
                    mappedExtraRows.put(sph, extraRow);
                }
                Update();
            }else{
                // -1 marks an empty result. Update is not called, so the list stays as it was.
                sph.savedPlace.setDynamicRouteCount(-1);
            }
        }

        @Override
        public void onError(CsEvent response, boolean messageBoxProcessed) {
            SavedPlaceHolder sph = getSavedPlace(locationID);
            if(sph != null) {

                // On failure the item is told it has no routes, and its far-away request is taken
                // off the tracker.
                sph.savedPlace.setDynamicRouteCount(-1);
                sph.savedPlace.doneGettingRoutes();
                savedPlaceItemRouteResult(sph, false);
            }

            CsStatus status = response.csStatus;
            if (status != null) {
                // Unroutable or unknown places get a place-specific warning carrying the location
                // id; other reasons go out as a general service error.
                if ((status.csReason == CsStatus.CsReason.UnroutableWaypoint) ||
                    (status.csReason == CsStatus.CsReason.NotFound)) {
                        MessageBoxBroadcasts.sendPlacesCarouselWarningMessage(R.string.error_unroutable_place, 0, locationID);
                } else {
                    MessageBoxBroadcasts.sendCSError(status.csReason);
                }
            } else {
                MessageBoxBroadcasts.sendServerError();
            }
        }
    }

    private class NetworkLocationsCallback implements LocationUtils.LocationRequestCallback{

        @Override
        public void onLocationsReceived(List<LocationEntity> locations) {
            // Starts a new three-minute window in which refreshContent reads from the database
            // instead of the server.
            syncTime = SystemClock.elapsedRealtime();
            isRefreshInProgress = false;
            setContent(locations);
            // setContent has already set placesBeingUpdated, so this only records a put-off fetch
            // that placesControlUpdateCompleted later runs.
            getRoutesForPlaces();
        }

        @Override
        public void onError(List<LocationEntity> intermediateLocation, CsStatus status) {
            isRefreshInProgress = false;
            // Errors are shown only while no list has ever loaded; a failed resync with a list on
            // screen stays silent.
            if(!isLocationsPresent){
                if(status != null){
                    MessageBoxBroadcasts.sendCSError(status.csReason);
                }else{
                    MessageBoxBroadcasts.sendServerError();
                }
            }
        }
    }

    private class DBLocationsCallback implements LocationUtils.LocationRequestCallback{

        @Override
        public void onLocationsReceived(List<LocationEntity> locations) {
            // Same rebuild as the server path, but the sync time is left unchanged.
            setContent(locations);
            getRoutesForPlaces();
        }

        @Override
        public void onError(List<LocationEntity> intermediateLocation, CsStatus status) {
        }
    }
}
