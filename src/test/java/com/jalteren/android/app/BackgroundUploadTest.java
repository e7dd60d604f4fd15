package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionSyncTask;
import com.jalteren.sdk.config.ConfigSyncScheduler;
import com.jalteren.sdk.datastream.DataStreamScheduler;
import com.jalteren.sdk.datastream.DataStreamStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the SDK collects while the user drives is stored, then uploaded by the work it scheduled; sdkconfig is fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class BackgroundUploadTest {

    @Test
    public void drivenLocationsAndStatsReachTheDatastreamEndpoint() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Context app = RuntimeEnvironment.getApplication();
        // the device is on Wi-Fi (on metered data a task that synced a moment ago waits for its timeout)
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppStartTest.firstRun();
        // the start's one-shot sdkconfig sync (no network needed) fetches the server's switch: parking event notifications off
        assertTrue(await(() -> !JalterenCore.getConfiguration().getNotificationConfig().isNotificationParkingEventEnabled()));

        // driving north on 5th Ave, a fix every five seconds; one fix comes without speed and is not kept
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 1; i <= 13; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.6062 + i * 0.0005);
            fix.setLongitude(-122.3321);
            fix.setAccuracy(5);
            if (i != 7) fix.setSpeed(15);
            fix.setBearing(0);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // the fixes are stored (an upload work that was retried meanwhile may have sent some already); the next mobile
        // stats snapshot (on a two-second timer, at most one per two seconds of real time) takes the position along
        DataStreamStore store = new DataStreamStore(app);
        assertTrue(await(() -> store.hasType(2)));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);

        // the SDK's periodic works (all run by SyncTaskService) are each scheduled under their own name
        for (String name : new String[] {DataStreamScheduler.PERIODIC_TAG, ConfigSyncScheduler.periodicTag,
                TerminalDetectionSyncTask.class.getName()}) {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
            assertEquals(name, WorkInfo.State.ENQUEUED, work.get(0).getState());
        }
        runScheduledJobs(app);
        TrafficStubServerView server = new TrafficStubServerView(((StubServerApp) app).server);
        // the twelve kept fixes arrive (with their speed in mph), the one without speed not
        assertTrue(await(() -> latitudes(server.items(2)).size() == 12 && !server.items(1).isEmpty()));
        TreeSet<Double> lats = latitudes(server.items(2));
        assertEquals(47.6067, lats.first(), 1e-9);
        assertEquals(47.6127, lats.last(), 1e-9);
        assertTrue(lats.stream().noneMatch(lat -> Math.abs(lat - 47.6097) < 1e-9));
        assertEquals(15 * 2.2369363, server.items(2).get(0).getDouble("sp"), 1e-3);
        // a stats snapshot taken on the way carries the device's position and its accuracy
        boolean onTheWay = false;
        for (JSONObject stats : server.items(1)) {
            onTheWay |= stats.getDouble("lat") >= 47.6062 && stats.getDouble("lat") < 47.613 && stats.getDouble("ha") > 0;
        }
        assertTrue(onTheWay);
        // its call state is the phone's (idle), not the network state
        assertEquals("0", server.items(1).get(0).getString("cr"));
        // the sdkconfig sync ran too: the server's switch (parking event notifications off) took effect
        assertTrue(await(() -> !JalterenCore.getConfiguration().getNotificationConfig().isNotificationParkingEventEnabled()));
    }

    /** The distinct latitudes of the items (to the metre), in order. */
    static TreeSet<Double> latitudes(List<JSONObject> items) {
        TreeSet<Double> out = new TreeSet<>();
        for (JSONObject item : items) out.add(Math.round(item.optDouble("lat") * 1e6) / 1e6);
        return out;
    }

    /** The system's job scheduler runs the jobs that WorkManager handed it (the device is online, its battery fine). */
    static void runScheduledJobs(Context app) {
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            SystemJobService service = Robolectric.setupService(SystemJobService.class);
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
        }
    }

    /** Waits up to 30 s (real time, the main looper running) until the condition holds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** The datastream uploads that the stand-in server received, read from its upload log. */
    static final class TrafficStubServerView {
        final Object server;

        TrafficStubServerView(Object server) {
            this.server = server;
        }

        List<JSONObject> items(int type) {
            List<JSONObject> out = new ArrayList<>();
            List<Map<String, Object>> received = ReflectionHelpers.getField(server, "received");
            try {
                for (Map<String, Object> upload : new ArrayList<>(received)) {
                    if (!String.valueOf(upload.get("path")).endsWith("/datastream")) continue;
                    JSONArray dat = new JSONObject(String.valueOf(upload.get("body"))).getJSONArray("dat");
                    for (int i = 0; i < dat.length(); i++) if (dat.getJSONObject(i).getInt("typ") == type) out.add(dat.getJSONObject(i));
                }
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            return out;
        }
    }
}
