/*
 * Sends a custom route to the server as JSON, to either the create or the update endpoint, and
 * returns the parsed CustomRoute inside the completion event. buildRequest has to run before
 * getHttpRequestEntity, because it fills entityString, which that method wraps as a UTF-8 JSON
 * body. The base operation is given an empty CustomRoute and a CustomRouteParser to hold and parse
 * the response.
 */
package com.jalteren.lib.route.custom;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.JSONMOSIOperation;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CreateUpdateCustomRouteOperation extends JSONMOSIOperation<CustomRoute>
{ 
	// JSON body prepared by buildRequest and sent by getHttpRequestEntity
	public String entityString = null;
	public static String APPLICATION_TYPE = "application/json";
	
	/**
	 * Besides returning the URL, this stores the JSON body in this operation's entityString.
	 */
	private final Uri buildRequest(String apiName, final CustomRoute customRouteInfoItem)
	{ 
		Uri.Builder builder = new Uri.Builder(); 
		// The URL is the current server's Azure base URL plus the API name, with the stored auth
		// token as a query parameter.
		builder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
		builder.appendPath(apiName);
		builder.appendQueryParameter(Constants.PARAM_AUTH_TOKEN, CsDataStore.getInstance().getMOSIAuthToken());
		
		// Only updates carry the route id in the query; for example, isCreate false gives
		// .../UpdateCustomRoute?authtoken=...&CustomRouteId=<id>.
		if(apiName.equals(Constants.UPDATE_API_NAME))
		{
			builder.appendQueryParameter(Constants.FIELD_CRID, customRouteInfoItem.getCRID()); 
		}
		
		JSONObject jObj = CustomRoute.convertToJson(customRouteInfoItem);
		entityString = jObj.toString();
		
		return builder.build();
	}
	
	public Uri buildRequest(final CustomRoute customRouteInfoItem, final boolean isCreate)
	{
		String apiName = isCreate ? Constants.CREATE_API_NAME : Constants.UPDATE_API_NAME;
		return buildRequest(apiName, customRouteInfoItem);
	}
	
	public CreateUpdateCustomRouteOperation()
	{
		super(new CustomRoute(), new CustomRouteParser());
	} 
	
	@Override
	protected StringEntity getHttpRequestEntity()
	{
		StringEntity entity = null;
		try 
		{
			entity = new StringEntity(entityString, HTTP.UTF_8);
			entity.setContentType(APPLICATION_TYPE);
		} 
		catch (UnsupportedCharsetException e) 
		{
			
		}
		
		if(entityString != null)
			JalterenDebug.LogD(entityString);
		
		return entity;
	}
	
	@Override
	protected Object onComplete(CustomRoute itemsObject, CsEvent e)
	{
		// The parsed route goes back to the caller in the event's obj field.
		e.obj = itemsObject;
		return e;
	}
}
