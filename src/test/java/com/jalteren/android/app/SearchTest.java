package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.ListView;
import app.data.CachedGeocoder;
import app.data.LocationSearchBase;
import app.data.PlacesAutocompleteProvider;
import app.ui.injection.ParkingMapFragment;
import app.util.CancellableRegistry;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalteren.android.app.search.LocationMatchNominatim;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.android.app.ui.activities.SearchActivity;
import com.jalteren.android.app.ui.fragments.SearchFragment;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import com.jalteren.android.app.ui.fragments.SearchResultsMapFragment;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Search an address, place or contact from the toolbar, by ACTION_SEARCH and by geo: links. */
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

    /** The user taps the toolbar's search field: the results screen opens over the map. */
    static SearchResultsFragment openSearch(MainActivity main) {
        MainActivity.getSearchView(main).findViewById(androidx.appcompat.R.id.search_src_text).requestFocus();
        Launcher.frames(main, Duration.ofSeconds(2));
        return (SearchResultsFragment) main.getSupportFragmentManager().findFragmentByTag("search_results_fragment");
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

    /** The user picks the result at this position, then the route button on its card: the route screen is started for it. */
    static Intent pickAndRoute(MainActivity main, SearchResultsFragment results, int position) {
        results.intermediateListView.performItemClick(null, position, position);
        Launcher.frames(main, Duration.ofSeconds(3));
        results.searchMapResultDetailsView.findViewById(jalteren.android.ui.R.id.route_btn).performClick();
        Launcher.frames(main, Duration.ofSeconds(1));
        return shadowOf(main).getNextStartedActivity();
    }

    static void assertRoute(Intent route, String name, double lat, double lon) {
        assertEquals(RouteOnMapActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(name, route.getStringExtra("extra_name"));
        LatLng destination = (LatLng) route.getParcelableArrayExtra("extra_destinations")[0];
        assertEquals(lat, destination.latitude, 1e-4);
        assertEquals(lon, destination.longitude, 1e-4);
    }

    @Test
    public void toolbarSearchListsContactsAndPlacesAndAPickOpensItsRoute() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        SearchResultsFragment results = openSearch(main);
        assertEquals(SearchResultsFragment.UiState.INITIAL_STATE, results.uiState);
        assertEquals(View.VISIBLE, results.emptyStateView.getVisibility());

        // a contact by name, a place by name, a place by its street; a misspelt name finds nothing
        type(main, "Alice");
        assertEquals(List.of("Alice Moreno"), titles(results.intermediateListView));
        type(main, "lindqvist");
        assertEquals(List.of("Bob Lindqvist"), titles(results.intermediateListView));
        type(main, "Space Needle");
        assertEquals(List.of("Space Needle"), titles(results.intermediateListView));
        type(main, "Pike St");
        assertEquals(List.of("Pike Place Market"), titles(results.intermediateListView));
        type(main, "Spcae Neddle");
        assertEquals(List.of(), titles(results.intermediateListView));
        // an empty query: the start state again
        type(main, "");
        assertEquals(SearchResultsFragment.UiState.INITIAL_STATE, results.uiState);
        assertEquals(View.VISIBLE, results.emptyStateView.getVisibility());

        // a place: its card shows its address, its route goes to it
        type(main, "Space Needle");
        assertRoute(pickAndRoute(main, results, 0), "Space Needle", 47.6205, -122.3493);
        assertEquals("400 Broad St, Seattle, WA 98109, USA", results.searchMapResultDetailsView.address.getText().toString());

        // a contact: the route goes to where the contact's address is
        type(main, "Bob");
        assertRoute(pickAndRoute(main, results, 0), "Bob Lindqvist", 47.6067, -122.3325);
    }

    static ActivityController<SearchActivity> search(Intent intent) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        Launcher.frames(controller.get(), Duration.ofSeconds(4));
        return controller;
    }

    static List<String> searchActivityResults(ActivityController<SearchActivity> controller) {
        SearchResultsFragment results = (SearchResultsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(jalteren.android.ui.R.id.search_fragment);
        assertEquals(SearchResultsFragment.UiState.LOADED, results.uiState);
        // each result has its marker on the map
        List<LatLng> onMap = new ArrayList<>();
        for (Marker marker : results.mapFragment.map.getMarkers()) onMap.add(marker.getPosition());
        for (SearchResult result : results.getResults()) assertTrue(onMap.contains(result.getLatLng()));
        return titles(results.slidingListView);
    }

    @Test
    public void actionSearchAndGeoLinksReachResultsOrTheRoute() throws Exception {
        AppStartTest.firstRun();

        // ACTION_SEARCH with a query that two places match: both listed, on the map
        ActivityController<SearchActivity> twoPlaces = search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "98109"));
        assertEquals(List.of("200 2nd Ave N, Seattle, WA 98109, USA", "400 Broad St, Seattle, WA 98109, USA"), searchActivityResults(twoPlaces));
        assertNull(shadowOf(twoPlaces.get()).getNextStartedActivity());
        twoPlaces.pause().stop().destroy();

        // ACTION_SEARCH that one place matches: straight to its route
        ActivityController<SearchActivity> onePlace = search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Lumen Field"));
        assertRoute(shadowOf(onePlace.get()).getNextStartedActivity(), "800 Occidental Ave S, Seattle, WA 98134, USA", 47.5952, -122.3316);
        onePlace.pause().stop().destroy();

        // a geo: link without coordinates: its query is searched
        ActivityController<SearchActivity> geoQuery = search(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=98109")));
        assertEquals(2, searchActivityResults(geoQuery).size());
        geoQuery.pause().stop().destroy();

        // a geo: link with coordinates and a label: straight to the route there
        ActivityController<SearchActivity> geoPoint = search(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.6097,-122.3422?q=47.6097,-122.3422(Market)")));
        assertRoute(shadowOf(geoPoint.get()).getNextStartedActivity(), "Market", 47.6097, -122.3422);
    }

    /** What a geocoder listener was told: the matches, or the error. */
    static final class Answer implements ISearchManager.ISearchResponseListener<LocationMatch> {
        List<LocationMatch> matches;
        com.jalteren.sdk.Error error;

        @Override public void onResult(List<LocationMatch> result) { matches = result; }
        @Override public void onError(com.jalteren.sdk.Error e) { error = e; }

        Answer await(MainActivity main) {
            for (int i = 0; i < 50 && matches == null && error == null; i++) Launcher.frames(main, Duration.ofMillis(200));
            return this;
        }
    }

    @Test
    public void geocoderAsksNominatimThenGoogleAndKeepsItsAnswers() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        CachedGeocoder geocoder = openSearch(main).geocoder;
        CancellableRegistry registry = new CancellableRegistry();

        // forward: Nominatim's match; the same address again is answered at once from the cache
        Answer first = new Answer();
        assertNotNull(geocoder.searchAddressWithFallback("400 Broad St Seattle", first, registry));
        first.await(main);
        assertEquals(1, first.matches.size());
        assertTrue(first.matches.get(0) instanceof LocationMatchNominatim);
        assertEquals("Space Needle, 400 Broad St, Seattle, WA 98109, USA", first.matches.get(0).getFormattedAddress());
        Answer again = new Answer();
        assertNull(geocoder.searchAddressWithFallback("400 Broad St Seattle", again, registry));
        assertEquals(first.matches, again.matches);

        // an address Nominatim doesn't know: Google is asked, which knows none either; an empty one is refused
        Answer unknown = new Answer();
        geocoder.searchAddressWithFallback("1 Nowhere Rd", unknown, registry);
        assertEquals(List.of(), unknown.await(main).matches);
        Answer empty = new Answer();
        geocoder.searchAddressWithFallback("", empty, registry);
        assertEquals("Invalid address.", empty.error.getErrorMessage());

        // reverse: the nearest place; far from every place Nominatim fails and Google answers nothing
        Answer near = new Answer();
        geocoder.reverseGeocodeWithFallback(new GeoPoint(47.6096, -122.3420), near, registry, "reverse");
        assertEquals("Pike Place Market, 85 Pike St, Seattle, WA 98101, USA", near.await(main).matches.get(0).getFormattedAddress());
        Answer far = new Answer();
        geocoder.reverseGeocodeWithFallback(new GeoPoint(47.0, -125.0), far, registry, "reverse");
        assertEquals(List.of(), far.await(main).matches);
    }

    /** What a searcher reported: its results, or its failure. */
    static final class Reply implements LocationSearchBase.SearchResultListener {
        List<SearchResult> results;
        com.jalteren.sdk.Error error;

        @Override public void onResults(List<SearchResult> result) { results = result; }
        @Override public void onFailure(com.jalteren.sdk.Error e) { error = e; }
    }

    @Test
    public void aNewPlacesSearchDropsTheAnswerOfTheOneStillPending() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        PlacesAutocompleteProvider places = (PlacesAutocompleteProvider) openSearch(main).autocompleteSearch;
        GeoPoint seattle = new GeoPoint(47.6097, -122.3422);
        Reply older = new Reply(), newer = new Reply();
        places.search("Space Needle", seattle, older);
        places.search("Pike St", seattle, newer);
        for (int i = 0; i < 50 && newer.results == null && newer.error == null; i++) Launcher.frames(main, Duration.ofMillis(200));
        Launcher.frames(main, Duration.ofSeconds(1));
        assertEquals("Pike Place Market", newer.results.get(0).getTitle());
        assertNull(older.results);
        assertNull(older.error);
    }

    /** The search dialog as PlaceEditFragment.showAddressSearch opens it for a type, with the user's text typed in. */
    static List<String> searchDialog(MainActivity main, int searchType, String text) {
        SearchFragment dialog = SearchFragment.newInstanceForSearch("Address", searchType, true, true, true);
        dialog.getArguments().putInt(SearchFragment.searchTypeArgKey, searchType);
        dialog.show(main.getSupportFragmentManager(), SearchFragment.DIALOG_TAG);
        Launcher.frames(main, Duration.ofSeconds(1));
        dialog.searchView.setQuery(text, false);
        Launcher.frames(main, Duration.ofSeconds(3));
        List<String> found = titles(dialog.list);
        dialog.dismiss();
        Launcher.frames(main, Duration.ofSeconds(1));
        return found;
    }

    @Test
    public void anAddressSearchOfANonZeroTypeLooksForCities() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        assertEquals(List.of("Bellevue"), searchDialog(main, 100, "Bell"));
        assertEquals(List.of("Bellevue Square"), searchDialog(main, 0, "Bell"));
    }

    @Test
    public void theResultsMapKeepsListeningWhenItsViewIsMadeAgain() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        SearchResultsFragment results = openSearch(main);
        SearchResultsMapFragment map = results.mapFragment;
        // the results' view goes, as on the back stack, and comes back with the map's
        main.getSupportFragmentManager().beginTransaction().detach(results).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(results).commitNow();
        Launcher.frames(main, Duration.ofSeconds(1));
        // the parking map closing still reaches it: fresh overlays
        Object overlay = map.markerOverlay;
        map.eventBus.post(new ParkingMapFragment.MapVisibilityEvent(false));
        assertNotSame(overlay, map.markerOverlay);
        // and its view can go again
        main.getSupportFragmentManager().beginTransaction().detach(results).commitNow();
    }
}
