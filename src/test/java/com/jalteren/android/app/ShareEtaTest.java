package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import app.util.TextFormatter;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ETA of the route on screen shared to a contact picked from the device's contacts, by SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class ShareEtaTest {
    /** The device's contacts: two people with a phone number each. */
    public static class Contacts extends ContentProvider {
        static final String[][] PEOPLE = {{"1", "Ann Lee", "+12065550101"}, {"2", "Bo Ruiz", "+12065550102"}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                if (!person[0].equals(uri.getLastPathSegment())) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(Phone.DISPLAY_NAME) ? person[1]
                            : projection[i].equals(Phone.NUMBER) ? person[2]
                            : projection[i].equals(Phone.CONTACT_ID) ? person[0] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return Phone.CONTENT_ITEM_TYPE; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void etaGoesToThePickedContactBySms() throws Exception {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
        Activity main = AppStartTest.firstRun();
        // the device has an SMS app and its contacts
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("sms");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, filter);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

        RouteOnMapActivity route = RoutePlanTest.route(main, 47.6101, -122.2015, "Bellevue");
        String eta = TextFormatter.formatRouteDuration(route, route.routes.get(0)).toString();

        // the share button opens the contact picker; the user backs out of it: nothing is sent
        Launcher.click(route, "route_indicator_share");
        Intent pick = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(route).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(route).getNextStartedActivity());

        // then picks Bo: the SMS app gets Bo's number and a text with the arrival time
        Launcher.click(route, "route_indicator_share");
        pick = shadowOf(route).getNextStartedActivity();
        shadowOf(route).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "2")));
        Intent chooser = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:+12065550102", text.getDataString());
        assertTrue(text.getStringExtra("sms_body"), text.getStringExtra("sms_body").startsWith("Heading to Bellevue, arriving at " + eta));
    }
}
