/*
 * Network operation that requests the app configuration from the current server's Azure URL and
 * passes the parsed AppConfig back through its completion event. The URI given to execute is built
 * by buildRequest from the API name and the default config parameters. onComplete puts the parsed
 * result into event.obj, which is where AppConfigManager's handler reads it.
 */
package com.jalteren.lib.appconfig;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

import java.util.HashMap;
import java.util.Set;

class AppConfigRequesOperation extends JSONMOSIOperation<AppConfig> {
    
    public static final String API_NAME = "GetAppConfiguration";
    
    public AppConfigRequesOperation() {
        super(new AppConfig(), new AppConfigEntityParser());
    }
    
    public static Uri buildRequest() {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath(API_NAME);
        HashMap<String, String> params = CsRequest.AppConfigParams.getDefaultParamHash();
        Set<String> keys = params.keySet();
        for(String key : keys) {
            String value = params.get(key);
            // Null or empty values are dropped, so their keys never appear in the query string.
            if(value != null && value.length() > 0) {
                uriBuilder.appendQueryParameter(key, value);
            }
        }
        
        final Uri result = uriBuilder.build();
        
        return result;
    }
    
    @Override
    protected Object onComplete(AppConfig result, CsEvent event) {
        event.obj = result;
        return event;
    }
    
}
