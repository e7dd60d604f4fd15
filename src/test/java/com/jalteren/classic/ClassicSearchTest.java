package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.IntentFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The places a custom route's waypoint comes from: an address, a business, a contact (the phone holds two). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = {PlayServicesInstalled.class, NoPlatformGeocoder.class}, instrumentedPackages = "com.google.android.gms.common")
public class ClassicSearchTest {
    private Activity editor;
    private ViewGroup rows;

    @Test
    public void addressBusinessAndContactSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        IntentFactory.openEditCustomRoute(landing, new CustomRoute(new PointDescription("Home", new GeoPoint(47606200, -122332100), 1, "Seattle"),
                new PointDescription("Work", new GeoPoint(47610100, -122201500), 2, "Bellevue"), "Commute"));
        editor = ClassicScreens.next(landing);
        rows = view(editor, "waypoint_list");

        // Address: an empty query is ignored; "1020 E Pine" lists the server's geocoder's answer; picking it adds the waypoint.
        Activity address = pick("address_text_view");
        ListView found = view(address, "addressListView");
        search(address, "");
        assertEquals(0, found.getAdapter().getCount());
        search(address, "1020 E Pine");
        assertTrue("an address is listed: " + ShadowToast.getTextOfLatestToast(), Classic.await(15000, () -> found.getAdapter().getCount() > 0));
        found.performItemClick(found.getChildAt(0), 0, 0);
        ClassicScreens.returnResult(address, editor);
        assertEquals("home, the address, add, work", 4, rows.getChildCount());

        // Business: an empty query is refused with a message; a misspelt name finds nothing; the name lists the server's place.
        Activity business = pick("business_search_button");
        ListView hits = ((android.app.ListActivity) business).getListView();
        search(business, "");
        assertEquals(business.getString(com.jalteren.lib.R.string.toast_search_error_message), ShadowToast.getTextOfLatestToast());
        search(business, "Spcae Needle");
        assertTrue(Classic.await(15000, () -> business.getString(com.jalteren.lib.R.string.toast_unable_to_find_business, "Spcae Needle").equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, hits.getAdapter().getCount());
        search(business, "space needle");
        assertTrue(Classic.await(15000, () -> hits.getAdapter().getCount() == 1));
        assertEquals("Space Needle", ((com.jalteren.lib.search.BusinessSearchResult) hits.getAdapter().getItem(0)).getTitle());
        // Picking it: the server's geocoder locates its address, and it becomes the next waypoint.
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        assertTrue("located", Classic.await(15000, business::isFinishing));
        ClassicScreens.returnResult(business, editor);
        assertEquals("home, the address, the business, add, work", 5, rows.getChildCount());

        // Contacts: both of the phone's contacts with an address; typing narrows them; one's card shows its address.
        Activity contacts = pick("choose_from_contacts_button");
        ListView people = view(contacts, "contactListView");
        assertEquals(2, people.getAdapter().getCount());
        ((EditText) view(contacts, "search_text")).setText("Ma");
        assertEquals(1, people.getAdapter().getCount());
        people.performItemClick(people.getChildAt(0), 0, 0);
        Activity card = ClassicScreens.next(contacts);
        android.view.View home = Classic.findText(card.getWindow().getDecorView(), t -> t.toString().contains("1020 E Pine"));
        assertNotNull(home);
        // Her address, located by the server's geocoder, becomes the next waypoint.
        while (!home.hasOnClickListeners()) home = (android.view.View) home.getParent();
        home.performClick();
        assertTrue("located", Classic.await(15000, card::isFinishing));
        ClassicScreens.returnResult(card, contacts);
        ClassicScreens.returnResult(contacts, editor);
        assertEquals("home, the address, the business, Maria's, add, work", 6, rows.getChildCount());
    }

    /** The add row of the editor, then the popup's button `name`: the screen it opens. */
    private Activity pick(String name) throws Exception {
        rows.getChildAt(rows.getChildCount() - 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(ClassicScreens.id(editor, name)).performClick();
        return ClassicScreens.next(editor);
    }

    private static void search(Activity a, String text) {
        EditText box = view(a, "search_text");
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Classic.pass(500);
    }

    /** The phone's contacts (Robolectric has no contacts provider): two people with a postal address each. */
    public static class PhoneContacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
            add(1, "Maria Lopez", "1020 E Pine St, Seattle, WA 98122");
            add(2, "Sam Okafor", "400 Broad St, Seattle, WA 98109");
            return true;
        }

        private void add(long contact, String name, String postal) {
            ContentValues v = new ContentValues();
            v.put("contact_id", contact);
            v.put("display_name", name);
            v.put("mimetype", StructuredPostal.CONTENT_ITEM_TYPE);
            v.put("data1", postal);
            v.put("data2", StructuredPostal.TYPE_HOME);
            db.insert("data", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("data", projection, selection, args, null, null, sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", ""));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
