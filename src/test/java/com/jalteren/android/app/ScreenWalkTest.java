package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.jalteren.android.app.ui.activities.FirstRunActivity;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.MapFiltersFragment;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens near the start on a phone of 360 by 740 dp, walked by touch from the first run: each control touched
 * has a size, lies on the screen, is in the top window and gets the touch at its centre (no other view covers it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class, qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    @Test
    public void firstRunMainScreenTabsDrawerAndSearchAreUsableByTouch() throws Exception {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
        Activity first = Launcher.start(Launcher.intent(RuntimeEnvironment.getApplication(), "", ""));
        assertEquals(FirstRunActivity.class, first.getClass());
        touch(first, "start");
        touch(first, "accept");
        check(find(first, "switch_spots_collecting_preference"), "spots switch");
        touch(first, "accept");
        touch(first, "md_buttonDefaultPositive");
        MainActivity main = (MainActivity) Launcher.follow(first);
        // the notices over the main screen (the background-location rationale, the feedback reminder, the
        // decommission notice), answered as they come: "no" where there is one, else "OK", else back
        for (int i = 0; i < 5 && top() != null; i++) {
            View no = find(main, "md_buttonDefaultNegative", false), ok = find(main, "md_buttonDefaultPositive", false);
            if (no != null && no.isShown()) touch(no, "a notice's no");
            else if (ok != null && ok.isShown()) touch(ok, "a notice's OK");
            else back();
        }
        assertNull(top());
        for (String control : new String[] {"zoom_in", "zoom_out", "follow_me_toggle", "refresh", "filter_switch"}) {
            check(find(main, control), control);
        }

        touch(main, "filter_switch");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MapFiltersFragment.TAG));
        touch(main, "filter_switch");

        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(0);
        touch(strip.getChildAt(1), "places tab");
        assertEquals(1, main.tabHost.getCurrentTab());
        // the places tab's tip
        for (int i = 0; i < 3 && top() != null; i++) touch(main, "md_buttonDefaultPositive");
        assertNull(top());
        check(find(main, "add_place"), "add_place");
        check(find(main, "search_action_item"), "search_action_item");
        touch(strip.getChildAt(0), "map tab");
        assertEquals(0, main.tabHost.getCurrentTab());

        touch(main, "report_incident");
        touch(main, "report_incident_accident");
        check(find(main, "report_incident_my_side"), "report_incident_my_side");
        back();

        touch(AppStartTest.navigationButton(main.toolbar), "drawer button");
        Launcher.frames(main, Duration.ofSeconds(1));
        assertTrue(main.drawerFragment.isDrawerOpen());
        touch(main, "preference_map_alert_settings");
        back();
        Launcher.frames(main, Duration.ofSeconds(1));
        if (!main.drawerFragment.isDrawerOpen()) touch(AppStartTest.navigationButton(main.toolbar), "drawer button");
        Launcher.frames(main, Duration.ofSeconds(1));
        touch(main, "account_name");
        for (String control : new String[] {"email", "password_edit", "confirm", "account_create"}) {
            check(find(main, control), control);
        }
        back();
        Launcher.frames(main, Duration.ofSeconds(1));
        // a touch beside the open drawer closes it
        View window = main.getWindow().getDecorView();
        com.jalteren.classic.ClassicScreens.tap(window, window.getWidth() - 20, window.getHeight() / 2f);
        Launcher.frames(main, Duration.ofSeconds(1));

        touch(main, "search_button");
        Launcher.frames(main, Duration.ofSeconds(2));
        check(find(main, "search_src_text"), "search field");
        MainActivity.getSearchView(main).setQuery("Pike", false);
        Launcher.frames(main, Duration.ofSeconds(3));
        ListView results = (ListView) main.findViewById(android.R.id.list);
        assertTrue(results.getChildCount() > 0);
        touch(results.getChildAt(0), "first result");
        Launcher.frames(main, Duration.ofSeconds(3));
        check(find(main, "route_btn"), "route_btn");
    }

    /** The top dialog shown, or null. */
    static Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) if (dialogs.get(i).isShowing()) return dialogs.get(i);
        return null;
    }

    /** The back key, on the top dialog. */
    static void back() {
        Dialog dialog = top();
        assertNotNull("no dialog to go back from", dialog);
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);
    }

    /** Touches the view with this id name (on the top dialog, or else the window) at its centre, as a finger. */
    static void touch(Activity activity, String idName) {
        touch(find(activity, idName), idName);
    }

    static View find(Activity activity, String idName) {
        return find(activity, idName, true);
    }

    static View find(Activity activity, String idName, boolean required) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
        Dialog dialog = top();
        View view = (dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView()).findViewById(id);
        if (view == null && required) throw new AssertionError("no view #" + idName + " on the top window of " + activity.getClass().getSimpleName());
        return view;
    }

    /** Touches the view at its centre, after the checks of {@link #check}. */
    static void touch(View view, String name) {
        dispatch(view, name, true);
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);
    }

    /** Fails when the view is not shown, 0 px, off the screen, under a dialog or covered at its centre. */
    static void check(View view, String name) {
        dispatch(view, name, false);
    }

    static void dispatch(View view, String name, boolean click) {
        View root = view.getRootView();
        Dialog dialog = top();
        if (dialog != null) assertSame(name + " is under a dialog", dialog.getWindow().getDecorView(), root);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        Rect screen = new Rect(0, 0, view.getResources().getDisplayMetrics().widthPixels, view.getResources().getDisplayMetrics().heightPixels);
        assertTrue(name + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + " is off the screen",
                screen.contains(at[0], at[1]) && screen.contains(at[0] + view.getWidth() - 1, at[1] + view.getHeight() - 1));
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        boolean[] reached = {false};
        View.OnTouchListener own = ownTouchListener(view);
        view.setOnTouchListener((v, e) -> {
            reached[0] = true;
            return own != null && own.onTouch(v, e);
        });
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, click ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y, 0));
        view.setOnTouchListener(own);
        assertTrue(name + " is covered: the touch at its centre did not reach it", reached[0]);
    }

    static View.OnTouchListener ownTouchListener(View view) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            if (listeners == null) return null;
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return (View.OnTouchListener) touch.get(listeners);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
