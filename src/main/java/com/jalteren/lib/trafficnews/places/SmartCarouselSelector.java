/*
 * Chooses which carousel position to show first. When both home and work are set, lie within 160
 * km of each other and the current location is known, being within 0.2 miles of one of them
 * selects the other; in every other case position 0 is chosen. Each call replaces a static
 * instance so that the last chosen index can be read later.
 */
package com.jalteren.lib.trafficnews.places;

import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;

public class SmartCarouselSelector {
	
    private PlacesCarouselAdapter carouselDataAdapter;
    private PlacesItem home;
    private PlacesItem work;
    private int        homeIndex;
    private int        workIndex;
    private int        returnedIndex;
	private static SmartCarouselSelector sSelector = null;

    /**
     * Example: with home at index 1 and work at index 2, a user within 0.2 miles of home gets 2.
     * Home is checked first, so a user near both also gets the work index.
     */
    public static int selectPosition(PlacesCarouselAdapter dataAdapter)
    {
        int position = 0;

        // A new selector is built on each call, so the indexes from an earlier adapter never carry
        // over.
        sSelector = new SmartCarouselSelector( dataAdapter );

        // See if home and work were setup.
        // See if home and work are more than 100 miles apart.
        // See if current location matches home or work and select the other item.
        if ( sSelector.getHomeandWork() && !sSelector.areWorkAndHomeTooFarAway() && Globals.hasLocation)
        {
            if ( sSelector.atHome() )
            {
                position = sSelector.workIndex;
            }
            else if ( sSelector.atWork() )
            {
                position = sSelector.homeIndex;
            }
        }

        // Now save the last returned index
        sSelector.returnedIndex = position;

        return position;
    }
    
    /**
     * Returns 0 before selectPosition has ever been called.
     */
    public static int getLastSelectedIndex() {
    	int returnedIndex = 0;
    	
    	if (sSelector != null) {
    		returnedIndex = sSelector.returnedIndex;
    	}
    	
    	return returnedIndex;
    }
    
    private SmartCarouselSelector(PlacesCarouselAdapter dataAdapter) {
		carouselDataAdapter = dataAdapter;
	    home = null;
	    work = null;
	    homeIndex = 0;
	    workIndex = 0;
	    returnedIndex = 0;
	}

    // Finds home and work in carousel. 
	private boolean getHomeandWork() {
		
        // The loop stops once at least one Home item and one Work item have been seen. An item
        // whose model is null marks its type as checked but is not recorded, so that type counts
        // as not set.
        boolean HomeAndWorkAddressSet = false;

        boolean homeChecked = false;
        boolean workChecked = false;

        if ( carouselDataAdapter != null )
        {
            for ( int i = 0;
                    i < carouselDataAdapter.getCount() && ( ! homeChecked || ! workChecked );
                    i++ )
            {
            	CarouselBaseItem item = carouselDataAdapter.getItem( i );
                if ( item instanceof PlacesItem )
                {
                    if ( ((PlacesItem)item).getPlaceType() == Enums.PlaceType.Home)
                    {
                        if ( item.getModel() != null )
                        {
                            home = (PlacesItem)item;
                            homeIndex = i;
                        }
                        homeChecked = true;
                    }
                    else if ( ((PlacesItem)item).getPlaceType() == Enums.PlaceType.Work)
                    {
                        if ( item.getModel() != null )
                        {
                            work = (PlacesItem)item;
                            workIndex = i;
                        }
                        workChecked = true;
                    }
                }
            }

            if ( home != null && work != null )
            {
                // All done here
                HomeAndWorkAddressSet = true;
            }
        }

        return HomeAndWorkAddressSet;

	}

	/**
	 * Uses the straight-line distance from GeoUtils.distanceKM. For example, places 170 km apart
	 * count as too far, and selectPosition then returns 0.
	 */
	private boolean areWorkAndHomeTooFarAway() {

		boolean tooFarAway = false;

		if ( home != null && work != null )
	    {
			LocationEntity homeEnt = home.getModel();
			LocationEntity workEnt = work.getModel();
			
	        double distance = GeoUtils.distanceKM(homeEnt.getLatitude(),
	                                               homeEnt.getLongitude(),
	                                               workEnt.getLatitude(),
	                                               workEnt.getLongitude());

	        if ( distance > 160 )
	        {
	            tooFarAway = true;
	        }
	    }

		return tooFarAway;
	}

	/**
	 * atHome and atWork are called only after getHomeandWork has returned true, so home and work
	 * are non-null here.
	 */
	private boolean atHome() {
		return YouAreHere(home.getModel());
	}

	private boolean atWork() {
		return YouAreHere(work.getModel());
	}

    /**
     * Converts the kilometer distance with kmToMi and compares it against 0.2; a null entity is
     * never "here".
     */
    private boolean YouAreHere(LocationEntity entityToCheck ) {
        
    	if ( entityToCheck != null )
        {
            double distance = GeoUtils.distanceKM(Globals.getCurrentLatitude(),
                                                Globals.getCurrentLongitude(),
                                                entityToCheck.getLatitude(),
                                                entityToCheck.getLongitude());

            if ( GeoUtils.kmToMi(distance) < 0.2 )
            {
                return true;
            }
        }

        return false;
    }
}
