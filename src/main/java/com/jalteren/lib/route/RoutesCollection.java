/*
 * Holds the routes found for one location id, plus settings that go with that search. The add
 * override keeps a flag recording whether the last route added carried route points, and equals
 * compares the routes in order.
 */
package com.jalteren.lib.route;

import java.util.ArrayList;

public class RoutesCollection extends ArrayList<JalterenRoute>
{
	private static final long serialVersionUID = 1L;
	
	public int locationId;
	
	public int geoTolerance = -1;
	
	public long departureTime = 0;
	
	public boolean isRoutePointsPresent = false;
	
	public RoutesCollection(final int dLocationId)
	{
		locationId = dLocationId;
	}
	
	@Override
	public synchronized boolean add(JalterenRoute object) 
	{
		boolean isAdded = super.add(object);
		// The flag reflects only the most recent add: adding a route with points and then one
		// without leaves it false.
		if(object.getRouteEntity() != null && object.getRouteEntity().getRoutePoints() != null)
			isRoutePointsPresent = true;
		else
			isRoutePointsPresent = false;
		
		return isAdded;
	}
	
	@Override
	public synchronized boolean equals(final Object o) 
	{
	    // Only the elements are compared, in order; locationId, geoTolerance, departureTime and
	    // the flag are ignored.
	    if (!(o instanceof RoutesCollection))
	    	return false;
	    
	    RoutesCollection c = (RoutesCollection)o;
	    
	    if(this.size() != c.size())
	    	return false;
	    
	    for(int i=0; i<this.size(); i++)
	    {
	    	if(!this.get(i ).equals(c.get(i)))
	    		return false;
	    }
	    return true;
	}
}
