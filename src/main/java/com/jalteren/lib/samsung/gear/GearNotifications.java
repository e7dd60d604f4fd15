package com.jalteren.lib.samsung.gear;

import android.content.Context;

import com.jalteren.lib.debug.JalterenDebug;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import java.util.UUID;

/**
 * The Class GearNotifications.
 */
class GearNotifications implements SrnRichNotificationManager.EventListener {

    /**
     * Single process-wide instance, created lazily by getNotifier.
     */
    private static GearNotifications mInstance = null;

    private SrnRichNotificationManager mRichNotificationManager = null;

    /**
     * The manager service is started and this listener registered as soon as the instance is made.
     */
    private GearNotifications(final Context context) {

        // Gear SDK: Get & set the initial notifier
        mRichNotificationManager = new SrnRichNotificationManager(context);
        // Gear SDK: Start the notification manager as a service.
        mRichNotificationManager.start();

        mRichNotificationManager.registerRichNotificationListener(this);
    }

    public void stopGearNotifications() {

        // Gear SDK: Unregister back down the connection to the notification manager.
        getRichNotificationManager().unregisterRichNotificationListener(this);
        // Gear SDK: Again destroy the connection to the Gear Service.
        getRichNotificationManager().stop();
        synchronized (GearNotifications.class) {
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }

    /**
     * Static Object method to create an instance of the class internally and control its use.
     *
     * @return the responder
     */
    public static synchronized GearNotifications getNotifier(final Context appContext) {
        // A null context before first creation returns null. After creation, later contexts are
        // ignored and the first one is kept until the instance is stopped.
        if (mInstance == null && appContext != null) {
            mInstance = new GearNotifications(appContext);
        }
        return mInstance;
    }

    /**
     * Errors, reads and removals are only logged.
     */
    @Override
    public void onError(final UUID msgID, final SrnRichNotificationManager.ErrorType errorType) {
        JalterenDebug.LogD("RichNotifications onError::" + msgID);
    }

    @Override
    public void onRead(final UUID msgID) {
        JalterenDebug.LogD("RichNotifications onRead Message::" + msgID);
    }

    @Override
    public void onRemoved(final UUID msgId) {
        JalterenDebug.LogD("RichNotifications onRemoved Message::" + msgId);
    }

    /**
     * Gets the rich notification manager.
     *
     * @return the SRN rich notification manager.
     */
    public SrnRichNotificationManager getRichNotificationManager() {
        return mRichNotificationManager;
    }
}
