/*
 * Subscribes to Google Play Services activity recognition and turns detected activities into
 * integer codes for registered listeners. start() checks the permission, the service entry and
 * Play Services, builds a GoogleApiClient and registers activityReceiver with the local broadcast
 * manager. Once the client connects, requestActivityUpdates registers a broadcast PendingIntent
 * built around ActivityRecognitionService, whose results come back here as local broadcasts. The
 * receiver drops repeats of a confidently known activity and passes the rest to handleActivity.
 * That method sends 1 for vehicle and 16 for on-foot kinds at once, and sends 32 for a confident
 * STILL after two minutes unless a later vehicle or foot event cancels it. stop() undoes all of
 * this.
 */
package com.jalteren.sdk.activityrecognition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.CommonJobServiceIntentReceiver;
import com.jalteren.sdk.stats.providers.ActivityInfoProvider;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.WakelockPool;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionController {
  public static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionController.class);

  /**
   * Listeners are held through WeakReference, so this list does not keep them alive. Cleared
   * references stay in the list and are skipped when notifying. CopyOnWriteArrayList iterators
   * work on a snapshot, which lets removeActivityChangeListener remove entries while it iterates.
   */
  public final CopyOnWriteArrayList<WeakReference<ActivityChangeListener>> listeners = new CopyOnWriteArrayList<>();

  public final Context appContext;
  /**
   * hasPermission, hasService and playServicesAvailable are computed once in the constructor, and
   * start() does nothing unless all three are true.
   */
  public final boolean hasPermission;
  public final boolean hasService;
  public final boolean playServicesAvailable;
  /**
   * Created with no Looper argument, so it is bound to the thread that runs the constructor, and
   * delayed STILL notices run on that thread.
   */
  public final Handler handler;

  public final IntentFilter intentFilter;
  public final LocalBroadcastManager localBroadcastManager;
  public final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // The wakelock covers the whole handling and is released on both return paths.
      final int wakelockId = WakelockPool.obtain("activityDetectionReceiver:lock");
      final DetectedActivity detectedActivity = intent.getExtras().getParcelable("activity_recognition_broadcast_extra");
      // Only the stored activity's confidence is checked here. For example, if the last event was
      // WALKING at 70 and a new WALKING arrives at any confidence, the new one is dropped. If the
      // last WALKING was at 50, the new one passes through and replaces it.
      if (lastActivity != null && detectedActivity != null && lastActivity.getType() == detectedActivity.getType()
        && lastActivity.getConfidence() >= 60) {

        //ignore this event since it's from the same activity and we're sure about it
        WakelockPool.release(wakelockId);
        return;
      }

      // Stored before dispatch, so it becomes the reference for the next duplicate check even when
      // handleActivity sends nothing.
      lastActivity = detectedActivity;
      //send event to everyone
      handleActivity(detectedActivity);
      WakelockPool.release(wakelockId);
    }
  };
  /**
   * Non-null while an update request is registered with the recognition client. stop() and the
   * removal success callback reset it to null.
   */
  public PendingIntent pendingIntent;
  public DetectedActivity lastActivity;
  public GoogleApiClient apiClient;
  public final GoogleApiClient.ConnectionCallbacks
    connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
    @Override
    public void onConnected(Bundle bundle) {
      // Each (re)connection goes through this callback, which is what actually starts the update
      // request.
      requestActivityUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
      // Reconnects only when the client is neither connected nor already connecting, so a
      // reconnect is not started twice.
      if (!apiClient.isConnected() && !apiClient.isConnecting()) {
        apiClient.reconnect();
      }
    }
  };

  public final GoogleApiClient.OnConnectionFailedListener
    connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
  };
  public ActivityInfoProvider.ActivityInfoCapture activityInfoCapture;

  public ActivityRecognitionController(final Context context) {
    appContext = context.getApplicationContext();
    hasPermission = Security.hasPermission(context, "android.permission.ACTIVITY_RECOGNITION");
    // Must follow the assignment of appContext, because isActivityServiceAvailable reads that
    // field.
    hasService = isActivityServiceAvailable();
    playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;

    intentFilter = new IntentFilter("activity_recognition_broadcast_action");
    localBroadcastManager = LocalBroadcastManager.getInstance(context);
    handler = new Handler();
  }

  public final void clearDelayedCallbacks() {
    // Passing null removes every pending callback and message on this handler, which drops any
    // queued DelayedActivityNotifier.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Adds activity change listener
   *
   * @param listener Listener to add
   */
  public void addActivityChangeListener(final ActivityChangeListener listener) {
    // Null is ignored. Adding the same listener twice creates two entries, so it would then be
    // notified twice per event.
    if (listener == null) {
      return;
    }

    //now add it to the list
    listeners.add(new WeakReference<>(listener));
  }

  public final boolean isActivityServiceAvailable() {
    final List<ResolveInfo> resolveInfos = appContext.getPackageManager().queryIntentServices(
      new Intent(appContext, ActivityRecognitionService.class), PackageManager.MATCH_DEFAULT_ONLY);

    // True when the explicit intent resolves to at least one service, meaning
    // ActivityRecognitionService is declared for this package.
    return resolveInfos.size() > 0;
  }

  /**
   * Calls every listener still reachable, in the order they were added, with the same code.
   */
  public void notifyListeners(final int type) {
    final Iterator<WeakReference<ActivityChangeListener>> it = listeners.iterator();

    while (it.hasNext()) {
      final WeakReference<ActivityChangeListener> weakRef = it.next();
      final ActivityChangeListener listener = weakRef.get();

      if (listener == null) {
        continue;
      }

      listener.onActivityChanged(type);
    }
  }

  public void handleActivity(final DetectedActivity detectedActivity) {
    // Vehicle detection has no confidence threshold. It also cancels a pending STILL notice, so
    // the move to 1 is reported at once.
    if (detectedActivity.getType() == DetectedActivity.IN_VEHICLE) {
      clearDelayedCallbacks();
      notifyListeners(1);
    } else if (detectedActivity.getType() == DetectedActivity.STILL
               && detectedActivity.getConfidence() >= 60
      ) {
      //notify listeners in 2 mins unless the callback gets cleared before
      handler.postDelayed(new DelayedActivityNotifier(this), 120 * 1000);
    } else if ((detectedActivity.getType() == DetectedActivity.ON_FOOT
                || detectedActivity.getType() == DetectedActivity.RUNNING
                || detectedActivity.getType() == DetectedActivity.WALKING)
               && detectedActivity.getConfidence() >= 60) {
      // Example: STILL at 80 at t=0 queues a notice; WALKING at 75 at t=60s clears it and sends
      // 16, so listeners never see 32. With no such event, 32 arrives at t=120s. Detections below
      // 60 and other types are ignored.
      clearDelayedCallbacks();
      notifyListeners(16);
    }
  }

  public void requestActivityUpdates() {
    // Without a connected client nothing happens; onConnected calls this method again once the
    // connection is made.
    if (apiClient == null || !apiClient.isConnected()) {
      return;
    }

    final Intent intent = CommonJobServiceIntentReceiver.createIntent(appContext, new Intent(appContext, ActivityRecognitionService.class), 123);
    //disable current request

    if (pendingIntent != null) {
      // An existing registration is removed first. On success, pendingIntent is cleared and this
      // method runs again, this time taking the registration path below. An IllegalStateException
      // triggers a reconnect, which leads back here through onConnected.
      try {
        try {
          ActivityRecognition.getClient(appContext)
            .removeActivityUpdates(pendingIntent)
            .addOnSuccessListener(new OnSuccessListener<Object>() {
              @Override
              public void onSuccess(final Object o) {
                pendingIntent = null;
                requestActivityUpdates();
              }
            });
        } catch (IllegalStateException e) {
          apiClient.reconnect();
        }
      } catch (Throwable t) {
        // ignored
      }

      // Nothing is registered on this path; registration waits for the removal callback.
      return;
    }

    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
    // replaces its extras rather than creating a second one.
    pendingIntent = PendingIntent.getBroadcast(appContext, 0
      , intent, PendingIntent.FLAG_UPDATE_CURRENT);

    try {
      // one day
      ActivityRecognition.getClient(appContext)
        .requestActivityUpdates(DateUtils.DAY_IN_MILLIS, pendingIntent);
    } catch (IllegalStateException e) {
      apiClient.reconnect();
    }
  }

  public ActivityInfoProvider.ActivityInfoCapture getActivityInfoCapture() {
    return activityInfoCapture;
  }

  /**
   * Removes activity change listener
   */
  public void removeActivityChangeListener(final ActivityChangeListener listener) {
    if (listener == null) {
      return;
    }

    final Iterator<WeakReference<ActivityChangeListener>> it = listeners.iterator();
    WeakReference<ActivityChangeListener> weakRef;

    while (it.hasNext()) {
      weakRef = it.next();

      // Matching uses equals on the referent and keeps iterating, so every entry for that listener
      // is removed, including duplicates. Cleared references are left in place.
      if (weakRef != null && weakRef.get() != null
          && weakRef.get().equals(listener)) {
        listeners.remove(weakRef);
      }
    }
  }

  public void setActivityInfoCapture(ActivityInfoProvider.ActivityInfoCapture activityInfoCapture) {
    this.activityInfoCapture = activityInfoCapture;
  }

  public synchronized void start() {
    if (!hasPermission || !hasService || !playServicesAvailable) {
      return;
    }

    // A start() while the client is connected or connecting is a no-op, so repeated calls do not
    // build extra clients.
    if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
      return;
    }

    // An idle previous client is released, and its receiver registration undone, before a new one is built.
    if (apiClient != null) {
      apiClient.disconnect();
      localBroadcastManager.unregisterReceiver(activityReceiver);
    }

    final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(appContext);
    builder.addApi(ActivityRecognition.API);
    builder.addConnectionCallbacks(connectionCallbacks);
    builder.addOnConnectionFailedListener(connectionFailedListener);
    apiClient = builder.build();

    //let's enable with Google API and then request activity detection
    apiClient.connect();

    // Registration happens right after the asynchronous connect, so the receiver is in place
    // before any update can arrive.
    localBroadcastManager.registerReceiver(activityReceiver, intentFilter);
  }

  public synchronized void stop() {
    // A no-op when start() never built a client, including when start() returned early on a failed
    // check.
    if (apiClient == null) {
      return;
    }


    //first disable current request
    if (pendingIntent != null) {
      try {
        // Removal is not awaited, and pendingIntent is cleared whether or not it succeeds.
        ActivityRecognition.getClient(appContext).removeActivityUpdates(pendingIntent);
      } catch (IllegalStateException e) {
        // ignored
      }

      pendingIntent = null;
    }

    apiClient.disconnect();
    apiClient = null;

    // Listeners are dropped too, so after a later start() callers must add them again.
    listeners.clear();
    localBroadcastManager.unregisterReceiver(activityReceiver);
    clearDelayedCallbacks();
    // Resetting this stops the first detection after a restart from being discarded as a duplicate
    // of an old one.
    lastActivity = null;
  }

  public interface ActivityChangeListener {

    /**
     * From this controller the value is 1 for vehicle, 16 for on foot, running or walking, and 32
     * for a delayed STILL.
     */
    void onActivityChanged(int activityModifier);
  }
}
