/*
 * Builds the subject and body text for sharing an estimated arrival. Both methods choose the
 * destination label the same way: fixed strings for Home and Work, and otherwise a template filled
 * with the location name. Both take the arrival time from the route. The body adds a
 * traffic-quality phrase and the route's road names. It switches to a template with one extra time
 * argument when updateTimestamp is non-zero.
 */
package com.jalteren.lib.util;

import android.content.Context;
import android.content.res.Resources;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;

public class ShareEtaUtils {

    /**
     * toLocEnt is read only for place types other than Home and Work. The subject template
     * receives the label first and the arrival time second.
     */
    public static String getMsgSubject(final Context context, final Enums.PlaceType toPlaceType,
            final LocationEntity toLocEnt,
            final RouteEntity route, final long updateTimestamp) {
        final Resources res = context.getResources();
        String to;
        String formattedArrivalTime;
        String heading;
        String formatted;
        formattedArrivalTime = route.getArrivalTime(context, updateTimestamp);

        switch (toPlaceType) {
            case Home:
                to = res.getString(R.string.share_eta_heading_home);
                break;
            case Work:
                to = res.getString(R.string.share_eta_heading_work);
                break;
            default:
                heading = res.getString(R.string.share_eta_heading_to);
                to = String.format(heading, toLocEnt.getLocationName());
                break;
        }
        heading = res.getString(R.string.ShareArrivalTime_MessageSubject);
        formatted =
                String.format(heading, to, formattedArrivalTime);
        return formatted;
    }

    public static String getMsgBody(final Context context, final Enums.PlaceType toPlaceType,
            final LocationEntity toLocEnt,
            final RouteEntity route, final long updateTimestamp) {
        final Resources res = context.getResources();
        String to;
        String roads;
        String formattedArrivalTime;
        String messageBody;
        String heading;
        String routeQuality = "";
        formattedArrivalTime = route.getArrivalTime(context, updateTimestamp);

        switch (toPlaceType) {
            case Home:
                to = res.getString(R.string.share_eta_heading_home);
                break;
            case Work:
                to = res.getString(R.string.share_eta_heading_work);
                break;
            default:
                heading = res.getString(R.string.share_eta_heading_to);
                to = String.format(heading, toLocEnt.getLocationName());
                break;
        }

        // Route qualities not listed leave routeQuality as an empty string, so the template still
        // receives a value in that position.
        switch (route.getRouteQuality()) {
            case Moderate:
                routeQuality = res.getString(R.string.share_eta_route_quality_moderate);
                break;
            case Heavy:
                routeQuality = res.getString(R.string.share_eta_route_quality_heavy);
                break;
            case StopAndGo:
                routeQuality = res.getString(R.string.share_eta_route_quality_stop);
                break;
            case FreeFlow:
                routeQuality = res.getString(R.string.share_eta_route_quality_free);
                break;
            case Closed:
                routeQuality = res.getString(R.string.share_eta_route_quality_closed);
                break;
            default:
                break;
        }

        roads = route.getRoadNamesWithoutVia();

        // Zero means there is no update time, and the plain template takes to, arrival, quality
        // and roads. Otherwise the formatted update time is inserted as the third argument, so
        // each string resource must order its placeholders to match.
        if (updateTimestamp == 0) {
            messageBody =
                    String.format(res.getString(R.string.ShareArrivalTime_MessageBody_Text), to,
                            formattedArrivalTime, routeQuality, roads);
        } else {
            messageBody =
                    String.format(res
                            .getString(R.string.ShareArrivalTime_MessageBodyWithDepartureTime_Text),
                            to, formattedArrivalTime,
                            Utility.getFormattedTimeForDisplay(updateTimestamp, context),
                            routeQuality, roads);
        }
        return messageBody;
    }
}
