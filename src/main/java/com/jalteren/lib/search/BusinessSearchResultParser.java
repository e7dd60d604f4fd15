/*
 * Turns a Places text-search JSON response into a BusinessSearchResultCollection. parse reads the
 * results array, the status and the next-page token, then hands each entry to parseBusinessResult.
 * parseBusinessResult copies name, formatted address, id, rating and location onto a
 * BusinessSearchResult and measures its distance from the global current position. Entries that
 * fail to parse are dropped, and an error part-way through the array keeps the entries added so
 * far.
 */
package com.jalteren.lib.search;

import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.ParserBase;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearchResultParser extends ParserBase<BusinessSearchResultCollection> {
    
    private static final String KEY_RESULTS = "results";
    
    private static final String KEY_STATUS = "status";
    
    private static final String KEY_PAGE_TOKEN = "next_page_token";  
    
    // business fields
    private static final String KEY_NAME = "name";
    private static final String KEY_ADDRESS = "formatted_address";
    private static final String KEY_ID = "id";
    private static final String KEY_RATING = "rating";
    private static final String KEY_GEOMETRY = "geometry";
    private static final String KEY_LOCATION = "location";

    @Override
    public BusinessSearchResultCollection createInstance() {
        return new BusinessSearchResultCollection();
    }

    /**
     * The obj argument is not used; a new collection is built on every call.
     */
    @Override
    public Pair<BusinessSearchResultCollection, CsStatus> parse(final JSONObject rootObject, final BusinessSearchResultCollection obj) {

        final long startTime = System.currentTimeMillis();
        BusinessSearchResultCollection result = createInstance();
        
        try {
            JSONArray businessList = JSONUtils.getArray(rootObject, KEY_RESULTS);
            // A response with no results array returns null instead of a pair, so callers must
            // handle both a null pair and a filled one.
            if (businessList == null) {
                JalterenDebug.LogE("Fail to retrieve search results");
                return null;
            }
            
            // optString gives an empty string when the key is absent, so a missing token reads as
            // "" rather than null.
            result.setResult(rootObject.optString(KEY_STATUS));
            result.setNextPageToken(rootObject.optString(KEY_PAGE_TOKEN));

            for (int index = 0; index < businessList.length(); index++) {
                BusinessSearchResult businessResult = parseBusinessResult(businessList.getJSONObject(index));
                if (businessResult != null) {
                    result.add(businessResult);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, but the entries gathered before it are still returned.
            JalterenDebug.LogE("BusinessSearchResultParser.parse: ", e);
        }
        
        final long duration = System.currentTimeMillis() - startTime;
        JalterenDebug.LogD("BusinessSearchResultParser Json: " + duration);

        // The status slot of the pair is always null.
        return new Pair<BusinessSearchResultCollection, CsStatus>(result, null);
    }
    
    /**
     * Missing or empty fields keep the defaults of BusinessSearchResult. A JSONException, such as
     * a non-numeric rating or a geometry that is not an object, drops the whole entry by returning
     * null.
     */
    private BusinessSearchResult parseBusinessResult(final JSONObject jsonObj) {
        
        BusinessSearchResult result = new BusinessSearchResult();
        
        try {
        
            if (jsonObj != null) {
                String value = null;
                
                // Title 
                if (jsonObj.has(KEY_NAME)) {
                    value = jsonObj.getString(KEY_NAME);
                    if (!TextUtils.isEmpty(value)) {
                        result.setTitle(value);
                    }
                }
                
                // Address
                if (jsonObj.has(KEY_ADDRESS)) {
                    value = jsonObj.getString(KEY_ADDRESS);
                    if (!TextUtils.isEmpty(value)) {
                        result.setDisplayAddress(value);
                    }
                }
                
                // id
                if (jsonObj.has(KEY_ID)) {
                    value = jsonObj.getString(KEY_ID);
                    if (!TextUtils.isEmpty(value)) {
                        result.setId(value);
                    }
                }
                
                if (jsonObj.has(KEY_RATING)) {
                    double rating = jsonObj.getDouble(KEY_RATING);
                    // A rating of exactly -1.0 is ignored because it equals the unset default.
                    if (rating != -1.0) {
                        result.setRating(rating);
                    }
                }
                
                // location
                if (jsonObj.has(KEY_GEOMETRY)) {
                    JSONObject geometry = jsonObj.getJSONObject(KEY_GEOMETRY);
                    if (geometry.has(KEY_LOCATION)) {
                        JSONObject location = geometry.getJSONObject(KEY_LOCATION);
                        // optDouble returns NaN for a missing lat or lng, which leaves the result
                        // with no GeoPoint and makes isValid false.
                        double lat = location.optDouble("lat");
                        double lon = location.optDouble("lng");
                        result.setLatitude(lat);
                        result.setLongitude(lon);
                        // Distance is measured from the global current position at parse time,
                        // even when that position is 0.0, 0.0.
                        result.setDistance(GeoUtils.distanceKM(Globals.getCurrentLatitude(),
                                Globals.getCurrentLongitude(), lat, lon));
                    }
                }
            }
        } catch (JSONException e) {
            JalterenDebug.LogError(e);
            return null;
        }
        
        return result;
    }
}
