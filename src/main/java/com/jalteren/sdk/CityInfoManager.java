package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatchJalteren;
import com.jalteren.sdk.model.response.SearchJalterenResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * City search by name (CitySearch), optionally around a center point.
 */
public class CityInfoManager {

    public final RequestFactory requestFactory;

    public CityInfoManager(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public ICancellable citySearch(final CitySearchOptions options, final CitySearchResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException();
        }
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException();
        }
        IJalterenRequest request = requestFactory.searchCities(options.query, options.center, options.radius,
                options.locale, new Response.Listener<SearchJalterenResponse>() {
                    @Override
                    public void onResponse(SearchJalterenResponse response) {
                        listener.onResult(Collections.unmodifiableList(response.getResult()));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                });
        request.execute();
        return request;
    }

    public interface CitySearchResponseListener extends IDataResponseListener<List<LocationMatchJalteren>> {
    }

    /** The city name to look for, and optionally the center and radius to look around. */
    public static final class CitySearchOptions {
        public final String query;
        public GeoPoint center;
        public Integer radius;
        public Locale locale = UserPreferences.getPreferredLocale();

        public CitySearchOptions(String query) {
            this.query = query;
        }

        public CitySearchOptions setCenter(GeoPoint center) {
            this.center = center;
            return this;
        }
    }
}
