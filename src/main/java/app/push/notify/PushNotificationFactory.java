/*
 * Parses a push payload once, in the constructor, and turns it into an Android notification when
 * asked. buildNotification checks the parsed type and template id, then hands a
 * PreDriveNotification to one of two builders. The route builder adds a start-drive action and
 * picks its sound by route quality. The road-closure builder shows only the destination and always
 * plays the road-closed sound. Both builders post to the same channel, use the same icons and
 * big-text style, and open the main activity on tap.
 */
package app.push.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalteren.android.app.push.PdaSource;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.sdk.model.PreDriveNotification;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.push.IPushNotification;
import com.jalteren.sdk.push.PushNotificationParser;

import androidx.core.app.NotificationCompat;

import app.util.TextFormatter;

import jalteren.android.ui.R;

public class PushNotificationFactory {

    /**
     * Holds the parsed payload. It is null when the parser returns null, and then
     * buildNotification returns null.
     */
    public final IPushNotification notification;

    public PushNotificationFactory(final String json) {
        this.notification = PushNotificationParser.parse(json);
    }

    /**
     * Returns null for a null payload, for any type other than PreDriveNotification, and for any
     * template id besides the two matched below, so callers must check the result before posting
     * it.
     */
    public Notification buildNotification(final Context context) {

        if (this.notification == null) {
            return null;
        }

        if (this.notification instanceof PreDriveNotification) {
            final PreDriveNotification preDriveNote = (PreDriveNotification) this.notification;

            // The template id will indicate which kind of notification should be used.
            if(preDriveNote.getTemplateId().equalsIgnoreCase("PushNotification-PreDriveAlert-Message-Other")) {
                return this.buildRouteNotification(context, preDriveNote);
            }

            // Matched ignoring case, so "roadclosure" also selects this builder; a
            // PreDriveNotification with neither id falls through to null.
            if(preDriveNote.getTemplateId().equalsIgnoreCase("RoadClosure")) {
                return this.buildRoadClosureNotification(context, preDriveNote);
            }
        }

        return null;
    }

    public final Notification buildRouteNotification(final Context context,
                                                     final PreDriveNotification notification) {

        // route
        final Route route = notification.getRoute();
        final String locName = notification.getDestinationName();
        // Casting the millisecond clock to int keeps only its low 32 bits. The value serves only
        // as the PendingIntent request code, so notifications built at different moments usually
        // get separate pending intents.
        final int notificationId = (int) System.currentTimeMillis();

        // start drive notification intents
        final PdaSource source = new PdaSource(notification);
        final Intent intent= RouteOnMapActivity.createIntent(context, route, locName, true);

        // The same PdaSource goes on both intents under extra_pda_source, so either activity can
        // read it whichever the user taps.
        intent.putExtra("extra_pda_source", source);

        // With FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists gets these extras
        // in place of its old ones.
        final PendingIntent routeIntent = PendingIntent.getActivity(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // content intent opens the main activity
        final Intent startDrivingIntent = MainActivity.createIntent(context, 1);

        startDrivingIntent.putExtra("extra_pda_source", source);

        final PendingIntent startIntent = PendingIntent.getActivity(
                context,
                notificationId,
                startDrivingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // notification sound by route quality
        final int resId;
        // Example: quality 2 plays predrive_medium and 255 plays road_closed. 0 and 1 share the
        // heavy sound, and a value such as 4 or -1 falls to the default predrive_alert.
        switch (notification.getRouteQuality()) {
            case 0:
            case 1:
                resId = R.raw.predrive_heavy;
                break;

            case 2:
                resId = R.raw.predrive_medium;
                break;

            case 3:
                resId = R.raw.predrive_light;
                break;

            case 255:
                resId = R.raw.road_closed;
                break;

            default:
                resId = R.raw.predrive_alert;
                break;
        }

        // Builds an android.resource URI from the package name and the numeric raw resource id, a
        // form from which the notification sound can be loaded.
        final Uri resUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
        final String travelTimeMin = TextFormatter
                .formatMinutesWithBreak(context, notification.getTravelTimeMinutes(), false)
                .toString();

        final String startInMin = TextFormatter
                .formatMinutesWithBreak(context, notification.getLeaveInMinutes(), false)
                .toString();

        // pda_format gets, in order, the destination name, the leave-in time, the travel time and
        // the traffic quality label, so the placeholders in the format string must follow that
        // order.
        final Resources res = context.getResources();

        // create content and notification
        final String text = res.getString(
                R.string.pda_format,
                notification.getDestinationName(),
                startInMin,
                travelTimeMin,
                TextFormatter.trafficQualityLabel(context, notification.getRouteQuality())
        );

        // Both builders post to this channel id. On platforms with notification channels, the
        // channel must exist before the notification can show.
        final NotificationCompat.Builder compatOps = new NotificationCompat.Builder(context, "jalteren_traffic_notifications");

        compatOps.setContentTitle(res.getString(com.zendesk.sdk.R.string.app_name));
        compatOps.setContentText(text);

        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        // The same text fills both the collapsed content and the big-text style, so a long message
        // can be expanded rather than cut off.
        bigStyle.bigText(text);
        compatOps.setStyle(bigStyle);

        // Only the route notification has this action. It opens the route-on-map screen, while
        // tapping the body opens the main activity.
        compatOps.addAction(R.drawable.ic_menu_route_navigate, res.getString(R.string.pda_start_drive), routeIntent);
        compatOps.setSmallIcon(android.R.drawable.ic_dialog_map);
        compatOps.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher));
        compatOps.setContentIntent(startIntent);
        compatOps.setSound(resUri);

        return compatOps.build();
    }

    /**
     * Builds a simpler notification with no action button. Its text comes from
     * pda_road_closure_format with only the destination name, it plays road_closed whatever the
     * route quality, and its content intent carries no PdaSource extra.
     */
    public final Notification buildRoadClosureNotification(final Context context,
                                                           final PreDriveNotification notification) {
        final Resources res = context.getResources();

        // Request code taken from the clock, as in the route builder.
        final int notificationId = (int) System.currentTimeMillis();
        final String text = res.getString(R.string.pda_road_closure_format, notification.getDestinationName());
        final Uri notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.road_closed);

        final Intent startDrivingIntent = MainActivity.createIntent(context, 1);
        final PendingIntent startIntent = PendingIntent.getActivity(
                context,
                notificationId,
                startDrivingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // notification
        final NotificationCompat.Builder compatOps = new NotificationCompat.Builder(context, "jalteren_traffic_notifications");

        compatOps.setContentTitle(res.getString(com.zendesk.sdk.R.string.app_name));
        compatOps.setContentText(text);

        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        bigStyle.bigText(text);
        compatOps.setStyle(bigStyle);

        compatOps.setSmallIcon(android.R.drawable.ic_dialog_map);
        compatOps.setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher));
        compatOps.setContentIntent(startIntent);
        compatOps.setSound(notificationSound);

        return compatOps.build();
    }
}
