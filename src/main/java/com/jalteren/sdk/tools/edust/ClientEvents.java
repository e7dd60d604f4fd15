/*
 * Runs client event collection as a process-wide singleton. startCollection subscribes to
 * activity-recognition broadcasts and location updates; their callbacks wrap each reading in an
 * event and publish it. publish posts onto the EventAggregator's bus, where the EventRecorder
 * stores each event in the "clientevents" cache. A periodic WorkManager request runs EventSyncTask
 * to upload that cache. stopCollection undoes these steps, and publish drops events whenever no
 * aggregator exists.
 */
package com.jalteren.sdk.tools.edust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.work.Worker;

import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheBackingStore;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.store.BackingStoreFactory;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.concurrent.TimeUnit;

public final class ClientEvents {
    public static final ClientEvents instance = new ClientEvents();
    /**
     * Sixty seconds until startCollection replaces it with the configured interval.
     */
    public long syncInterval = TimeUnit.MINUTES.toSeconds(1L);
    public EventRecorder recorder;
    public EventAggregator aggregator;

    public LocationSource locationSource;
    public LocalBroadcastManager broadcastManager;
    public WorkManagerWrapper workManager;
    public PeriodicWorkRequest syncRequest;
    public ICacheManager cacheManager;
    public ICacheBackingStore backingStore;
    public Class<? extends Worker> syncTaskClass;

    public final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the DetectedActivity from a fixed extra key, which must match the key used by
            // the sender of the action.
            DetectedActivity detectedActivity = intent.getExtras().getParcelable(
                    "activity_recognition_broadcast_extra");
            ClientEvents.getInstance().publish(new ActivityRecognitionEvent(detectedActivity));
        }
    };

    public final LocationSource.ILocationListener locationListener = new LocationSource.ILocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ClientEvents.getInstance().publish(new LocationChangeEvent(location));
        }
    };

    public static ClientEvents getInstance() {
        return instance;
    }

    /**
     * Events published before startCollection or after stopCollection are dropped silently,
     * because aggregator is null then.
     */
    public <T extends IClientEvent> void publish(T event) {
        if (aggregator == null) {
            return;
        }
        aggregator.eventBus.post(event);
    }

    public void startCollection(Context context) {
        // A repeated startCollection first tears down the earlier session, so the receiver, the
        // listener and the periodic request are not registered twice.
        if (aggregator != null) {
            stopCollection();
        }

        // listen to activity recognition
        IntentFilter activityFilter = new IntentFilter(
                "activity_recognition_broadcast_action");

        broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(activityReceiver, activityFilter);

        // listen to location source
        locationSource = LocationSource.getInstance(context);
        locationSource.addLocationListener(locationListener,
                LocationSource.defaultPriority,
                LocationSource.updateInterval);

        // create aggregator and recorder
        Bus eventBus = new Bus(ThreadEnforcer.ANY, ClientEvents.class.getSimpleName());

        BackingStoreFactory backingStoreFactory = new BackingStoreFactory();
        // "clientevents" is the store name EventSyncTask opens, which is how the sync sees what
        // the recorder writes.
        backingStore = backingStoreFactory.getDefault(context.getApplicationContext(), "clientevents");
        cacheManager = new CacheManagerBuilder()
                .setKeepCacheInMemory(false)
                .setBackingStore(backingStore)
                .build();

        // Aggregator and recorder share one bus, built with ThreadEnforcer.ANY so callbacks may
        // post from any thread. The recorder subscribes in its own constructor.
        aggregator = new EventAggregator(eventBus);
        recorder = new EventRecorder(eventBus, cacheManager);

        // schedule background syncs
        syncTaskClass = SyncTaskService.class;
        workManager = new WorkManagerWrapper(context);
        // The configured interval is in milliseconds and is truncated to whole seconds. For
        // example, 900000 ms becomes 900 s and 1500 ms becomes 1 s.
        syncInterval = TimeUnit.MILLISECONDS.toSeconds(JalterenCore.getConfiguration().getAnalyticsConfig()
                .getSyncInterval());
        // The tag is EventSyncTask's class name, which stopCollection later passes to cancelTask.
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(syncTaskClass, syncInterval, TimeUnit.SECONDS)
                .addTag(EventSyncTask.class.getName());

        Data.Builder extraFactory = new Data.Builder();
        // The extras built for EventSyncTask become the worker's input data.
        extraFactory.putAll(SyncTaskService.getExtrasBundle(EventSyncTask.class));
        builder = builder.setInputData(extraFactory.build());
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        // Sync runs only when the battery is not low and a network is connected.
        constraintsBuilder.setRequiresBatteryNotLow(true);
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        syncRequest = builder.setConstraints(constraintsBuilder.build()).build();
        workManager.schedule(syncRequest);
    }

    public void stopCollection() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(activityReceiver);
        }

        if (locationSource != null) {
            locationSource.removeLocationListener(locationListener);
            locationSource = null;
        }

        // Cleared before the recorder quits, so an event published during teardown is dropped at
        // publish rather than reaching the bus.
        aggregator = null;

        // cancel background syncs
        if (syncRequest != null) {
            workManager.cancelTask(EventSyncTask.class.getName());
            syncRequest = null;
        }

        if (recorder != null) {
            recorder.quit();
            recorder = null;
        }

        if (backingStore != null) {
            backingStore.release();
            backingStore = null;
        }

        // The backing store is released first; then the cache manager is cleared and released.
        if (cacheManager != null) {
            cacheManager.clear();
            cacheManager.release();
            cacheManager = null;
        }
    }
}
