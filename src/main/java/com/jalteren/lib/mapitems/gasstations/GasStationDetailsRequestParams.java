package com.jalteren.lib.mapitems.gasstations;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;

import java.util.HashMap;

/**
 * Holds predefined gas station detail request parameters  
 * 
 */
public final class GasStationDetailsRequestParams extends CsRequest.Params
{
	// Action name
	public static final String ACTION = "Mobile.GasStation.Get";
	
	// Parameters for the request
	public static final String PARAM_ID = "Id";	

	
	/**
	 * Uninitialized GasStation Details request parameters
	 * @return default parameter values
	 */
	public static HashMap<String, String> getDefaultParamHash()
	{
		// Id starts empty and is filled per request by GasStationDetailsOperation through
		// setParameter. The token is read on every call.
		final HashMap<String, String> defValues = CsRequest.Params.getDefaultParamHash();
		defValues.put("action", GasStationDetailsRequestParams.ACTION);
		defValues.put("token", CsDataStore.getInstance().getAuthToken());
		defValues.put(PARAM_ID, "");
		return defValues;
	}
}
