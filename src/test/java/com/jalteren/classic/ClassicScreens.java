package com.jalteren.classic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import com.jalteren.stubserver.TrafficStubServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/** Moves through the classic app's screens as a user would: the screen an activity opened, a tap, the burger menu. */
public final class ClassicScreens {
    private ClassicScreens() {}

    public static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    public static <V extends View> V view(Activity a, String name) {
        V v = a.findViewById(id(a, name));
        assertNotNull(name, v);
        return v;
    }

    /** Starts the activity that `from` asked for last (with its result going back to `from`), lets it load. */
    public static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was opened from " + from.getClass().getSimpleName(), next);
        Activity opened = Classic.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
        Classic.pass(1000);
        return opened;
    }

    /** Hands the result that `done` finished with back to `to`, as the system does. */
    public static void returnResult(Activity done, Activity to) {
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Classic.pass(500);
    }

    /** A finger tap at (x, y) of the view. */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Classic.pass(300);
    }

    /** A tap on the marker's pin, on the map view showing it. */
    public static void tapMarker(View mapView, GoogleMap map, Marker marker) {
        android.graphics.Point p = map.getProjection().toScreenLocation(marker.getPosition());
        tap(mapView, p.x, p.y - 4);
    }

    public static Marker markerAt(GoogleMap map, double lat, double lon) {
        for (Marker m : map.getMarkers()) {
            LatLng p = m.getPosition();
            if (Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lon) < 1e-4) return m;
        }
        return null;
    }

    /** Opens the burger menu's row at `row` (0 traffic news, 1 map, ...) and returns the screen it opened. */
    public static Activity fromBurgerMenu(Activity a, int row) throws Exception {
        ListView list = view(a, "main_section_list");
        list.performItemClick(list.getChildAt(row), row, row);
        Classic.pass(500);
        return next(a);
    }

    /** Clicks the app bar's button: 0 burger, 1 back, 3 search, 4 add, 5 custom (refresh/edit). */
    public static void appBar(Activity a, int button) {
        View b = ((ViewGroup) view(a, "app_bar")).getChildAt(button);
        assertTrue("app bar button " + button + " is shown", b.getVisibility() == View.VISIBLE);
        b.performClick();
        Classic.pass(100);
    }

    /** Opens the burger menu from the app bar and picks the item's row; returns the screen it opened. */
    public static Activity burger(Activity a, BurgerMenu.BurgerMenuItemType item) throws Exception {
        appBar(a, 0);
        ListView list = view(a, "main_section_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) return fromBurgerMenu(a, i);
        }
        throw new AssertionError("no burger menu row " + item);
    }

    /** The user comes back to `to` (after the screen above it finished): it pauses and resumes as on a device. */
    public static void backTo(Activity to) {
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(to);
        i.callActivityOnResume(to);
        Classic.pass(1000);
    }

    /**
     * Registers a new account from the settings' account row (Settings, "Register", e-mail and password, Next) and
     * comes back to `from`; asserts that the app ends registered.
     */
    public static void register(Activity from, String email, String password) throws Exception {
        PreferenceActivity settings = (PreferenceActivity) burger(from, BurgerMenu.BurgerMenuItemType.SETTINGS);
        clickPreference(settings, "preferenceSignIn");
        Activity account = next(settings);
        ((android.widget.EditText) view(account, "emailForm")).setText(email);
        ((android.widget.EditText) view(account, "passwordForm")).setText(password);
        view(account, "nextBtn").performClick();
        assertTrue("the account screen closes", Classic.await(20000, account::isFinishing));
        assertTrue("registered", com.jalteren.lib.UserPreferences.isUserRegistered());
        settings.finish();
        backTo(from);
    }

    /** The class name of the screen that a started last, without starting it. */
    public static String started(Activity a) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Clicks the preference row with that key, as a tap on its row in the list. */
    public static Preference clickPreference(PreferenceActivity a, String key) {
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                Classic.pass(100);
                return (Preference) item;
            }
        }
        throw new AssertionError("no row " + key + " on " + a.getClass().getSimpleName());
    }

    /** Another phone registers with the stand-in server and reports an incident (type 4 accident, 6 police, 8 hazard) at (lat, lon); its id. */
    public static long anotherDriverReports(double lat, double lon, int type) throws Exception {
        String cs = ClassicStubApp.server.baseUrl() + TrafficStubServer.CS + "?action=";
        String device = new JSONObject(get(cs + "Mobile.Device.Register&hardwareid=other-phone")).getJSONObject("result").getString("DeviceId");
        String token = new JSONObject(get(cs + "Mobile.Device.Auth&deviceid=" + device)).getJSONObject("result").getString("Token");
        String xml = get(cs + "Mobile.Incident.Report&incidenttype=" + type + "&location=" + lat + "%7C" + lon + "&token=" + token);
        return Long.parseLong(xml.replaceAll("(?s).*<Incident id=\"(\\d+)\".*", "$1"));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
