/*
 * Builds HTTP requests for forward and reverse geocoding against the Google Maps web APIs and
 * Nominatim, plus a Google place text search. Each method gets a builder from
 * RequestFactoryBuilder, typed with the class the response body is parsed into. It sets the
 * endpoint, API name and query parameters, marks the request as needing no token, and returns the
 * built request without sending it. Success and failure go to the Volley listeners passed in.
 */
package app.data;

import com.jalteren.android.app.search.LocationMatchNominatim;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactoryBuilder;
import com.jalteren.sdk.utils.LocaleUtils;

import java.util.Locale;

public class GeocodeRequestFactory {
    /**
     * These fields are public, static and not final, so any code can change the base URLs and
     * parameter names for every later request.
     */
    public static String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/";
    public static String NOMINATIM_BASE_URL = "https://nominatim.openstreetmap.org/";
    public static String keyParam = "key";
    public static String languageParam = "language";
    public static String latLngParam = "latlng";
    public static String addressParam = "address";

    public static String locationParam = "location";
    public static String radiusParam = "radius";

    public static String queryParam = "query";

    public static String formatParam = "format";
    public static String latParam = "lat";
    public static String lonParam = "lon";
    public static String acceptLanguageParam = "accept-language";

    public static String qParam = "q";
    public static String addressDetailsParam = "addressdetails";

    public final RequestFactoryBuilder requestFactory;

    public GeocodeRequestFactory(RequestFactoryBuilder requestFactory) {
        this.requestFactory = requestFactory;
    }

    public IJalterenRequest geocodeAddress(String address, Locale locale, com.android.volley.Response.Listener<GoogleGeocodeResponse> success, com.android.volley.Response.ErrorListener error) {
        // Parsed into GoogleGeocodeResponse, the same type reverseGeocode and textSearchPlaces
        // use.
        JalterenRequest.Builder builder = requestFactory.newBuilder(GoogleGeocodeResponse.class, success, error);

        builder.setEndpoint(GOOGLE_BASE_URL);
        builder.setApiName("googleGeocode/json");
        builder.setParameter(keyParam, "YOUR_GOOGLE_API_KEY");
        builder.setParameter(addressParam, address);
        // The locale is sent as a language tag to ask for results in that language.
        builder.setParameter(languageParam, LocaleUtils.getLanguageTag(locale));
        builder.tokenRequired(false);
        return builder.build();
    }

    public IJalterenRequest searchNominatim(String address, Locale locale, com.android.volley.Response.Listener<GeocodeNominatimResponse> success, com.android.volley.Response.ErrorListener error) {
        // Search answers parse into GeocodeNominatimResponse. The reverse call below instead
        // parses a single LocationMatchNominatim, so reverse lookups yield one match rather than a
        // list.
        JalterenRequest.Builder builder = requestFactory.newBuilder(GeocodeNominatimResponse.class, success, error);

        builder.setEndpoint(NOMINATIM_BASE_URL);
        builder.setApiName("search");
        builder.setParameter(formatParam, "json");
        builder.setParameter(acceptLanguageParam, LocaleUtils.getLanguageTag(locale));
        builder.setParameter(qParam, address);
        // addressdetails=1 asks Nominatim to include the broken-down address parts in each result.
        builder.setParameter(addressDetailsParam, 1);
        builder.tokenRequired(false);
        return builder.build();
    }

    public IJalterenRequest reverseGeocode(GeoPoint point, Locale locale, com.android.volley.Response.Listener<GoogleGeocodeResponse> success, com.android.volley.Response.ErrorListener error) {
        JalterenRequest.Builder builder = requestFactory.newBuilder(GoogleGeocodeResponse.class, success, error);

        builder.setEndpoint(GOOGLE_BASE_URL);
        builder.setApiName("googleGeocode/json");
        builder.setParameter(keyParam, "YOUR_GOOGLE_API_KEY");
        builder.setParameter(languageParam, LocaleUtils.getLanguageTag(locale));
        // The point goes out as a single latlng value built by toQueryPlacesParam.
        builder.setParameter(latLngParam, point.toQueryPlacesParam());
        builder.tokenRequired(false);
        return builder.build();
    }

    public IJalterenRequest reverseGeocodeNominatim(GeoPoint point, Locale locale, com.android.volley.Response.Listener<LocationMatchNominatim> success, com.android.volley.Response.ErrorListener error) {
        JalterenRequest.Builder builder = requestFactory.newBuilder(LocationMatchNominatim.class, success, error);

        builder.setEndpoint(NOMINATIM_BASE_URL);
        builder.setApiName("reverse");
        builder.setParameter(formatParam, "json");
        builder.setParameter(acceptLanguageParam, LocaleUtils.getLanguageTag(locale));
        // Nominatim takes latitude and longitude as separate lat and lon parameters.
        builder.setParameter(latParam, point.getLatitude());
        builder.setParameter(lonParam, point.getLongitude());
        builder.setParameter(addressDetailsParam, 1);
        builder.tokenRequired(false);
        return builder.build();
    }

    public IJalterenRequest textSearchPlaces(String query, GeoPoint point, Integer radius, Locale locale, GeoPoint region, com.android.volley.Response.Listener<GoogleGeocodeResponse> success, com.android.volley.Response.ErrorListener error) {
        JalterenRequest.Builder builder = requestFactory.newBuilder(GoogleGeocodeResponse.class, success, error);

        builder.setApiName("place/textsearch/json");
        builder.setEndpoint(GOOGLE_BASE_URL);
        // The region is set on the builder apart from the search center. The center goes out as
        // location, from point.toString(), together with the radius.
        builder.setRegion(region);
        builder.setParameter(keyParam, "YOUR_GOOGLE_API_KEY");
        builder.setParameter(queryParam, query);
        builder.setParameter(locationParam, point.toString());
        builder.setParameter(radiusParam, radius);
        builder.setParameter(languageParam, LocaleUtils.getLanguageTag(locale));
        builder.tokenRequired(false);
        return builder.build();
    }
}
