package com.jalteren.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives activities as a user and the system would: follows started activities, answers permission dialogs, clicks
 * views (on the activity's window or on a dialog it shows) by id name, lets the clock run on between steps.
 */
public final class Launcher {
    private Launcher() {}

    private static ShadowActivity.PermissionsRequest answered;

    /** What the system dialog answers to a permission request. */
    public static boolean grantPermissions = true;

    /** How long the user waits on each screen before acting (the app's delayed steps run meanwhile). */
    public static Duration pause = Duration.ofSeconds(3);

    /** Where the device is (latitude, longitude): its GPS reports this fix whenever a screen comes up or a permission is granted; null: no fix. */
    public static double[] deviceLocation;

    /** The device's GPS reports a fix at deviceLocation, as now. */
    public static void reportLocation() {
        if (deviceLocation == null) return;
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(deviceLocation[0]);
        fix.setLongitude(deviceLocation[1]);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher intent of the package, or the named activity (".x.Y" is relative to the package), with extras. */
    public static Intent intent(Context app, String name, String extras) {
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            if (name.startsWith(".")) name = app.getPackageName() + name;
            intent = new Intent().setClassName(app, name);
        }
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    /** Starts the intent's activity and follows the activities it hands on to, until one stays. */
    public static Activity start(Intent intent) throws Exception {
        return follow(launch(intent));
    }

    /** Starts the intent, then clicks the views with these id names one after another, following each hand-over. */
    public static Activity run(Intent intent, String... idNames) throws Exception {
        Activity activity = start(intent);
        for (String name : idNames) {
            click(activity, name);
            activity = follow(activity);
        }
        return activity;
    }

    /** Answers a pending permission request and follows the activities started from here, until one stays. */
    public static Activity follow(Activity activity) throws Exception {
        for (int hops = 0; hops < 10; hops++) {
            boolean answeredNow = answerPermissionRequest(activity);
            Intent next = nextStarted(activity, answeredNow ? settle : Duration.ZERO);
            if (next == null) break;
            activity = launch(next);
        }
        return activity;
    }

    /** How long (real time) the app may work in the background after a permission answer before it moves on. */
    public static Duration settle = Duration.ofSeconds(20);

    /**
     * The next activity started (the system's own screens, such as the permission dialog, are skipped), waiting up to
     * the given real time while the main looper runs the app's callbacks (not once the activity is closing).
     */
    static Intent nextStarted(Activity activity, Duration wait) throws InterruptedException {
        long end = System.nanoTime() + wait.toNanos();
        while (true) {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
                // e.g. android.content.pm.action.REQUEST_PERMISSIONS, answered by answerPermissionRequest
            }
            if (next != null || activity.isFinishing() || System.nanoTime() > end) return next;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the views with these id names, one after another, on the top dialog that has it or the activity's window. */
    public static void click(Activity activity, String... idNames) {
        for (String name : idNames) {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = null;
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
                Dialog dialog = dialogs.get(i);
                if (dialog.isShowing() && dialog.getWindow() != null) view = dialog.getWindow().getDecorView().findViewById(id);
            }
            if (view == null) view = activity.getWindow().getDecorView().findViewById(id);
            if (view == null) throw new AssertionError("no view #" + name + " on " + activity.getClass().getSimpleName());
            view.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(pause);
        }
    }

    /**
     * Lets the screen draw frames (16 ms apart) for the given time: animations that advance while drawing (a drawer
     * sliding open, scrollers) run as on a device's display.
     */
    public static void frames(Activity activity, Duration time) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            root.draw(new android.graphics.Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Runs the activity's lifecycle up to resumed and visible, as the system does; an activity that finishes in
     * onCreate goes straight to onDestroy, as on a device.
     */
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            reportLocation();
        }
        shadowOf(Looper.getMainLooper()).idleFor(pause);
        return controller.get();
    }

    /**
     * Answers the last permission request of the activity as the system dialog would; after a denial the system
     * lets the app show its rationale next time.
     */
    public static boolean answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        List<String> asked = new ArrayList<>(Arrays.asList(request.requestedPermissions));
        int[] results = new int[asked.size()];
        if (grantPermissions) {
            shadowOf(activity.getApplication()).grantPermissions(asked.toArray(new String[0]));
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            for (String permission : asked) {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idleFor(pause);
        reportLocation();
        return true;
    }
}
