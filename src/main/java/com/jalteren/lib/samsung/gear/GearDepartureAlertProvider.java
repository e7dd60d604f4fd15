/*
 * Gathers route, timing and map data for one pre-trip departure alert and pushes it to a connected
 * Gear watch. build() looks up the custom route on the main thread; the route callback requests
 * its IAT, then the pre-trip notification list, then composite tile metadata and finally the map
 * image, each step started from the previous callback. A failure before the tile stage sends a
 * simple text alert, while failures at or after it still send the full-screen alert without a map.
 * The callbacks share and overwrite readout, customRoute and notification, and read the manager
 * that build() sets.
 */
package com.jalteren.lib.samsung.gear;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.push.pretrip.notification.PreTripNotification;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationManager;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationUtils;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.trafficnews.routeselect.SelectRouteActivity;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.sdk.CompositeTileManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.CompositeTileMetadata;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Provides logic to get data for Gear alert and then show it on the device
 */
public class GearDepartureAlertProvider implements IOnRoutesResultListener,
        CompositeTileManager.ICompositeTileMetadataListener, PreTripNotificationManager.IGetNotificationsCallBack {

    /**
     * Positional arguments are the leave label, the leave time, the lower-cased arrive label and
     * the arrival time; for example "Leave", "8:05", "Arrive", "8:40" gives "<b>Leave 8:05</b>
     * <br>arrive 8:40".
     */
    private static final String FULL_HEADER_READ_OUT = "<b>%1$s %2$s</b> <br>%3$s %4$s";

    /**
     * Caps how many incidents reach the full-screen alert, matching the two small icon slots it
     * fills.
     */
    private static final int MAX_INCIDENTS_COUNT = 2;

    private final Context applicationContext;

    private String title;

    /**
     * Starts as the constructor's readout and is replaced by buildFullScreenHeader once the
     * pre-trip notification is known, so a simple alert sent before that point keeps the original
     * text.
     */
    private String readout;

    private String message;

    private int notificationId;

    /**
     * Set only in build(), so both show methods depend on build() having run first.
     */
    private SrnRichNotificationManager manager;

    /**
     * Bound to the main looper so route and notification requests start on the UI thread whatever
     * thread delivered the previous callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private String crid;

    /**
     * The pre-trip entry whose alert id matches notificationId; it stays unset when no entry in
     * the list matches.
     */
    private PreTripNotification notification;

    private CustomRoute customRoute;

    /**
     * Creates provider
     *
     * @param context
     *            application context
     * @param title
     *            alert title
     * @param readout
     *            alert readout
     * @param message
     *            alert mesage
     * @param customRouteId
     *            id of custom route
     * @param notificationId
     *            id of notification
     */
    public GearDepartureAlertProvider(final Context context, final String title, final String readout, final String message,
            final String customRouteId, final int notificationId)
    {
        this.applicationContext = context;
        this.title = title;
        this.readout = readout;
        this.message = message;
        this.notificationId = notificationId;
        this.crid = customRouteId;
    }

    /**
     * Builds and shows an alert
     */
    public void build() {
        // Let get manager and check is is connected
        manager = GearNotifications.getNotifier(applicationContext).getRichNotificationManager();
        // When the watch is not connected nothing is requested and no alert is sent.
        if (manager.isConnected()) { // if connected load routes, map snapshots etc

            handler.post(new Runnable() {

                @Override
                public void run() { // start route request on UI
                    CustomRouteManager.getInstance().getRouteByRouteID(crid, GearDepartureAlertProvider.this);
                }
            });
        }
    }

    /**
     * Takes the first route of the collection, cast to CustomRoute, and asks for its IAT; an IAT
     * error sends the simple alert, while success moves on to fetching pre-trip notifications.
     */
    @Override
    public void onComplete(final RoutesCollection routes, final boolean notifyUserAboutFailure) {
        // we need IAT so get it
        this.customRoute = (CustomRoute) routes.get(0);
        this.customRoute.requestIAT(new CustomRoute.IOnIATResultListener() {

            @Override
            public void onError(final CustomRoute route, final CsEvent event) {
                showSimpleAlert();
            }

            @Override
            public void onComplete(final CustomRoute route) {
                // Hops back to the main thread before the notification request, as build() does
                // for the route request.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // need to get full screen header info
                        customRoute = route;
                        PreTripNotificationManager.getInstance().getNotifications(crid, GearDepartureAlertProvider.this);
                    }
                });

            }
        }, 0L, true, false);
    }

    @Override
    public void onError(final CsEvent event, final boolean notifyUserAboutFailure) {
        // can't get route show simple alert
        showSimpleAlert();
    }

    /**
     * Sends the text-only alert with the title, message and current readout, linked to the Android
     * notification by notificationId; it re-checks the connection because the watch may have
     * disconnected during the asynchronous chain.
     */
    private void showSimpleAlert() {
        if (manager.isConnected()) {
            // Locking on the manager, which every provider gets from the same notifier, keeps
            // alert building and notify from interleaving across providers.
            synchronized (manager) {
                // can't get the map so show simple alert
                final GearAlert alert = new SimpleGearDepartureAlert(applicationContext, title, readout, message, getActions());
                final SrnRichNotification notification = alert.createRichNotification();
                notification.setAssociatedAndroidNotification(notificationId);
                manager.notify(notification);
            }
        }
    }

    /**
     * Sends the full-screen alert; map is null when the tile metadata request or the image load
     * failed or was cancelled.
     */
    private void showFullScreenMessage(final Bitmap map) {
        if (manager.isConnected()) {
            synchronized (manager) {
                // create a full screen notification, with the map snapshot if there is one
                final FullScreenGearDepartureAlert alert = new FullScreenGearDepartureAlert(applicationContext, title, readout, message,
                    map, getRouteIncidentsInfo(), getActions());

                final SrnRichNotification notification = alert.createRichNotification();
                notification.setAssociatedAndroidNotification(notificationId);
                manager.notify(notification);
            }
        }
    }

    private void getCompositeTiles(final CustomRoute customRoute) {
        // This local manager is the composite tile manager and shadows the notification manager
        // field.
        CompositeTileManager manager = JalterenCore.getCompositeTileManager();
        CompositeTileManager.CompositeTileMetadataOptions options = new CompositeTileManager.CompositeTileMetadataOptions(
            GeoUtils.getSdkPointfromGeoPoint(customRoute.getStartPoint().getPos()),
            GeoUtils.getSdkPointfromGeoPoint(customRoute.getEndPoint().getPos()));
        options.setMaxAlternateRoutes(0); // we need only path of current route
        manager.getMetadata(options, this); // get metadata
    }

    /**
     * Must run after notification and customRoute are set, since both feed the arrival and
     * departure time strings; the result replaces readout for the full-screen alert.
     */
    private void buildFullScreenHeader() {
        String arrivalTimeString = PreTripNotificationUtils.getArrivalTime(applicationContext, notification); // arrivalTime
        String leaveTimeString = PreTripNotificationUtils.getDepartureTime(applicationContext, notification, customRoute); // leave time
        // string

        // set full screen header
        readout = String.format(FULL_HEADER_READ_OUT, applicationContext.getString(R.string.leave_time_label), leaveTimeString,
            applicationContext.getString(R.string.arrive_time_label).toLowerCase(), arrivalTimeString);
    }

    /**
     * Builds the two watch action buttons fresh on each call: one opens the map on the phone, the
     * other opens route selection for crid.
     */
    private NotificationExtraInfoDescription[] getActions() {
        final NotificationExtraInfoDescription[] actions = new NotificationExtraInfoDescription[2];

        final Intent mapIntent = IntentFactory.generateMapIntent(applicationContext, false);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mapIntent.putExtra("jalteren_pre_trip_notification", true);
        mapIntent.putExtra("jalteren_pre_trip_notification_alert_id", notificationId);
        mapIntent.putExtra("jalteren_pre_trip_notification_route_id", crid);
        // These extras tell the map screen which pre-trip alert and route opened it and when the
        // action was built.
        mapIntent.putExtra("jalteren_pre_trip_notification_time_stamp", Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
        actions[0] = new NotificationExtraInfoDescription(R.string.open_departure_alert_on_phone, R.drawable.open_on_phone, mapIntent);

        final Intent rerouteActivity = new Intent(applicationContext, SelectRouteActivity.class);
        rerouteActivity.putExtra("jalteren_route_id", crid);
        actions[1] = new NotificationExtraInfoDescription(R.string.gear_watch_action_reroute, R.drawable.gear_notification_action_reroute, rerouteActivity);

        return actions;
    }

    /**
     * Returns null when the chosen route entity or its incident list is null, otherwise an array
     * of at most two entries: five incidents give two, one gives one, none gives an empty array.
     */
    private NotificationExtraInfoDescription[] getRouteIncidentsInfo() {
        NotificationExtraInfoDescription[] incidentsInfo = null;

        RouteEntity entity = null;

        // Prefers the dynamic entity while the user is on the route and one exists, and falls back
        // to the planned route entity otherwise.
        if (customRoute.getOnRouteStatus() == RouteTracker.OnRouteStatus.OnRoute && customRoute.getDynamicRouteEntity() != null) {
            entity = customRoute.getDynamicRouteEntity();
        } else {
            entity = customRoute.getRouteEntity();
        }

        if (entity != null) {
            List<IncidentObject> incidents = entity.getIncidentsOnRoute();
            if (incidents != null) {
                int incidentsCount = incidents.size() > MAX_INCIDENTS_COUNT ? MAX_INCIDENTS_COUNT : incidents.size();

                incidentsInfo = new NotificationExtraInfoDescription[incidentsCount];

                for (int i = 0; i < incidentsCount; i++) {
                    IncidentObject incident = incidents.get(i);

                    String description = incident.getDescription(applicationContext.getResources());

                    if (TextUtils.isEmpty(description)) {
                        description = incident.getTitle(applicationContext.getResources());
                    }

                    incidentsInfo[i] = new NotificationExtraInfoDescription(description, getIncidentIcon(incident.type));
                }
            }
        }

        return incidentsInfo;
    }

    /**
     * Only the first image in the tile metadata is loaded; each outcome of that load ends in the
     * full-screen alert, with the bitmap or without it.
     */
    @Override
    public void onResult(final CompositeTileMetadata tileData) {
        ImageLoader.getInstance().loadImage(tileData.getImages().get(0).getImageUrl(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(final String imageUri, final View view) {
            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                showFullScreenMessage(null);
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                showFullScreenMessage(loadedImage); // we have the map snapshot
            }

            @Override
            public void onLoadingCancelled(final String imageUri, final View view) {
                showFullScreenMessage(null);
            }
        });
    }

    @Override
    public void onError(final com.jalteren.sdk.Error sdkError) {
        showFullScreenMessage(null);
    }

    /**
     * Alert ids arrive as strings, so notificationId is compared in decimal text form and the
     * first match wins.
     */
    @Override
    public void onGetNotificationsByCustomRouteComplete(final List<PreTripNotification> items, final CsEvent event, final boolean success) {
        // When success is false the simple alert is shown.
        if (success) {
            for (final PreTripNotification current : items) {
                if (current.getAlertId().equals(Integer.toString(this.notificationId))) { // find cuerent notification
                    this.notification = current;
                    break;
                }
            }

            // The header must be built before the tile request, because the tile callbacks send
            // the alert straight away using readout.
            buildFullScreenHeader(); // now we have full info for header
            getCompositeTiles(customRoute); // trying to get map snapshot
        } else {
            showSimpleAlert();
        }
    }

    /**
     * Required by the callback interface; this provider only asks for notifications by route.
     */
    @Override
    public void onGetAllNotificationsWithCustomRoutesComplete(
        final List<CustomRoute> items, final CsEvent event, final boolean success)
    {
        // nothing to do here
    }

    /**
     * Maps each listed incident type code to its watch drawable; every other code falls back to
     * the accident drawable.
     */
    private int getIncidentIcon(final int incidentType) {
        switch (incidentType) {
        case 1:
            return R.drawable.gear_construction;

        case 2:
            return R.drawable.gear_event;

        case 3:
            return R.drawable.gear_congestion;

        case 6:
            return R.drawable.gear_police;

        case 8:
            return R.drawable.gear_hazard;

        default:
            break;
        }

        return R.drawable.gear_accident;
    }

}
