package com.jalteren.lib.trafficnews.places;

import com.jalteren.lib.connectedservices.entities.LocationEntity;

/**
 * The event listener of carousel item selected.
 */
public interface IOnPlacesSelectedListener {
    
    /**
     * Called when the carousel item is clicked.
     * 
     * @param position The position of the item.
     * @param model The model of the item.
     */
    void onPlaceClicked(int position, LocationEntity model);

    /**
     * Called when the carousel item is selected.
     * 
     * @param position The position of the item.
     * @param model The model of the item.
     */
    void onPlaceSelected(int position, LocationEntity model);
}
