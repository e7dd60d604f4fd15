package com.jalteren.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.MapHostFragment;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The map tab as a user works it in the tests of the map jobs: first run, taps on the map, waits. */
final class MapTab {
    private MapTab() {}

    /**
     * The app's first run in Seattle to the map tab. The device's animations are off: Robolectric runs a started
     * animator to its end within one idle step and moves the clock on by its whole length (a card's 10 s
     * auto-dismiss bar would close the card at once).
     */
    static MainActivity start() throws Exception {
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        return (MainActivity) AppStartTest.firstRun();
    }

    static MapHostFragment host(MainActivity main) {
        return (MapHostFragment) main.tabHost.tabs.get(0).fragment;
    }

    static GoogleMap map(MainActivity main) {
        return host(main).mapFragment.map;
    }

    /** Waits (the app's background work in real time, its main looper on the clock) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** A finger's tap on the map at a place: down and up at its pixel, through the window. */
    static void tap(MainActivity main, LatLng at) {
        MapView view = find(main.getWindow().getDecorView(), MapView.class);
        Point p = map(main).getProjection().toScreenLocation(at);
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        long t = SystemClock.uptimeMillis();
        View root = main.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, origin[0] + p.x, origin[1] + p.y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, origin[0] + p.x, origin[1] + p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a view by id name on the top dialog or the window; the clock runs on for a second. */
    static void click(Activity activity, String idName) {
        Duration pause = Launcher.pause;
        Launcher.pause = Duration.ofSeconds(1);
        try {
            Launcher.click(activity, idName);
        } finally {
            Launcher.pause = pause;
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
