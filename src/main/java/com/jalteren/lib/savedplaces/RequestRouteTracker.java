/*
 * Remembers, per location id, that a route was requested for a place flagged as too far away. Ids
 * are added and removed directly, and the check drops an id once its place is no longer too far.
 */
package com.jalteren.lib.savedplaces;

import android.util.SparseBooleanArray;

import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;

public class RequestRouteTracker {
    /**
     * Shared instance, so all callers see the same set of flagged ids.
     */
    public static RequestRouteTracker userRequestTracker = new RequestRouteTracker();
    protected SparseBooleanArray farAwayPlaces = new SparseBooleanArray();

    public void removeAll() {
        farAwayPlaces.clear();
    }
    
    public void AddLocation(LocationEntity locEntity) {
        if (locEntity != null) {
            int locationID = locEntity.getLocationId();
            // SparseBooleanArray.get returns false for an id never stored, so unboxing never meets
            // null.
            Boolean userForcedGetRoute = farAwayPlaces.get(locationID);
            
            if (!userForcedGetRoute) {
                farAwayPlaces.put(locationID, true);
            } else {
                userForcedGetRoute = true;
            }
        }        
    }
    
    public void RemoveLocation(LocationEntity locEntity) {
        if (locEntity != null) {
            int locationID = locEntity.getLocationId();
            if (farAwayPlaces.get(locationID)){
                farAwayPlaces.delete(locationID);
            }
        }
    }
    
    public boolean checkIfFarAwayRouteRequestedBefore(LocationEntity locEntity) {
        boolean bReturn = false;
        
        if (locEntity != null) {
            int locationID = locEntity.getLocationId();
            // With no current location, the entry is neither reported nor cleared.
            if (Globals.hasLocation && farAwayPlaces.get(locationID)) {       

                if (LocationEntity.isTooFar(locEntity)) {
                    bReturn = farAwayPlaces.get(locationID) ;
                } else {
                    // A place now near enough loses its flag, so later checks return false until
                    // it is added again.
                    farAwayPlaces.delete(locationID);
                }
            }
        }
        return bReturn;
    }

}
