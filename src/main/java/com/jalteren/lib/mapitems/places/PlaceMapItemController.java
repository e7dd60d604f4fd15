package com.jalteren.lib.mapitems.places;

import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsController;
import com.jalteren.lib.util.GeoRect;

/**
 * Place items are only added explicitly, so nothing is fetched for a map rectangle.
 */
public class PlaceMapItemController extends MapItemsController
{
        
    @Override
    public void requestContent(GeoRect mapRect)
    {       
        //request content nor currently implemented nor needed for this overlay
    }

    @Override
    public MapItemType getMapItemsType()
    {       
        return MapItemType.Place;
    }
}
