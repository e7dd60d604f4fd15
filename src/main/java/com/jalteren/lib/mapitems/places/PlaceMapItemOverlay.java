/*
 * Overlay for place items that never fetches data from the server. Items arrive only through
 * addExplicitItem. The overlay also skips coalescing: it passes the controller's raw collection
 * straight to the listener.
 */
package com.jalteren.lib.mapitems.places;

import android.content.Context;

import com.jalteren.lib.mapitems.IOnCoalesceCompleteListener;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemCollection;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.trafficnews.map.IMapViewFunctionsProvider;

public class PlaceMapItemOverlay extends MapItemsOverlay
{       
    public PlaceMapItemOverlay(Context context, IMapViewFunctionsProvider mapView)
    {
        // The overlay uses its own PlaceMapItemController, whose requestContent does nothing.
        super(context, mapView, null, new PlaceMapItemController());        
    }
    
    @Override
    protected boolean refreshData(IMapViewFunctionsProvider mapView)
    {
        //request content nor currently implemented nor needed for this overlay
        return true;
    }
    
    @Override
    public void addExplicitItem(MapItem item)
    {
        // Items of other types are ignored without any error. A place item goes into both the raw
        // and the explicit collections, so later coalesce passes see it.
        if(item.getType() == MapItemType.Place)
        {
            this.mapItemsController.addExplicitRawItem(item);
            this.mapItemsController.addExplicitItem(item);
        }
    }

    @Override
    protected void performCoalesceInternal(IOnCoalesceCompleteListener listener,  Object projectionProvider)
    {
        // Calls the listener synchronously with the result of clone() on the raw collection.
        // projectionProvider is not used.
        listener.onCoalesceComplete((MapItemCollection) this.mapItemsController.getRawItemsCollection().clone());
    }
}
