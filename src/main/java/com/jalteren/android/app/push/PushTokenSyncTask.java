/*
 * Uploads the device's push channel to the user account as WorkManager work. syncPushToken builds
 * one shared one-time request, tagged with this class name and requiring a network connection, and
 * schedules it. The first call also registers a resource-clean callback that cancels everything
 * under that tag. sync returns RESCHEDULE until JalterenCore is initialized. After that, it
 * injects the UserManager, starts the update, and blocks for up to one minute waiting on a
 * callback. It returns SUCCESS only if onResult arrived in time; otherwise it returns RESCHEDULE.
 */
package com.jalteren.android.app.push;

import android.content.Context;

import app.di.AppComponentHolder;
import app.push.notify.PushRegistrationUtils;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.ResourcesClearService;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushTokenSyncTask implements ISyncTask {

  public static final Logger log = LoggerFactory.getLogger(PushTokenSyncTask.class);
  public static final String taskTag = PushTokenSyncTask.class.getName();

  /**
   * One minute, or 60000 ms; the longest sync() will block waiting for the update callback.
   */
  public static final long syncTimeoutMs = TimeUnit.MINUTES.toMillis(1);

  @Inject
  public UserManager userManager;
  /**
   * Built on first use by createSyncRequest and then reused for every later schedule call.
   */
  public static OneTimeWorkRequest syncWorkRequest;
  /**
   * Ensures the cleanup callback is registered only once per process, however often syncPushToken
   * runs.
   */
  private static final AtomicBoolean cleanCallbackAdded = new AtomicBoolean(false);

  public PushTokenSyncTask(Context context) {
  }

  public static void createSyncRequest() {
    // Only the first call builds the request; later calls leave the existing one in place.
    if (syncWorkRequest == null) {
      WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SyncTaskService.class).addTag(taskTag);
      // The input data is built from this class, and SyncTaskService receives it with the work.
      requestBuilder.setInputData(SyncTaskService.getExtrasBundle(PushTokenSyncTask.class));

      Constraints.Builder constraintsBuilder = new Constraints.Builder();
      constraintsBuilder.setRequiresCharging(false);
      // The work waits for any connected network; charging is not required.
      constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
      requestBuilder.setConstraints(constraintsBuilder.build());
      syncWorkRequest = (OneTimeWorkRequest) requestBuilder.build();
    }
  }

  public static void cancelPushTokenTask(Context context) {
    log.trace("Canceling token sync");
    WorkManagerWrapper workManagerWrapper = new WorkManagerWrapper(context);
    workManagerWrapper.cancelTask(taskTag);
  }

  public static void syncPushToken(final Context context) {
    log.trace("Scheduling token sync");
    final WorkManagerWrapper workManagerWrapper = new WorkManagerWrapper(context);
    createSyncRequest();
    workManagerWrapper.schedule(syncWorkRequest);
    // The cleanup callback is added once; it stays registered and cancels the tag.
    if (cleanCallbackAdded.compareAndSet(false, true)) {
      // The application context is captured because the callback stays registered for the life of
      // the process.
      final Context appContext = context.getApplicationContext();
      ResourcesClearService.addResourceCleanCallback(new ResourcesClearService.ResourceCleanCallback() {
        @Override
        public void onResourceClean() {
          cancelPushTokenTask(appContext);
        }
      });
    }
  }

  @Override
  public void setExtras(Data extras) {
  }

  @Override
  public ISyncTask.SyncResult sync() {
    log.trace("Token sync triggered");
    if (!JalterenCore.isInitialized()) {
      return ISyncTask.SyncResult.RESCHEDULE;
    }
    // Injection happens only after the initialization check, so userManager is null when the
    // method returns RESCHEDULE early.
    AppComponentHolder.INSTANCE.main().inject(this);

    // Either callback releases the latch, but only onResult marks success, so an error ends the
    // wait with RESCHEDULE.
    final CountDownLatch latch = new CountDownLatch(1);
    final AtomicBoolean success = new AtomicBoolean(false);
    final ICancellable task = userManager.updatePushNotificationInformation(new UserManager.UpdatePushNotificationInformationOptions(PushRegistrationUtils.getPushChannel()), new UserManager.UpdatePushNotificationInformationListener() {
      @Override
      public void onResult(Boolean certificateExpired) {
        // Any result counts as success; the certificateExpired value is not inspected.
        success.set(true);
        latch.countDown();
      }

      @Override
      public void onError(com.jalteren.sdk.Error error) {
        latch.countDown();
      }
    });
    try {
      // If no callback comes within syncTimeoutMs, the wait ends with success still false, and the
      // result is RESCHEDULE.
      latch.await(syncTimeoutMs, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers higher up can still see the interruption.
      Thread.currentThread().interrupt();
      log.trace("Sync operation interrupted");
    } finally {
      // Cancelling in finally also stops an update still pending after a timeout or interrupt.
      task.cancel();
    }
    log.trace("Finished token sync with success: {}", success.get());
    if (success.get()) {
      return ISyncTask.SyncResult.SUCCESS;
    }
    return ISyncTask.SyncResult.RESCHEDULE;
  }

  @Override
  public long getMeteredSyncTimeoutMs() {
    return 0;
  }

}
