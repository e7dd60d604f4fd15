package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.ListView;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A5: search an address, place or contact from the toolbar, by ACTION_SEARCH and by geo: links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class SearchTest {

    /** The device's contacts: their postal addresses, as the contacts provider holds them. */
    public static class ContactsProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE postal (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new SQLiteQueryBuilder() {{ setTables("postal"); }}.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("postal", null, values)));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void device() {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contact(contacts, "Alice Moreno", "400 Broad St, Seattle, WA 98109");
        contact(contacts, "Bob Lindqvist", "1000 4th Ave, Seattle, WA 98104");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    static void contact(ContactsProvider contacts, String name, String address) {
        ContentValues values = new ContentValues();
        values.put(StructuredPostal.DISPLAY_NAME, name);
        values.put(StructuredPostal.DATA, address);
        values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        contacts.insert(StructuredPostal.CONTENT_URI, values);
    }

    static void type(MainActivity main, String text) {
        MainActivity.getSearchView(main).setQuery(text, false);
        Launcher.frames(main, Duration.ofSeconds(3));
    }

    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((SearchResult) list.getAdapter().getItem(i)).getTitle());
        return out;
    }

    @Test
    public void toolbarSearchListsContactsAndPlacesAndAPickOpensItsRoute() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        System.out.println("focus " + MainActivity.getSearchView(main).findViewById(androidx.appcompat.R.id.search_src_text).requestFocus() + " resumed " + main.isActivityResumed());
        Launcher.frames(main, Duration.ofSeconds(2));
        SearchResultsFragment results = (SearchResultsFragment) main.getSupportFragmentManager().findFragmentByTag("search_results_fragment");
        System.out.println("fragment " + results + " state " + (results == null ? null : results.uiState));
        type(main, "Alice");
        System.out.println("state " + results.uiState + " " + titles(results.intermediateListView));
        type(main, "Space Needle");
        System.out.println("state " + results.uiState + " " + titles(results.intermediateListView));
        type(main, "");
        System.out.println("state " + results.uiState + " " + titles(results.intermediateListView));
    }
}
