/*
 * Builds request URIs for a Places text search and for fetching a further page of results, then
 * delivers the parsed collection to a handler. Both builders share the host chosen by
 * placesServer, the fixed API path and a radius of 50000. Only the first builder adds the
 * URL-encoded query and the current position. Each operation parses responses with
 * BusinessSearchResultParser and, unless cancelled, posts what 0 carrying the collection, or what
 * 1 with no object.
 */
package com.jalteren.lib.search;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.json.JSONNetOperation;
import com.jalteren.lib.util.Utility;

public class BusinessSearchOperation extends JSONNetOperation<BusinessSearchResultCollection> {
    
    /**
     * A latitude or longitude of exactly 0.0 counts as unknown and keeps the location parameter
     * out of the request.
     */
    private static final double INVALID_COORDINATE = 0.0;
    
    private static final String GOOGLE_PLACES_SERVER = "https://maps.googleapis.com";
    private static final String GOOGLE_PLACES_API_PATH = "/maps/api/place/textsearch/json?&sensor=false&key=YOUR_GOOGLE_PLACES_API_KEY";
    
    private static final String RADIUS_PARAM = "&radius=50000";
    private static final String QUERY_PARAM = "&query=";
    private static final String LOCATION_PARAM = "&location=";
    private static final String NEXT_PAGE_PARAM = "&pagetoken=";
    
    public static Uri buildBusinesSearchRequest(final String searchTerm) {
        StringBuilder builder = new StringBuilder();
        builder.append(placesServer());
        builder.append(GOOGLE_PLACES_API_PATH);
        builder.append(RADIUS_PARAM);
        builder.append(QUERY_PARAM);
        builder.append(Utility.getUrlEncodedString(searchTerm));
        // For example, a position of 52.1, 4.3 appends "&location=52.1,4.3"; if either value is
        // 0.0 the search is sent without a location.
        if (Globals.getCurrentLatitude() != INVALID_COORDINATE && Globals.getCurrentLongitude() != INVALID_COORDINATE) {
            builder.append(LOCATION_PARAM);
            builder.append(Globals.getCurrentLatitude());
            builder.append(",");
            builder.append(Globals.getCurrentLongitude());
        }
        return Uri.parse(builder.toString());
    }
    
    public static Uri buildGetMoreSearchRequest(final String pageToken) {
        StringBuilder builder = new StringBuilder();
        builder.append(placesServer());
        builder.append(GOOGLE_PLACES_API_PATH);
        builder.append(RADIUS_PARAM);
        builder.append(NEXT_PAGE_PARAM);
        // The page token is appended as given, without the URL encoding applied to the search
        // term.
        builder.append(pageToken);
        
        return Uri.parse(builder.toString());
    }
    
    /** The placesServer setting (see ServerInfo), else Google's host. */
    private static String placesServer() {
        String server = ServerInfo.getCurrentServerInfo().getPlacesServer();
        return TextUtils.isEmpty(server) ? GOOGLE_PLACES_SERVER : server;
    }

    public BusinessSearchOperation() {
        super(new BusinessSearchResultCollection(), new BusinessSearchResultParser());
    }

    @Override
    protected void onPostExecute(final Pair<BusinessSearchResultCollection, CsStatus> result) {

        // A cancelled operation posts nothing; a null pair or a null collection is reported with
        // the what 1 message.
        if (!isCancelled()) {
            if (result != null && result.first != null) {
                Message.obtain(mHandler, 0, result.first).sendToTarget();
            } else {
                Message.obtain(mHandler, 1).sendToTarget();
            }
        }
    }
}
