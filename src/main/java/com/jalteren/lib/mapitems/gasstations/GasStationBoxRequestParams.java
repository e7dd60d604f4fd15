package com.jalteren.lib.mapitems.gasstations;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;

import java.util.HashMap;

/**
 * Holds predefined gas stations box request parameters  
 * 
 */
public final class GasStationBoxRequestParams extends CsRequest.Params
{
	// Action name
	public static final String ACTION = "Mobile.GasStation.Box";
	
	// Parameters for the request
	public static final String PARAM_CORNER1 = "Corner1";	
	public static final String PARAM_CORNER2 = "Corner2";	
	public static final String PARAM_OUTPUT_FIELDS = "OutputFields";
	
	/**
	 * Uninitialized GasStations box request parameters
	 * @return default parameter values
	 */
	public static HashMap<String, String> getDefaultParamHash()
	{
		// Both corners start as empty strings and are filled per request through setParameter.
		// OutputFields asks only for brand and location. The token is read on every call.
		final HashMap<String, String> defValues = CsRequest.Params.getDefaultParamHash();
		defValues.put("action", GasStationBoxRequestParams.ACTION);
		defValues.put("token", CsDataStore.getInstance().getAuthToken());		
		defValues.put(PARAM_CORNER1, "");
		defValues.put(PARAM_CORNER2, "");
		defValues.put(PARAM_OUTPUT_FIELDS, "Brand,LatLong");
		return defValues;
	}
}
