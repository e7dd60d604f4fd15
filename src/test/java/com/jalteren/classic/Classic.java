package com.jalteren.classic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the classic app as the system and a user would: device location, start, waiting on the server. */
public final class Classic {
    private Classic() {}

    /** Near the seed data (Seattle). */
    public static final double LAT = 47.6062, LON = -122.3321;

    /** Puts the device at (lat, lon): GPS on, a fix from the location manager. */
    public static void setDeviceLocation(Context context, double lat, double lon) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
    }

    /**
     * On a device the classic LocationService's Play services connection completes after the first activity's
     * onResume; Robolectric runs the main looper between onCreate and onResume, so the stand-in LocationClient
     * would report onConnected before the service is active and it would never ask for fixes. The service is
     * therefore made here and left disconnected, so the splash's onResume connects it as on a device.
     */
    public static void prepareLocationService(Context app) {
        com.jalteren.lib.core.IBaseInterface.BaseServices.create(app);
        shadowOf(Looper.getMainLooper()).idle();
        com.jalteren.lib.core.IBaseInterface.BaseServices.getLocationService().pause();
    }

    /** Lets time pass on the main looper (posted and delayed work runs) while background threads and the server work. */
    public static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits up to timeoutMs (real time, main looper running) until the condition holds; returns whether it did. */
    public static boolean await(long timeoutMs, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            pass(50);
        }
        return true;
    }

    public static <A extends Activity> ActivityController<A> start(Class<A> cls, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Starts the splash, waits until it hands on to the landing page, starts that; returns it. */
    public static Activity startFromSplash(Context app, long timeoutMs) throws Exception {
        prepareLocationService(app);
        Intent splash = new Intent().setClassName(app, "com.jalteren.traffic.TrafficSplashActivity");
        Activity activity = start(Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash).get();
        final Activity s = activity;
        if (!await(timeoutMs, () -> landing(s) != null)) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            throw new AssertionError("the splash did not hand on to a landing page within " + timeoutMs + " ms (token: "
                    + com.jalteren.lib.connectedservices.CsDataStore.getInstance().hasAuthToken() + ", focus: " + s.hasWindowFocus()
                    + ", finishing: " + s.isFinishing() + ", dialog: " + dialogText(d) + ")");
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
    }

    /** What a dialog says: its title and message (AlertDialog) or its texts. */
    public static String dialogText(android.app.Dialog d) {
        if (d == null || !d.isShowing()) return null;
        StringBuilder b = new StringBuilder();
        collectTexts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collectTexts(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) b.append('"').append(((TextView) v).getText()).append("\" ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), b);
    }

    private static Intent landing(Activity a) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && next.getComponent() != null ? next : null;
    }

    /** The first visible TextView under root whose text matches. */
    public static TextView findText(View root, Predicate<CharSequence> match) {
        if (root instanceof TextView && root.isShown() && match.test(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), match);
                if (t != null) return t;
            }
        }
        return null;
    }
}
