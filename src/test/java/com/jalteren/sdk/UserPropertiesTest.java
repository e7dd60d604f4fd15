package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.store.BackingStoreFactory;
import com.jalteren.sdk.model.UserProperties;
import com.jalteren.sdk.stats.StatEntry;
import com.jalteren.sdk.stats.StatsManager;
import com.jalteren.sdk.stats.triggers.Trigger;
import com.jalteren.sdk.tools.edust.EventRecorder;
import com.jalteren.sdk.tools.edust.EventSyncTask;
import com.jalteren.sdk.tools.edust.IClientEvent;
import com.jalteren.sdk.tools.edust.LocationChangeEvent;
import com.jalteren.sdk.utils.UserPreferences;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class UserPropertiesTest extends SdkTestBase {
    /** A property saved for the user comes back on the next read. */
    @Test
    public void savedPropertyIsRead() {
        UserPropertyManager ups = JalterenCore.getUserPropertyManager();
        UserProperties props = new UserProperties();
        props.putAppProperty("units", "metric");
        Outcome<Boolean> saved = new Outcome<>();
        ups.saveUserProperties(new UserPropertyManager.SaveUserPropertiesOptions(props),
                saved.as(UserPropertyManager.ISaveUserPropertiesListener.class));
        assertTrue(saved.result());

        Outcome<UserProperties> read = new Outcome<>();
        ups.getUserProperties(new UserPropertyManager.GetUserPropertiesOptions(), read.as(UserPropertyManager.IGetUserPropertiesListener.class));
        assertEquals("metric", read.result().getAllAppProperties().get("units"));
    }

    /** A stats entry cached while the cache's upload waits for the server stays for the next upload; the uploaded one goes. */
    @Test
    public void statsCachedDuringAnUploadStay() throws Exception {
        awaitToken();
        // the device id that the classic app's registration stores
        UserPreferences.setDeviceId("device-1");
        Object uploader = ReflectionHelpers.callConstructor(Class.forName("com.jalteren.sdk.stats.StatsUploadController"),
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        Object cache = ReflectionHelpers.getField(uploader, "cacheController");
        StatEntry sent = new StatEntry(new Trigger(Trigger.TriggerType.TIME), new Date(1700000000000L));
        StatEntry later = new StatEntry(new Trigger(Trigger.TriggerType.TIME), new Date(1700000060000L));
        ReflectionHelpers.callInstanceMethod(cache, "cacheEntry", ClassParameter.from(StatEntry.class, sent));
        ReflectionHelpers.callInstanceMethod(uploader, "onUploadTriggered");
        ReflectionHelpers.callInstanceMethod(cache, "cacheEntry", ClassParameter.from(StatEntry.class, later));

        await(() -> ReflectionHelpers.<List<?>>callInstanceMethod(cache, "getCachedEntries").size() != 2);
        List<?> left = ReflectionHelpers.callInstanceMethod(cache, "getCachedEntries");
        assertEquals(1, left.size());
        assertEquals(later.getCompositeKey(), ((StatEntry) left.get(0)).getCompositeKey());
    }

    /** Stats collection that was ended begins again. */
    @Test
    public void statsCollectionBeginsAgainAfterItEnded() throws Exception {
        StatsManager stats = new StatsManager(RuntimeEnvironment.getApplication());
        stats.beginCollection();
        awaitRunning(ReflectionHelpers.getField(stats, "producer"));
        stats.endCollection();
        ReflectionHelpers.<Thread>getField(stats, "producer").join(5000);
        ReflectionHelpers.<Thread>getField(stats, "consumer").join(5000);

        stats.beginCollection();
        awaitRunning(ReflectionHelpers.getField(stats, "producer"));
        assertTrue(ReflectionHelpers.<Thread>getField(stats, "consumer").isAlive());
        stats.endCollection();
    }

    /** Waits until the handler thread's looper runs, its setup done. */
    static void awaitRunning(HandlerThread thread) throws InterruptedException {
        CountDownLatch running = new CountDownLatch(1);
        new Handler(thread.getLooper()).post(running::countDown);
        assertTrue(running.await(5, TimeUnit.SECONDS));
    }

    /** A location recorded while a client-event sync runs stays for the next sync; the uploaded one goes. */
    @Test
    public void clientEventsRecordedDuringASyncStay() throws Exception {
        awaitToken();
        Context app = RuntimeEnvironment.getApplication();
        // the recorder's cache, as ClientEvents opens it
        ICacheManager events = new CacheManagerBuilder().setKeepCacheInMemory(false)
                .setBackingStore(new BackingStoreFactory().getDefault(app, "clientevents")).build();
        EventRecorder recorder = new EventRecorder(new Bus(ThreadEnforcer.ANY), events);
        recorder.onEvent(new LocationChangeEvent(fix(47.61)));
        assertEquals(1, events.getAll(IClientEvent.class).size());

        // the sync task as SyncTaskService runs it: sync on a worker, then close
        EventSyncTask task = new EventSyncTask(app);
        CompletableFuture<ISyncTask.SyncResult> sync = CompletableFuture.supplyAsync(task::sync);
        assertEquals(ISyncTask.SyncResult.SUCCESS, await(() -> sync.getNow(null)));
        // a fix recorded after the sync read the cache, before the task is closed
        recorder.onEvent(new LocationChangeEvent(fix(47.62)));
        assertEquals(2, events.getAll(IClientEvent.class).size());
        task.close();

        List<IClientEvent> left = events.getAll(IClientEvent.class);
        assertEquals(1, left.size());
        assertEquals(47.62, ((LocationChangeEvent) left.get(0)).location.getLatitude(), 1e-9);
    }

    /** A GPS fix at the latitude, as the device reports it. */
    static Location fix(double latitude) {
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(-122.3321);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }
}
