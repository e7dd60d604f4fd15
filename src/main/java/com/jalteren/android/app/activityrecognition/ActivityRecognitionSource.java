/*
 * Keeps a process-wide source of the user's movement state, built on Google Play Services activity
 * recognition. Adding a listener while no client exists starts recognition: a GoogleApiClient
 * connects, and once it is connected a PendingIntent asks for updates to go to
 * ActivityRecognitionService. That service rebroadcasts each result locally to activityReceiver.
 * Each received activity is stored as lastActivity and mapped by processActivity to one of three
 * state constants, which setActivityState stores and pushes to every live listener. Removing the
 * last listener, or calling stop, cancels the updates, disconnects the client, clears the
 * listeners and unregisters the receiver.
 */
package com.jalteren.android.app.activityrecognition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.DetectedActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionSource {
    /**
     * The three states are distinct bit values (1, 32 and 16), so no two of them share a value.
     */
    public static final int STATE_IN_VEHICLE = 1;
    public static final int STATE_AT_REST = 1 << 5;
    public static final int STATE_ON_FOOT = 1 << 4;
    public static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionSource.class);
    /**
     * Created lazily by getInstance and never reset.
     */
    public static ActivityRecognitionSource instance;
    /**
     * Listeners are held through weak references, so a listener nobody else references can be
     * collected, and entries cleared this way are skipped on dispatch. Copy-on-write lets
     * setActivityState and removeListener iterate while the list changes.
     */
    public final CopyOnWriteArrayList<WeakReference<ActivityChangeListener>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Takes the DetectedActivity that ActivityRecognitionService put in the extra and runs it
     * through processActivity. This receiver is registered only between start and stop.
     */
    public final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DetectedActivity activity = intent.getExtras().getParcelable("jalteren_activity_recognition_broadcast_extra");
            lastActivity = activity;
            processActivity(lastActivity);
        }
    };
    public final Context appContext;
    /**
     * These three requirement flags are computed once in the constructor and checked again by
     * checkRequirements on every start.
     */
    public final boolean hasActivityPermission;
    public final boolean isServiceRegistered;
    public final boolean isPlayServicesAvailable;
    public final IntentFilter intentFilter;
    public final LocalBroadcastManager broadcastManager;
    public GoogleApiClient apiClient;
    /**
     * Set once the client has connected and updates were requested; stop uses it to cancel those
     * updates.
     */
    public PendingIntent pendingIntent;
    /**
     * Latest received activity, replayed for listeners that ask for it and cleared by stop.
     */
    public DetectedActivity lastActivity;
    /**
     * Stays 0 until processActivity first recognizes a state; getActivityState returns it.
     */
    public int activityState = 0;
    public final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle arg0) {
            logger.trace("Connected.");
            // Updates can only be requested on a connected client, so registration waits for this
            // callback.
            registerPendingIntent();
        }

        @Override
        public void onConnectionSuspended(int i) {
            logger.trace("Connection suspended.");
            // Reconnects only when the client is neither connected nor already connecting, so
            // attempts do not pile up.
            if (!apiClient.isConnected() && !apiClient.isConnecting()) {
                logger.trace("Trying to reconnect.");
                apiClient.reconnect();
            }
        }
    };
    public final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            logger.error("Connection failed with result: {}." + connectionResult);
        }
    };

    public ActivityRecognitionSource(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to a
        // short-lived Activity.
        this.appContext = context.getApplicationContext();
        String packageName = appContext.getPackageName();
        PackageManager pm = appContext.getPackageManager();
        hasActivityPermission = pm.checkPermission("com.google.android.gms.permission.ACTIVITY_RECOGNITION", packageName)
                == PackageManager.PERMISSION_GRANTED;
        isServiceRegistered = isIntentServiceRegistered();
        isPlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
        this.intentFilter = new IntentFilter("jalteren_activity_recognition_broadcast_action");
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        logger.debug("Instance created.");
    }

    /**
     * Only the first caller's context is used; the context given on any later call is ignored.
     */
    public static ActivityRecognitionSource getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityRecognitionSource.class) {
                if (instance == null) {
                    instance = new ActivityRecognitionSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts recognition when no client exists. With getLastActivity true and a stored activity,
     * that activity is processed again, which notifies every registered listener and not only the
     * new one.
     */
    public synchronized void addListener(ActivityChangeListener listener, boolean getLastActivity) {
        if (listener == null) {
            return;
        }
        listeners.add(new WeakReference<>(listener));
        if (apiClient == null)
            start();

        if (getLastActivity) {
            if (lastActivity != null) {
                processActivity(lastActivity);
            }
        }
    }

    /**
     * Logs each missing requirement on its own, so all problems appear in one pass, and returns
     * true only when all three hold.
     */
    public final boolean checkRequirements() {
        if (!hasActivityPermission) {
            logger.error("Required permission '{}' is not declared in Manifest.",
                    "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        }
        if (!isServiceRegistered) {
            logger.error("Activity Recognition intent service is not registered in the Manifest. \n" +
                    "Make sure your manifest includes service for {}.", ActivityRecognitionService.class.getName());
        }
        if (!isPlayServicesAvailable) {
            logger.error("Google Play Services are not available on this device.");
        }
        return hasActivityPermission && isServiceRegistered && isPlayServicesAvailable;
    }

    public final int getActivityState() {
        return activityState;
    }

    /**
     * Resolves an explicit intent for ActivityRecognitionService; an empty result means the
     * manifest does not declare the service.
     */
    public final boolean isIntentServiceRegistered() {
        List<ResolveInfo> intentServices = appContext.getPackageManager().queryIntentServices(
                new Intent(appContext, ActivityRecognitionService.class),
                PackageManager.MATCH_DEFAULT_ONLY);
        return intentServices.size() > 0;
    }

    /**
     * Notifies listeners in list order on the calling thread, even when the new state equals the
     * old one.
     */
    public final void setActivityState(@ActivityTypes int state) {
        activityState = state;
        for (WeakReference<ActivityChangeListener> listenerRef : listeners) {
            final ActivityChangeListener listener = listenerRef.get();
            if (listener == null) {
                continue;
            }
            listener.onActivityChanged(state);
        }
    }

    /**
     * Maps the activity to a state. IN_VEHICLE is accepted at any confidence, while STILL and
     * ON_FOOT need a confidence of at least 50. For example, STILL at 72 sets STATE_AT_REST, STILL
     * at 40 only logs and keeps the previous state, and any other type changes nothing.
     */
    public final void processActivity(DetectedActivity activity) {
        logger.trace("New activity detected: {}. Processing...", activity);

        if (activity.getType() == DetectedActivity.IN_VEHICLE) {
            logger.trace("Detected driving.");
            setActivityState(STATE_IN_VEHICLE);
        } else if (activity.getType() == DetectedActivity.STILL
                && activity.getConfidence() >= 50) {
            logger.trace("Detected that client is not moving.");
            setActivityState(STATE_AT_REST);

        } else if (activity.getType() == DetectedActivity.ON_FOOT
                && activity.getConfidence() >= 50) {
            logger.trace("Detected that client is on foot.");
            setActivityState(STATE_ON_FOOT);

        } else if (activity.getType() == DetectedActivity.STILL
                && activity.getConfidence() < 50) {
            logger.trace("Seems like we've stopped. But need to wait for more accurate event to be sure.");
        }
    }

    public final void registerPendingIntent() {
        logger.trace("Registering pending intent to receive activity recognition updates.");
        // Without a connected client the request cannot be made, so it returns with pendingIntent
        // left unchanged.
        if (apiClient == null || !apiClient.isConnected()) {
            logger.error("Can't register activity recognition change intent. Client is not connected.");
            return;
        }
        Intent intent = new Intent(appContext, ActivityRecognitionService.class);
        // FLAG_UPDATE_CURRENT makes a matching pending intent with request code 0 be reused with
        // updated extras rather than created a second time.
        pendingIntent = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Request activity updates every 24 hour
        try {
            // On IllegalStateException the client is reconnected, and a successful reconnect calls
            // onConnected, which runs this registration again.
            com.google.android.gms.location.ActivityRecognition.getClient(appContext)
                    .requestActivityUpdates(24 * 60 * 60 * 1000L, pendingIntent);
            logger.trace("Pending intent registered.");
        } catch (IllegalStateException e) {
            logger.warn("Can't register pending intent. Reconnecting.", e);
            apiClient.reconnect();
        }
    }

    /**
     * Removes every entry whose listener equals the given one, so a listener added twice is
     * removed fully; once no entries remain, recognition stops.
     */
    public synchronized void removeListener(ActivityChangeListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<ActivityChangeListener> listenerRef : listeners) {
            if (listenerRef == null ||
                    listenerRef.get() == null ||
                    !listenerRef.get().equals(listener))
                continue;
            listeners.remove(listenerRef);
        }

        if (listeners.isEmpty()) {
            stop();
        }
    }

    public void start() {
        logger.trace("Starting activity recognition.");
        // If a requirement fails, nothing is built and apiClient stays null, so the next
        // addListener calls start again.
        if (!checkRequirements()) {
            return;
        }
        // Prevents a second client from being built while one is connected or still connecting.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            logger.warn("Activity recognition already started.");
            return;
        }

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(appContext);
        builder.addApi(com.google.android.gms.location.ActivityRecognition.API);
        builder.addConnectionCallbacks(connectionCallbacks);
        builder.addOnConnectionFailedListener(connectionFailedListener);
        apiClient = builder.build();

        apiClient.connect();
        logger.trace("Registering a receiver to receive activity recognition updates.");

        // The receiver is registered as soon as the connection begins, before any update can
        // arrive.
        broadcastManager.registerReceiver(activityReceiver, intentFilter);
        logger.trace("Activity recognition connection initiated.");
    }

    public void stop() {
        logger.trace("Stopping activity recognition.");
        // apiClient is null before any start, after a previous stop, or when start failed its
        // requirement check, and in each of these cases stop does nothing.
        if (apiClient == null) {
            return;
        }
        if (pendingIntent != null) {
            logger.trace("Removing activity recognition change pending intent.");
            com.google.android.gms.location.ActivityRecognition.getClient(appContext)
                    .removeActivityUpdates(pendingIntent);
            pendingIntent = null;
        }

        logger.trace("Disconnecting client.");
        apiClient.disconnect();
        apiClient = null;
        // Because listeners are cleared, callers must add themselves again after a stop, and the
        // first one to do so restarts recognition.
        listeners.clear();

        logger.trace("Unregistering an activity recognition updates receiver.");
        broadcastManager.unregisterReceiver(activityReceiver);
        // Dropping lastActivity keeps a later restart from replaying an old activity to new
        // listeners.
        lastActivity = null;
        logger.trace("Client disconnected.");
    }

    /**
     * Limits int values annotated with ActivityTypes to the three state constants during lint
     * checks only; with SOURCE retention the annotation is not kept in the compiled class.
     */
    @IntDef({STATE_IN_VEHICLE, STATE_ON_FOOT, STATE_AT_REST})
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface ActivityTypes {
    }

    /**
     * Called with one of the state constants each time processActivity recognizes a state,
     * including repeats of the same state.
     */
    public interface ActivityChangeListener {
        void onActivityChanged(@ActivityTypes int activity);
    }
}
