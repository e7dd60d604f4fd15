/*
 * Turns a JSON response into a TrafficConditionObject paired with a status. parse reads the object
 * under "result" and hands it to parseTrafficConditionObject, which builds a fresh instance via
 * createInstance and copies four required keys into it. A missing key, a wrong type or any other
 * exception is logged and gives a null object with UnknownServiceError. The obj argument to parse
 * is not read.
 */
package com.jalteren.lib.trafficnews.trafficcondition;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.ParserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser is used to parse current traffic condition data for traffic condition request
 * {@link TrafficConditionOperation}
 * 
 */
public class TrafficConditionObjectParser extends ParserBase<TrafficConditionObject>
{
    private final String ROOT            = "result";
    private final String TRAFFIC_QUALITY_INDEX        = "TrafficQualityValue";
    private final String TRAFFIC_QUALITY_TEXT         = "TrafficQualityText";
    private final String CITY_NAME            = "CityName";
    private final String TRAFFIC_QUALITY_BUCKET        = "TrafficQualityBucket";

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.json.ParserBase#parse(org.json.JSONObject,java.lang.Object)
     */
    @Override
    public Pair<TrafficConditionObject, CsStatus> parse(JSONObject root, TrafficConditionObject obj)
    {
        // Status starts as Success and is replaced only in the catch, so a pair with a non-null
        // object always carries Success.
        CsStatus status = new CsStatus(CsStatus.CsReason.Success);
        TrafficConditionObject trafficCondition = null;
        try
        {           
            trafficCondition = parseTrafficConditionObject(root.getJSONObject(ROOT));
            
        } catch (Exception e)
        {
            status = new CsStatus(CsStatus.CsReason.UnknownServiceError);
            JalterenDebug.LogError(e);
        }
        return new Pair<TrafficConditionObject, CsStatus>(trafficCondition, status);
    }

    /**
     * Parse basic traffic condition object
     * 
     * @param object basic traffic condition object
     * @throws JSONException parsing error
     */
    private TrafficConditionObject parseTrafficConditionObject(JSONObject object)
            throws JSONException
    {
        TrafficConditionObject  trafficCondition = createInstance();
        // getString and getInt throw JSONException when a key is absent or not convertible, so all
        // four keys are required; one failure discards the whole object through the catch in
        // parse.
        trafficCondition.setTrafficConditionText(object.getString(TRAFFIC_QUALITY_TEXT));
        trafficCondition.setCityName(object.getString(CITY_NAME));
        trafficCondition.setTrafficConditionIndex(object.getInt(TRAFFIC_QUALITY_INDEX));
        trafficCondition.setTrafficBucket(object.getInt(TRAFFIC_QUALITY_BUCKET));
        return trafficCondition;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.json.ParserBase#createInstance()
     */
    @Override
    public TrafficConditionObject createInstance()
    {
        return new TrafficConditionObject();
    }

}
