package com.jalteren.lib.push.pretrip.notification;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.GetCustomRoutesOperation;
import com.jalteren.lib.util.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Loads, saves and deletes the user's departure (pre-trip) alerts through the MOSI alert
 * operations. Results come back on the main thread through the callbacks below.
 */
public class PreTripNotificationManager {

    public interface IGetNotificationsCallBack {
        /** The alerts of one custom route. */
        void onGetNotificationsByCustomRouteComplete(List<PreTripNotification> items, CsEvent csEvent, boolean success);

        /** The custom routes with their alerts. */
        void onGetAllNotificationsWithCustomRoutesComplete(List<CustomRoute> items, CsEvent csEvent, boolean success);
    }

    public interface IPreTripOperationCallBack {
        void onOperationResult(PreTripNotification item, Enums.Action action, CsEvent csEvent, boolean success);
    }

    public interface IPreTripCallBack {
        void onOperationComplete(CsEvent event, boolean success);
    }

    private static PreTripNotificationManager instance;

    /** Set when all alerts were switched on or off, until the next isNotificationSettingsHasChanged. */
    private boolean notificationSettingsChanged = false;

    public static synchronized PreTripNotificationManager getInstance() {
        if (instance == null) {
            instance = new PreTripNotificationManager();
        }
        return instance;
    }

    /** True once after disableAllNotifications succeeded. */
    public synchronized boolean isNotificationSettingsHasChanged() {
        boolean changed = notificationSettingsChanged;
        notificationSettingsChanged = false;
        return changed;
    }

    public void getAllPreTripNotification(final IGetNotificationsCallBack callback) {
        GetCustomRoutesOperation operation = new GetCustomRoutesOperation();
        operation.setHandler(new CsEvent.EventHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCsEvent(CsEvent event) {
                boolean success = isSuccess(event);
                List<CustomRoute> routes = success ? (List<CustomRoute>) event.obj : null;
                callback.onGetAllNotificationsWithCustomRoutesComplete(
                        routes == null ? new ArrayList<CustomRoute>() : routes, event, success);
            }
        });
        operation.execute(GetCustomRoutesOperation.getNotificationWithCustomRoutesRequest());
    }

    public void getNotifications(final String crid, final IGetNotificationsCallBack callback) {
        GetPreTripNotificationOperation operation = new GetPreTripNotificationOperation();
        operation.setHandler(new CsEvent.EventHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCsEvent(CsEvent event) {
                boolean success = isSuccess(event);
                List<PreTripNotification> routeAlerts = new ArrayList<PreTripNotification>();
                if (success) {
                    for (PreTripNotification alert : (Vector<PreTripNotification>) event.obj) {
                        if (String.valueOf(alert.getRouteId()).equals(crid)) {
                            routeAlerts.add(alert);
                        }
                    }
                }
                callback.onGetNotificationsByCustomRouteComplete(routeAlerts, event, success);
            }
        });
        operation.execute(GetPreTripNotificationOperation.buildequest());
    }

    /** Creates the alert when it has no id yet, else updates it. */
    public void addOrUpdateNotification(final PreTripNotification notification, final IPreTripOperationCallBack callback) {
        final Enums.Action action = notification.isEmpty() ? Enums.Action.Add : Enums.Action.Update;
        CreateUpdatePretripAlertOperation operation = new CreateUpdatePretripAlertOperation();
        operation.setHandler(new CsEvent.EventHandler() {
            @Override
            public void onCsEvent(CsEvent event) {
                boolean success = isSuccess(event);
                PreTripNotification saved = success && event.obj != null ? (PreTripNotification) event.obj : notification;
                callback.onOperationResult(saved, action, event, success);
            }
        });
        operation.execute(CreateUpdatePretripAlertOperation.buildRequest(notification));
    }

    public void deleteNotification(final PreTripNotification notification, final IPreTripOperationCallBack callback) {
        DeletePreTripNotificationOperation operation = new DeletePreTripNotificationOperation();
        operation.setHandler(new CsEvent.EventHandler() {
            @Override
            public void onCsEvent(CsEvent event) {
                callback.onOperationResult(notification, Enums.Action.Delete, event, isSuccess(event));
            }
        });
        operation.execute(DeletePreTripNotificationOperation.buildRequest(notification));
    }

    /** Switches all the user's alerts on (enabled true) or off. */
    public void disableAllNotifications(final boolean enabled, final IPreTripCallBack callback) {
        EnablePreTripNotificationOperation operation = new EnablePreTripNotificationOperation();
        operation.setHandler(new CsEvent.EventHandler() {
            @Override
            public void onCsEvent(CsEvent event) {
                boolean success = isSuccess(event);
                if (success) {
                    synchronized (PreTripNotificationManager.this) {
                        notificationSettingsChanged = true;
                    }
                }
                callback.onOperationComplete(event, success);
            }
        });
        operation.execute(EnablePreTripNotificationOperation.buildRequest(enabled));
    }

    private static boolean isSuccess(CsEvent event) {
        return event.EventStatus == CsEvent.Status.Success && event.obj != null;
    }
}
