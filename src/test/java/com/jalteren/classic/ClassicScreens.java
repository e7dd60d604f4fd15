package com.jalteren.classic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.jalteren.lib.view.burgermenu.BurgerMenu;

/** A user's moves through the classic app's screens: the burger menu, the app bar, preference rows, the next screen. */
public final class ClassicScreens {
    private ClassicScreens() {}

    /** The view with that id name, asserted present. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity a, String idName) {
        V v = (V) a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        assertNotNull("#" + idName + " on " + a.getClass().getSimpleName(), v);
        return v;
    }

    /** Clicks the app bar's button: 0 burger, 1 back, 3 search, 4 add, 5 custom (refresh/edit). */
    public static void appBar(Activity a, int button) {
        View b = ((ViewGroup) view(a, "app_bar")).getChildAt(button);
        assertTrue("app bar button " + button + " is shown", b.getVisibility() == View.VISIBLE);
        b.performClick();
        Classic.pass(100);
    }

    /** Opens the burger menu and picks the row; returns the screen it opened. */
    public static Activity burger(Activity a, BurgerMenu.BurgerMenuItemType item) throws Exception {
        appBar(a, 0);
        ListView list = view(a, "main_section_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) list.performItemClick(list.getChildAt(i), i, i);
        }
        Classic.pass(400);
        return next(a);
    }

    /** Starts the screen that a started last (as the system would) and returns it. */
    public static Activity next(Activity a) throws Exception {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(a.getClass().getSimpleName() + " started a screen", next);
        return Classic.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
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
}
