/*
 * Keeps the five most recent search results in memory, newest first, and persists them as one JSON
 * string in the injected map preferences. The constructor injects dependencies first, then loads
 * the stored list and drops entries that fail validPredicate. addSearch moves or inserts a result
 * at the front, trims the oldest entry, and rewrites the whole list to preferences.
 * getRecentLocations converts the list into Location objects. The inner adapter sets each entry's
 * JSON form as name, address, latitude and longitude.
 */
package com.jalteren.android.app.search;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import app.di.AppComponentHolder;
import app.ui.settings.MapPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentSearchManager {

    public static final Logger LOG = LoggerFactory.getLogger(RecentSearchManager.class);

    private static final String KEY = "recent_searches";

    private static final int MAX_RECENT_SEARCHES = 5;

    @Inject
    @Named("remote")
    public MapPreferences preferences;

    public final LinkedList<RecentSearchResult> recentSearches = new LinkedList<>();

    public final Gson gson;

    public CollectionUtils.IPredicate<RecentSearchResult> validPredicate = new CollectionUtils.IPredicate<RecentSearchResult>() {
        @Override
        public boolean apply(RecentSearchResult result) {
            // On load, an entry is kept only if its title and address are non-empty and both
            // stored coordinates are non-zero, so an entry at latitude or longitude exactly 0 is
            // dropped.
            return result.getTitle() != null && !result.getTitle().isEmpty() &&
                    result.getAddress() != null && !result.getAddress().isEmpty() &&
                    result.lat != 0 && result.lng != 0;
        }
    };

    @Inject
    public RecentSearchManager() {
        // Field injection fills preferences, which the load below reads, so this call must stay
        // first.
        AppComponentHolder.INSTANCE.main().inject(this);

        // The adapter handles both directions, so the stored JSON uses the adapter's four keys
        // rather than the result's own fields.
        gson = new GsonBuilder()
                .registerTypeAdapter(RecentSearchResult.class, new RecentSearchResultAdapter())
                .create();

        String json = preferences.getString(KEY);
        if (!TextUtils.isEmpty(json)) {
            ArrayList<RecentSearchResult> list = gson.fromJson(json, new TypeToken<ArrayList<RecentSearchResult>>() {
            }.getType());

            // Invalid stored entries are filtered out before they enter the in-memory list; the
            // stored string itself is only rewritten on the next addSearch.
            recentSearches.addAll(CollectionUtils.filter(list, validPredicate));

        }

        LOG.trace("Initialized with {} recent searches", recentSearches.size());
    }

    public void addSearch(SearchResult result) {
        // Rejects a result that has an empty title or address or no route point, leaving both the
        // list and preferences unchanged.
        if (TextUtils.isEmpty(result.getTitle()) || result.getRoutePoint() == null || TextUtils.isEmpty(result.getAddress())) {
            LOG.trace("Invalid search result");
            return;
        }

        LOG.trace("Adding search result: {}", result.getTitle());
        // Replaces the argument with a RecentSearchResult built from it; this is the type the
        // adapter serializes.
        result = new RecentSearchResult(result);

        for (Iterator<RecentSearchResult> i = recentSearches.iterator(); i.hasNext(); ) {
            RecentSearchResult search = i.next();
            // Titles match case-insensitively, so adding Central Station after central station
            // removes the older entry and places the new one at the front. Only the first match is
            // removed.
            if (search.getTitle().equalsIgnoreCase(result.getTitle())) {
                LOG.trace("Already in list, re-ordering to front");
                i.remove();
                break;
            }
        }

        // After a duplicate is removed the size is at most four, so nothing is trimmed. With five
        // distinct entries A to E, adding F drops E and gives F, A, B, C, D.
        if (recentSearches.size() >= MAX_RECENT_SEARCHES) {
            recentSearches.removeLast();
        }

        recentSearches.addFirst((RecentSearchResult) result);

        LOG.trace("Persisting recent searches");

        // Every successful add re-serializes the whole list and overwrites the previous stored
        // value.
        String json = gson.toJson(recentSearches);
        preferences.putStringPref(KEY, json);
    }

    public List<Location> getRecentLocations() {
        LOG.trace("Getting recent searches as Location's. size: {}", recentSearches.size());
        List<Location> list = new ArrayList<Location>(recentSearches.size());
        for (SearchResult result : recentSearches) {
            // Each entry becomes an anonymous Location with a null id, keeping the list's
            // newest-first order.
            Location locale = new Location() {
                @Override
                public String getId() {
                    return null;
                }
            };
            locale.setName(result.getTitle());
            locale.setAddress(result.getAddress());
            locale.setGeoPoint(GeoUtils.latLngToGeoPoint(result.getRoutePoint()));
            list.add(locale);
        }

        return list;
    }

    public class RecentSearchResultAdapter implements JsonSerializer<RecentSearchResult>, JsonDeserializer<RecentSearchResult> {

        @Override
        public RecentSearchResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = (JsonObject) json;

            RecentSearchResult result = new RecentSearchResult();
            // A missing name or address defaults to an empty string, which validPredicate rejects
            // on load.
            String name = jsonObject.getAsJsonPrimitive("name") != null ? jsonObject.getAsJsonPrimitive("name").getAsString() : "";
            String address = jsonObject.getAsJsonPrimitive("address") != null ? jsonObject.getAsJsonPrimitive("address").getAsString() : "";
            double latitude = jsonObject.getAsJsonPrimitive("latitude").getAsDouble();
            double longitude = jsonObject.getAsJsonPrimitive("longitude").getAsDouble();

            result.setTitle(name);
            result.setAddress(address);
            result.setCoordinates(new LatLng(latitude, longitude));

            return result;
        }

        @Override
        public JsonElement serialize(RecentSearchResult result, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("name", result.getTitle());
            jsonObject.addProperty("address", result.getAddress());

            LatLng routePoint = result.getRoutePoint();
            // A missing route point is stored as latitude 0 and longitude 0.
            jsonObject.addProperty("latitude", routePoint != null ? routePoint.latitude : 0);
            jsonObject.addProperty("longitude", routePoint != null ? routePoint.longitude : 0);

            return jsonObject;
        }
    }
}
