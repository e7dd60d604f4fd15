/*
 * Pulls the "Token" string out of the "result" object of the JSON response, and takes the status
 * from the root object through the base class's parseStatus().
 */
package com.jalteren.lib.push;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;
import com.jalteren.lib.util.JSONUtils;

import org.json.JSONObject;

/**
 * Parse payload received from channelRegister connected service
 *
 */
public class ChannelTokenRegisterParser extends GeneralResponseParser<String>
{
    

    private static final String KEY_TOKEN = "Token";
    
    @Override
    public Pair<String, CsStatus> parse(JSONObject jsonRoot, String result)
    {
        String token = null;
        
        // Any exception while reading the token is logged and leaves the token null. The status is
        // still parsed, so a response with a good status but no token yields a null token.
        try{
            token = JSONUtils.getStringValue(jsonRoot.optJSONObject("result"), KEY_TOKEN);
            
        //success handled by parseStatus method
        
        }catch(Exception ex)
        {
            JalterenDebug.LogError(ex);            
        }
        
        
        return new Pair<String, CsStatus>(token, parseStatus(jsonRoot));
    }

    /**
     * Returns null because the token is read straight from the JSON rather than filled into a new
     * instance.
     */
    @Override
    public String createInstance()
    {
        return null;
    }
}
