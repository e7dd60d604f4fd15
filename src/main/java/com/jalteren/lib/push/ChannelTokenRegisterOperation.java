/*
 * Builds the URI that registers this device's push identifiers with the server, and runs a JSON
 * operation whose result is the raw string that ChannelTokenRegisterParser extracts.
 * buildRequest() and the constructor are used together: the caller builds the URI, creates the
 * operation and passes the URI to execute().
 */
package com.jalteren.lib.push;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

public class ChannelTokenRegisterOperation extends JSONMOSIOperation<String>
{
    public static final String API_NAME = "RegisterPushToken";
    public static final String CHANNEL_TOKEN_PARAM_TOKEN = "pushtoken";
    public static final String CHANNEL_TOKEN_PARAM_REGISTRATION_ID = "registrationId";
    public static final String CHANNEL_TOKEN_PARAM_AUTH_TOKEN = "authtoken";    
    public static final String CHANNEL_TOKEN_PARAM_TOKEN_TYPE = "pushtokentype";
    public static final String CHANNEL_TOKEN_TYPE = "1";
    public static final String CHANNEL_TOKEN_PARAM_CHANNEL_PARAMETER= "channelparameter";
    
    /**
     * @param pushNotificationId push token of this device
     * @param registrationId GCM registration id
     * @return the request
     */
    public static Uri buildRequest(String pushNotificationId, String registrationId)
    {
        // The path comes from the current server's Azure URL plus the API name. Query parameters
        // add the two push ids, the stored auth token, the fixed token type "1" and a fixed
        // channel parameter.
        final Uri.Builder uriBuilder = new Uri.Builder();
        
        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath(API_NAME);

        // add the push token
        uriBuilder.appendQueryParameter(CHANNEL_TOKEN_PARAM_TOKEN, pushNotificationId);
        //add gcm registration id
        uriBuilder.appendQueryParameter(CHANNEL_TOKEN_PARAM_REGISTRATION_ID, registrationId);
        uriBuilder.appendQueryParameter(CHANNEL_TOKEN_PARAM_AUTH_TOKEN, CsDataStore.getInstance().getMOSIAuthToken());        
        //add type of token        
        uriBuilder.appendQueryParameter(CHANNEL_TOKEN_PARAM_TOKEN_TYPE, CHANNEL_TOKEN_TYPE);
        
        uriBuilder.appendQueryParameter(CHANNEL_TOKEN_PARAM_CHANNEL_PARAMETER, "JalterenMobile-Prod");
        
        return uriBuilder.build();
    }
    
    /**
     * An empty String serves as the result instance, and the parser supplies the token string.
     */
    public ChannelTokenRegisterOperation()
    {
        super(new String(), new ChannelTokenRegisterParser());
    }
    
    /**
     * The parsed token string is returned unchanged as the operation's result.
     */
    @Override
    protected Object onComplete(String result, CsEvent evt)
    {
        //we are not trying to parse result to objects
        return result;
    }
}
