/*
 * Overlay that shows incidents on a mini map. Items arrive in two ways: refreshData asks the
 * incidents controller for content around the current view, but only while the overlay is expanded
 * and the zoom allows incidents, and setIncidents builds items from a cached list and replaces the
 * controller's raw collection. Coalescing groups a clone of the raw collection unless the map is
 * at the highest zoom or coalescing is off. Taps are handled only at zoom levels that allow
 * incidents, and explicit items are accepted only if they are incidents.
 */
package com.jalteren.lib.trafficnews.map;

import android.content.Context;

import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.IMapItemsRefreshListener;
import com.jalteren.lib.mapitems.IOnCoalesceCompleteListener;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemCollection;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsCoalescer;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.mapitems.incidents.IncidentMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentsController;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.trafficnews.incidents.IncidentsCacheItem;
import com.jalteren.lib.util.ZoomLevelManager;

import java.util.List;

public final class MiniMapIncidentOverlay extends MapItemsOverlay {

    private MapItemsCoalescer coalescer;
    private boolean isExpanded = false;

    public MiniMapIncidentOverlay(
            Context context,
            IMapViewFunctionsProvider mapView,
            IMapItemsRefreshListener listener) {
        super(context, mapView, listener, new IncidentsController(new LocalIncidentsManager(context)));
        coalescer = new MapItemsCoalescer(context);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    protected final boolean refreshData(IMapViewFunctionsProvider mapView) {
        // Returns true only when a content request was sent.
        boolean tmpHasMoreData = false;
        if(ZoomLevelManager.getIncidentsAllowed(mapView.getCurrentZoomLevel()) &&
                isExpanded()) {

            // updateLastPosition runs before lastGeoRect is passed to the request.
            updateLastPosition(mapView);
            mapItemsController.requestContent(lastGeoRect);
            tmpHasMoreData = true;
        }
        return tmpHasMoreData;
    }

    @Override
    protected boolean onTap(int index) {
        boolean tmpResult = false;
        // At zoom levels without incidents a tap is not handled and false is returned.
        if (ZoomLevelManager.getIncidentsAllowed(currentZoomLevel)) {
            tmpResult = super.onTap(index);
        }
        return tmpResult;
    }

    @Override
    protected void performCoalesceInternal(IOnCoalesceCompleteListener listener, Object glue) {
        // With no listener the result has nowhere to go, so nothing is computed.
        if(listener == null) {
            return;
        }

        int tmpCurrentZoom = mapView.getCurrentZoomLevel();
        // At the highest zoom, or with coalescing off, the raw items are passed through ungrouped;
        // either way a clone is handed on rather than the controller's collection.
        if (tmpCurrentZoom != maxZoomLevel && getCoalescingEnabled()) {
            MapItemCollection tmpCoalescedCollection =
                    coalescer.coalesce((MapItemCollection) mapItemsController.getRawItemsCollection().clone(),
                            MapItemType.Incident,
                            tmpCurrentZoom, glue);

            listener.onCoalesceComplete(tmpCoalescedCollection);
        }
        else {
            // if no coalesce
            listener.onCoalesceComplete((MapItemCollection) mapItemsController.getRawItemsCollection().clone());
        }//if coalesce
    }    //performCoalesce

    @Override
    public void addExplicitItem(final MapItem item) {
        // Items that are not incidents are dropped without notice; accepted ones go into both the
        // raw and the shown collections before populate.
        if(MapItemsUtils.isIncident(item)) {
            mapItemsController.addExplicitRawItem(item);
            mapItemsController.addExplicitItem(item);
            populate();
        }
    }

    public void setIncidents(IncidentsCacheItem cache) {
        List<IncidentObject> incidents = cache.getFilteredIncidents();
        MapItemCollection<IncidentMapItem> collection = new MapItemCollection<IncidentMapItem>();

        for (IncidentObject incidentObject : incidents) {
            IncidentMapItem item = MapItemsUtils.createIncidentMapItem(incidentObject);
            // Incidents that give no map item are skipped, so the collection can be smaller than
            // the list or empty.
            if (item == null) {
                continue;
            }

            final MapItem.MapItemState state = getInitialMapItemState();
            item.setState(state);
            collection.add(item);
        }

        // The controller is released before its raw collection is replaced, and the same new
        // collection is then passed to onDataReceived.
        mapItemsController.release();
        mapItemsController.setRawItemsCollection(collection);

        onDataReceived(MapItemType.Incident, collection);

    }
}
