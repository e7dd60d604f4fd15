// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// no Gear watch is linked here, so the manager posts each rich notification as an ordinary
// Android notification (title, header body, secondary page as expanded text or picture, actions).
// It counts as connected between start() and stop().
package com.samsung.android.sdk.richnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SrnRichNotificationManager {

    private static final String CHANNEL_ID = "gear_rich_notifications";
    private static final String TAG = "SrnRichNotification";

    public interface EventListener {
        void onError(UUID id, ErrorType errorType);

        void onRead(UUID id);

        void onRemoved(UUID id);
    }

    public enum ErrorType {
        UNKNOWN_ERROR,
    }

    private final Context context;
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean started;

    public SrnRichNotificationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager().createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Gear alerts", NotificationManager.IMPORTANCE_DEFAULT));
        }
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isConnected() {
        return started;
    }

    public synchronized void registerRichNotificationListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterRichNotificationListener(EventListener listener) {
        listeners.remove(listener);
    }

    public UUID notify(SrnRichNotification rich) {
        UUID id = UUID.randomUUID();
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        int appIcon = context.getApplicationInfo().icon;
        builder.setSmallIcon(appIcon != 0 ? appIcon : android.R.drawable.stat_notify_more)
                .setContentTitle(rich.title)
                .setTicker(rich.readout)
                .setAutoCancel(true);
        if (rich.icon != null && rich.icon.bitmap != null) {
            builder.setLargeIcon(rich.icon.bitmap);
        }
        if (rich.primaryTemplate != null) {
            builder.setContentText(rich.primaryTemplate.getBody());
            if (rich.primaryTemplate.getBackgroundColor() != 0) {
                builder.setColor(rich.primaryTemplate.getBackgroundColor());
            }
        }
        if (rich.secondaryTemplate != null) {
            SrnImageAsset image = rich.secondaryTemplate.getImage();
            if (image != null && image.bitmap != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(image.bitmap)
                        .setSummaryText(rich.secondaryTemplate.getBody()));
            } else if (rich.secondaryTemplate.getBody() != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(rich.secondaryTemplate.getBody()));
            }
        }
        if (rich.alertType == SrnRichNotification.AlertType.SOUND_AND_VIBRATION) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }
        int requestCode = 0;
        for (SrnAction action : rich.actions) {
            PendingIntent pendingIntent = action.callbackIntent == null ? null
                    : PendingIntent.getActivity(context, id.hashCode() + requestCode++, action.callbackIntent.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Icon icon = action.icon != null && action.icon.bitmap != null ? Icon.createWithBitmap(action.icon.bitmap) : null;
            builder.addAction(new Notification.Action.Builder(icon, action.label, pendingIntent).build());
        }
        // Posted under its own tag, so it sits beside the associated Android notification
        // instead of replacing it.
        int notificationId = rich.associatedAndroidNotification != null ? rich.associatedAndroidNotification : id.hashCode();
        notificationManager().notify(TAG, notificationId, builder.build());
        return id;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
