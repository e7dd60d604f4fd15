/*
 * Builds the request URIs and the route post body for the camera service endpoints, and runs the
 * request as a JSONMOSIOperation whose response is parsed by CameraObjectListParser. Each static
 * builder starts from the current server base URL, adds the endpoint name and query parameters
 * including an auth token, and returns a Uri. When the operation finishes, onPostExecute hands the
 * parsed camera list or the error status to the callback given to the constructor. onComplete
 * places the list in the outgoing CsEvent. For a post request, entityString must hold the body
 * before the request entity is built.
 */
package com.jalteren.lib.mapitems.cameras;

import android.net.Uri;
import android.util.Pair;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.json.JSONMOSIOperation;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.util.GeoRect;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class CameraOperationMOSI extends JSONMOSIOperation<List<CameraObject>>
{

    /**
      * The callback for the result of {@link CameraOperationMOSI}.
      */
    public interface IMOSICameraOperationCallback
    {
        /**
          * Called when the operation is complete.
          *
          * @param results The camera objects. Never a <code>null</code> reference.
          */
        void onComplete(List<CameraObject> results);

        /**
         * Receives the parser's status when no list was produced, or UnknownServiceError when
         * there was no result at all.
         */
        void onError(CsStatus status);
    }

    public String contentType = "application/Json";
    /**
     * Body sent by getHttpRequestEntity, such as the string from buildOnRouteRequestPostBody; it
     * stays null until a caller sets it.
     */
    public String entityString = null;
    private IMOSICameraOperationCallback callback;

    private static final String PARAM_LAT = "latitude";

    private static final String PARAM_LON = "longitude";

    private static final String PARAM_RADIUS = "radius";

    private static final String PARAM_START_LAT = "startLatitude";

    private static final String PARAM_START_LON = "startLongitude";

    private static final String PARAM_END_LAT = "endLatitude";

    private static final String PARAM_END_LON = "endLongitude";

    private static final String RADIUS_API = "GetCamerasInRadius";

    private static final String BOX_API = "GetCamerasInBox";

    private static final String IMAGE_API = "GetCameraImage";

    private static final String ON_ROUTE_API = "GetCamerasOnRoute";

    private static final String CAMERA_ID = "cameraId";

    private static final String DISTANCE_IN_MILES = "distanceInMiles";

    /**
     * Keeps the low five bits of a value, the payload carried by each character that encodeDiff
     * writes.
     */
    private static final int FIVE_BIT_MASK = 0x1F;

    public CameraOperationMOSI(IMOSICameraOperationCallback responder)
    {
        super(new ArrayList<CameraObject>(), new CameraObjectListParser());
        this.callback = responder;
    }

    public static Uri buildRadiusRequest(GeoPoint point, int radiusInMiles)
    {
        Uri.Builder uriBuilder = new Uri.Builder();
        // Falls back to the current position held by Globals when no point is given.
        double lat = Globals.getCurrentLatitude();
        double lon = Globals.getCurrentLongitude();
        Uri uri;

        if (point != null)
        {
            // GeoPoint stores micro-degrees, so 47123456 becomes 47.123456.
            lat = ((double)point.getLatitudeE6()) / 1E6;
            lon = ((double)point.getLongitudeE6()) / 1E6;
        }

        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath(RADIUS_API);
        uriBuilder.appendQueryParameter(PARAM_LAT, Double.toString(lat));
        uriBuilder.appendQueryParameter(PARAM_LON, Double.toString(lon));
        uriBuilder.appendQueryParameter(PARAM_RADIUS, Integer.toString(radiusInMiles));
        // The radius and box requests take the token from CsDataStore. The image and on-route
        // requests take it from JalterenAuthenticator.
        uriBuilder.appendQueryParameter("authtoken", CsDataStore.getInstance().getMOSIAuthToken());

        uri = uriBuilder.build();
        return uri;
    }

    public static Uri buildBoxRequest(GeoRect box)
    {
        Uri.Builder uriBuilder = null;
        Uri uri = null;
        double leftLon;
        double rightLon;
        double topLat;
        double bottomLat;

        if (box != null)
        {
            uriBuilder = new Uri.Builder();

            // GeoRect edges are in micro-degrees; the bottom-left corner becomes the start point
            // and the top-right corner the end point. A null box gives a null Uri.
            bottomLat = (double)box.bottom / 1E6;
            leftLon = (double)box.left / 1E6;
            topLat = (double)box.top / 1E6;
            rightLon = (double)box.right / 1E6;

            uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
            uriBuilder.appendPath(BOX_API);
            uriBuilder.appendQueryParameter(PARAM_START_LAT, Double.toString(bottomLat));
            uriBuilder.appendQueryParameter(PARAM_START_LON, Double.toString(leftLon));
            uriBuilder.appendQueryParameter(PARAM_END_LAT, Double.toString(topLat));
            uriBuilder.appendQueryParameter(PARAM_END_LON, Double.toString(rightLon));
            uriBuilder.appendQueryParameter("authtoken", CsDataStore.getInstance().getMOSIAuthToken());

            uri = uriBuilder.build();
        }
        return uri;
    }

    public static Uri getMosiCameraImageURI(int cameraId)
    {
        Uri.Builder uriBuilder = null;
        Uri uri = null;
        uriBuilder = new Uri.Builder();

        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath(IMAGE_API);
        uriBuilder.appendQueryParameter(CAMERA_ID, Integer.toString(cameraId));
        uriBuilder.appendQueryParameter("authtoken", JalterenAuthenticator.getInstance().getMosiAuthToken());

        uri = uriBuilder.build();
        return uri;
    }

    public static Uri buildOnRouteRequest(double distanceInMiles)
    {
        Uri.Builder uriBuilder = null;
        Uri uri = null;
        uriBuilder = new Uri.Builder();

        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath(ON_ROUTE_API);
        uriBuilder.appendQueryParameter("authtoken", JalterenAuthenticator.getInstance().getMosiAuthToken());
        uriBuilder.appendQueryParameter(DISTANCE_IN_MILES, Double.toString(distanceInMiles));

        uri = uriBuilder.build();
        return uri;
    }
    /**
     * Builds the post body for ON_ROUTE_API from the delta-encoded route points.
     */
    public static String buildOnRouteRequestPostBody(JalterenRoute route)
    {
        String postBody = "";

        // Without a route or route entity, the body is an empty string rather than a JSON object.
        if ((route == null) || (route.getRouteEntity() == null))
        {
            return postBody;
        }

        // build body on route.
        StringBuffer compressedRoute = new StringBuffer();
        int lastLat = 0;
        int lastLng = 0;
        // loop through latlng points.

        for (RouteEntity.RoutePoint r : route.getRouteEntity().getRoutePoints())
        {
            // Points are rounded to units of 1e-5 degrees, and each is sent as the difference from
            // the previous point, the first from zero. For example, latitudes 47.123456 and
            // 47.123500 become 4712346 and 4712350 and are sent as deltas 4712346 and 4.
            int currLat = (int)Math.round(r.point.getLatitudeE6() * 1e-1);
            int currLng = (int)Math.round(r.point.getLongitudeE6() * 1e-1);
            int deltaLat = currLat - lastLat;
            int deltaLng = currLng - lastLng;
            compressedRoute.append(encodeDiff(deltaLat));
            compressedRoute.append(encodeDiff(deltaLng));
            lastLat = currLat;
            lastLng = currLng;
        }

        JSONObject jsonBody = new JSONObject();
        try
        {
            // The encoded points go in CompressionPoints, with Mode set to 1.
            jsonBody.put("Mode", 1);
            jsonBody.put("CompressionPoints", compressedRoute.toString());
        } catch(Exception e){}

        postBody = jsonBody.toString();

        return postBody;

    }

    private static String encodeDiff(int delta)
    {
        StringBuilder value = new StringBuilder();
        // Shift left one bit and invert the bits of negative numbers
        delta = (delta < 0) ? ~(delta << 1) : delta << 1;

        do
        {
            // Each pass writes five bits, lowest first, and sets 0x20 when more chunks follow. For
            // delta 100, the mapped value 200 gives chunk 8 with more to come, so 8|32 plus 63 is
            // 103 'g', then 6 plus 63 is 69 'E', giving "gE". Delta 5 gives the single character
            // 'I'.
            int currentByte = delta & FIVE_BIT_MASK;
            // 32 represents this is not the last 5 bit chunk for the encoded number
            currentByte = (delta >> 5 > 0) ? currentByte | 0x20 : currentByte;
            // ascii 63 indicates encoding starts at character 63
            currentByte += 63;

            value.append((char)currentByte);
            delta = (delta >> 5);
        }
        while (delta > 0);

        return value.toString();
    }

    @Override
    protected StringEntity getHttpRequestEntity()
    {
        StringEntity entity = null;
        try
        {
            // Wraps entityString as the request body tagged with contentType; if the encoding is
            // unsupported, the method returns null.
            entity = new StringEntity(entityString);
            entity.setContentType(this.contentType);
        }
        catch (UnsupportedEncodingException e)
        {
        }
        return entity;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Pair<List<CameraObject>, CsStatus> result)
    {
        // Nothing is reported after cancellation or when there is no callback. A null result
        // becomes UnknownServiceError. Otherwise a non-null list goes to onComplete, even when it
        // is empty, and a null list sends the parser's status to onError.
        if (!this.isCancelled() && this.callback != null)
        {
            if (result == null)
            {
                callback.onError(new CsStatus(CsStatus.CsReason.UnknownServiceError));
                return;
            }

            if (result.first != null)
            {
                this.callback.onComplete(result.first);
            }
            else
            {
                callback.onError(result.second);
            }

        }
    }

    @Override
    protected Object onComplete(List<CameraObject> result, CsEvent csEvent)
    {
        // Stores the parsed list as the event payload and returns the same event.
        csEvent.obj = result;
        return csEvent;
    }

}
