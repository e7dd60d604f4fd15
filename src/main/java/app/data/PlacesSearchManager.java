/*
 * Wraps the Google Places SDK and Volley geocoding requests behind search calls that each check
 * their options and listener, start the request at once, and report results or errors to the
 * listener. Place autocomplete and place-detail lookups go through the PlacesClient and return its
 * Task. Address geocoding, reverse geocoding and nearby text search are built by the
 * GeocodeRequestFactory and returned as ICancellable requests. The constructor must run first: it
 * may redirect the factory's base URLs from preferences, creates the Places client, and installs
 * the cancellation token that both Places requests use. The nested option classes check their
 * input in setters and throw SearchManagerException with numeric codes.
 */
package app.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.maps.android.SphericalUtil;
import com.jalteren.android.app.search.LocationMatchNominatim;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactoryBuilder;

import jalteren.android.ui.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlacesSearchManager implements ISearchManager {

    public static final Logger LOGGER = LoggerFactory.getLogger(PlacesSearchManager.class);

    /**
     * Assigned by initPlacesClient in the constructor; autocomplete and fetchPlaceDetails call
     * methods on it, so it must be set before either runs.
     */
    public PlacesClient placesClient;

    /**
     * The Transport.
     */
    public final GeocodeRequestFactory requestFactory;
    /**
     * Passed to both the autocomplete and the place-detail requests; initCancellationToken
     * replaces the whole object rather than changing it.
     */
    public CancellationToken cancellationToken;

    /**
     * Initializes the Search Manager.
     *
     * @param requestFactory The requestFactory
     */
    public PlacesSearchManager(final GeocodeRequestFactory requestFactory, Context context) {

        // The factory is stored as given; every Volley-based method below builds its request
        // through it.
        this.requestFactory = requestFactory;
        // A geocoding server set in the app's settings (the stand-in back end on this machine) replaces the Google and Nominatim hosts.
        final String server = PreferenceManager.getDefaultSharedPreferences(context).getString("com.jalteren.android.app.geocodeServer", null);
        // Only a stored setting changes the hosts; with none, GOOGLE_BASE_URL and
        // NOMINATIM_BASE_URL keep the values they already hold. Both are static fields, so the
        // change applies to every GeocodeRequestFactory in the process, not just this one. A
        // stored value S gives S + "/maps/api/" and S + "/nominatim/", so a value that already
        // ends in "/" produces a double slash.
        if (server != null) {
            GeocodeRequestFactory.GOOGLE_BASE_URL = server + "/maps/api/";
            GeocodeRequestFactory.NOMINATIM_BASE_URL = server + "/nominatim/";
        }
        // Places is initialized with the map_key resource before the client is created; see
        // initPlacesClient.
        this.placesClient = initPlacesClient(context);
        this.initCancellationToken();
    }

    /**
     * Installs a token whose isCancellationRequested always returns false and whose
     * onCanceledRequested registers nothing and returns null. Places requests built with it
     * therefore run until the SDK completes or fails them. Calling this again replaces the field,
     * which affects only requests built afterwards.
     */
    public final void initCancellationToken() {
        cancellationToken = new CancellationToken() {
            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @Override
            public CancellationToken onCanceledRequested(OnTokenCanceledListener onTokenCanceledListener) {
                return null;
            }
        };
    }

    // autocomplete search
    public Task<FindAutocompletePredictionsResponse> autocomplete(final AutocompleteOptions options, final AutocompleteListener listener) {
        // Null options or a null listener throw a SearchManagerException before any request is
        // made; results arrive only through the listener, so it must be present.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(SearchManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(SearchManagerException.class);
        }

        // Each call gets a fresh session token, so every autocomplete request is its own Places
        // session, and this token is not passed on to fetchPlaceDetails.
        final AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // The location bias comes from buildLocationBias. The boxed Integer radius unboxes into
        // its int parameter and cannot be null, because a primitive field backs it.
        final FindAutocompletePredictionsRequest request =
                FindAutocompletePredictionsRequest.builder()
                        .setSessionToken(token)
                        .setQuery(options.getSearchQuery())
                        .setCancellationToken(cancellationToken)
                        .setLocationBias(buildLocationBias(options.getCenterPoint(), options.getRadiusMeters()))
                        .build();
        LOGGER.debug("Autocomplete search with options: {}", request.toString());

        // The Task starts here. Listeners added just below still receive the outcome even if the
        // Task has already completed, and without an executor they run on the main thread.
        final Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
        task.addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                LOGGER.trace("autocompleteSearch Response: {}", response.getAutocompletePredictions());
                final List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
                // A null prediction list becomes an empty list, and a non-null one is wrapped
                // read-only, so the listener always gets a non-null list it cannot modify.
                listener.onResult(predictions != null ? Collections.unmodifiableList(predictions) : Collections.<AutocompletePrediction>emptyList());
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Only ApiException carries a status code, so only that type has it logged; every
                // failure still reaches the listener as an SDK Error built from its localized
                // message.
                if (exception instanceof ApiException) {
                    final ApiException apiException = (ApiException) exception;
                    LOGGER.trace("Place not found: " + apiException.getStatusCode());
                }
                listener.onError(new com.jalteren.sdk.Error(exception.getLocalizedMessage()));

            }
        });
        // The Task is returned so callers can observe or chain it as well as receive the listener
        // callbacks.
        return task;
    }

    /**
     * Turns a center and a radius into a square bounding box. Moving the center by radius × √2
     * toward 225° (south-west) and 45° (north-east) reaches corners that lie about one radius away
     * north-south and east-west. With the default 150 m, the diagonal offset is about 212.1 m and
     * the box is about 300 m on a side. A null center returns null instead of a bias.
     */
    public final LocationBias buildLocationBias(GeoPoint center, int radiusInMeters) {
        if (center == null)
            return null;

        LatLng centerCoordinates = new LatLng(center.getLatitude(), center.getLongitude());
        LatLng southWest = SphericalUtil.computeOffset(centerCoordinates, radiusInMeters * Math.sqrt(2), 225);
        LatLng northEast = SphericalUtil.computeOffset(centerCoordinates, radiusInMeters * Math.sqrt(2), 45);


        return RectangularBounds.newInstance(new LatLngBounds(southWest, northEast));
    }

    /**
     * Fetches one place by the ID in options and hands the resulting Place to the listener;
     * failures are reported the same way as in autocomplete.
     */
    public Task<FetchPlaceResponse> fetchPlaceDetails(
            final PlaceDetailsOptions options, final PlaceListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(SearchManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(SearchManagerException.class);
        }

        LOGGER.trace("Querying place details for place with ID: {}", options.getPlaceId());

        // Only these five fields are requested, so the returned Place has values for ID, name,
        // address, coordinates and plus code; getters for fields not listed here return no value.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG,
                Place.Field.PLUS_CODE);

        // The place ID is taken from options without further checks, and the request uses the
        // shared token described at initCancellationToken.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(options.getPlaceId(), fields)
                .setCancellationToken(cancellationToken)
                .build();
        final Task<FetchPlaceResponse> task = placesClient.fetchPlace(request);
        task.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse response) {
                final Place place = response.getPlace();
                LOGGER.trace("Place found: " + place.getName());
                listener.onResult(place);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof ApiException) {
                    final ApiException apiException = (ApiException) exception;
                    apiException.getStatusCode();
                    LOGGER.trace("Place not found: " + exception.getMessage());
                }
                // Every failure type, ApiException or not, becomes an SDK Error carrying the
                // exception's localized message.
                listener.onError(new com.jalteren.sdk.Error(exception.getLocalizedMessage()));

            }
        });
        return task;
    }

    /**
     * Forward-geocodes an address through the Google endpoint built by the request factory. The
     * success listener receives GoogleGeocodeResponse.getResult(), which is never null, and Volley
     * errors are wrapped in an SDK Error.
     */
    public ICancellable geocodeGoogle(final GeocodeOptions options, final ISearchManager.ISearchResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(SearchManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(SearchManagerException.class);
        }

        LOGGER.trace("Google googleGeocode with address: {}", options.getAddress());

        // The address and the locale from the base options go to the factory; the listeners below
        // are the only route by which results reach the caller.
        final IJalterenRequest request = requestFactory.geocodeAddress(options.getAddress(), options.getResultsLocale(),
                new Response.Listener<GoogleGeocodeResponse>() {
                    @Override
                    public void onResponse(GoogleGeocodeResponse response) {
                        LOGGER.trace("googleGeocode Response: {}", response);
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                });

        // The request runs before it is returned, so the ICancellable the caller gets refers to a
        // request already in flight that it can cancel.
        request.execute();

        return request;
    }

    /**
     * Places.initialize must come before Places.createClient, and the API key comes from the
     * map_key string resource. Each call initializes Places again and returns a new client, but
     * only the main constructor assigns it to placesClient.
     */
    public final PlacesClient initPlacesClient(Context context) {
        Places.initialize(context, context.getString(R.string.map_key));
        return Places.createClient(context);
    }

    /**
     * Same flow as geocodeGoogle but against the Nominatim search endpoint; the listener gets
     * GeocodeNominatimResponse.getResult(), whose null handling is JsonRestEntityBase's.
     */
    public ICancellable geocodeNominatim(final GeocodeOptions options, final ISearchManager.ISearchResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(SearchManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(SearchManagerException.class);
        }

        LOGGER.trace("Nominatim googleGeocode with address: {}", options.getAddress());

        final IJalterenRequest request = requestFactory.searchNominatim(options.getAddress(), options.getResultsLocale(),
                new Response.Listener<GeocodeNominatimResponse>() {
                    @Override
                    public void onResponse(GeocodeNominatimResponse response) {
                        LOGGER.trace("googleGeocode Response: {}", response);
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                });

        request.execute();

        return request;

    }

    /**
     * Looks up addresses for options.getPoint() through the Google endpoint; the point is
     * dereferenced for the log line, so a null point throws a NullPointerException there before
     * any request is built.
     */
    public ICancellable reverseGeocodeGoogle(final ReverseGeocodeOptions options, final ISearchManager.ISearchResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(SearchManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(SearchManagerException.class);
        }

        LOGGER.trace("Reverse googleGeocode with GeoPoint: {}", options.getPoint().toQueryParam());

        final IJalterenRequest request = requestFactory.reverseGeocode(options.getPoint(), options.getResultsLocale(),
                new Response.Listener<GoogleGeocodeResponse>() {
                    @Override
                    public void onResponse(GoogleGeocodeResponse response) {
                        LOGGER.trace("reverseGeocodeGoogle Response: {}", response);
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                });

        request.execute();

        return request;
    }

    /**
     * Runs a text search around the options' center within radiusMeters (150 m unless set, at most
     * 50000). The results come back in the Google geocode response shape, so the listener gets a
     * non-null list.
     */
    public ICancellable searchNearby(final CenterSearchOptions options, final ISearchManager.ISearchResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(SearchManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(SearchManagerException.class);
        }

        LOGGER.debug("Search around center with options: {}", options.toString());

        final IJalterenRequest request = requestFactory.textSearchPlaces(options.getSearchQuery(), options.getCenterPoint(), options.getRadiusMeters(), options.getResultsLocale(), options.getCenterPoint(),
                new Response.Listener<GoogleGeocodeResponse>() {
                    @Override
                    public void onResponse(GoogleGeocodeResponse response) {
                        LOGGER.trace("searchNearby Response: {}", response);
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                });

        request.execute();

        return request;
    }

    /**
     * Reverse-geocodes through Nominatim, which answers with a single LocationMatchNominatim;
     * asList turns it into the list form that ISearchResponseListener expects.
     */
    @Override
    public ICancellable reverseGeocodeNominatim(final ReverseGeocodeOptions options, final ISearchResponseListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(SearchManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(SearchManagerException.class);
        }

        LOGGER.trace("Reverse googleGeocode with GeoPoint: {}", options.getPoint().toQueryParam());

        final IJalterenRequest request = requestFactory.reverseGeocodeNominatim(options.getPoint(), options.getResultsLocale(),
                new Response.Listener<LocationMatchNominatim>() {
                    @Override
                    public void onResponse(LocationMatchNominatim response) {
                        LOGGER.trace("reverseGeocodeGoogle Nominatim Response: {}", response);
                        listener.onResult(response.asList());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new com.jalteren.sdk.Error(error));
                    }
                });

        request.execute();

        return request;
    }
    /**
     * Convenience constructor that builds a GeocodeRequestFactory from a new RequestFactoryBuilder
     * and delegates to the main constructor, so the URL override and Places setup happen there as
     * well.
     */
    public PlacesSearchManager(Context context) {
        this(new GeocodeRequestFactory(new RequestFactoryBuilder()), context);
        initPlacesClient(context);

    }

    /**
     * Receives the single Place from fetchPlaceDetails, or an SDK Error.
     */
    public interface PlaceListener extends IDataResponseListener<Place> {

    }

    /**
     * Receives the read-only prediction list from autocomplete, which is empty rather than null
     * when the SDK returns none.
     */
    public interface AutocompleteListener extends IDataResponseListener<List<AutocompletePrediction>> {

    }

    /**
     * Shared query, center and radius settings. The recursive T lets each setter return the
     * concrete subclass for chaining; for example, new CenterSearchOptions(q,
     * p).setRadiusMeters(500) is still typed as CenterSearchOptions.
     */
    public static abstract class BaseSearchOptions<T extends BaseSearchOptions<T>>
            extends ISearchManager.BaseOptions<T> {

        public GeoPoint centerPoint;

        public String searchQuery;

        /**
         * Default radius in meters, used unless setRadiusMeters is called; buildLocationBias and
         * textSearchPlaces both read it.
         */
        public int radiusMeters = 150;

        /**
         * Both values go through the setters, so invalid input makes the constructor throw. The
         * query is set first, so when both values are bad, the query's error is the one thrown.
         * setSearchQuery can be overridden, and AutocompleteOptions' override runs here, applying
         * its stricter rule during construction.
         */
        public BaseSearchOptions(String searchQuery, GeoPoint centerPoint) {
            super();

            this.setSearchQuery(searchQuery);
            this.setCenterPoint(centerPoint);
        }

        /**
         * Get the search center coordinates
         *
         * @return the center coordinates
         */
        public GeoPoint getCenterPoint() {
            return this.centerPoint;
        }

        public String getSearchQuery() {
            return this.searchQuery;
        }

        public Integer getRadiusMeters() {
            return this.radiusMeters;
        }

        /**
         * Set the search center coordinates.
         *
         * @param centerPoint the center coordinates.
         * @return This options object.
         */
        @SuppressWarnings("unchecked")
        public T setCenterPoint(final GeoPoint centerPoint) {
            // A center that GeoPoint.isValid rejects throws code 18000, so this setter never
            // stores an invalid center.
            if (!GeoPoint.isValid(centerPoint)) {
                throw new SearchManagerException(18000);
            }

            this.centerPoint = centerPoint;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setSearchQuery(final String searchQuery) {
            // TextUtils.isEmpty treats null and "" alike, and both throw code 18002; a
            // whitespace-only query such as " " passes.
            if (TextUtils.isEmpty(searchQuery)) {
                throw new SearchManagerException(18002);
            }

            this.searchQuery = searchQuery;
            return (T) this;
        }

        /**
         * Sets the search radius.
         *
         * @param meters The search radius in meters.
         * @return This options object.
         */
        @SuppressWarnings("unchecked")
        public T setRadiusMeters(final int meters) {
            // Accepts 1 to 50000 inclusive: 0 and 50001 throw code 18003, while 50000 is stored.
            if (meters <= 0 || meters > 50000) {
                throw new SearchManagerException(18003);
            }

            this.radiusMeters = meters;

            return (T) this;
        }

        @Override
        public String toString() {
            // locale is inherited from BaseOptions, and getClass() gives the runtime subclass, so
            // an AutocompleteOptions prints as AutocompleteOptions{...}.
            return this.getClass().getSimpleName()
                    + "{"
                    + "searchQuery='" + searchQuery + '\''
                    + ", centerPoint=" + centerPoint
                    + ", radiusMeters=" + radiusMeters
                    + ", locale=" + locale
                    + '}';
        }
    }

    /**
     * Options for geocoding an address or postal code.
     */
    public static class GeocodeOptions extends ISearchManager.BaseOptions<GeocodeOptions> {
        public String address;

        /**
         * Initializes geocoding options with an address/postal code.
         *
         * @param address The address to search.
         */
        public GeocodeOptions(final String address) {
            super();
            this.setAddress(address);
        }

        /**
         * Gets the address to search.
         *
         * @return the search address.
         */
        public String getAddress() {
            return this.address;
        }

        /**
         * Sets the address to search.
         *
         * @param address The search address.
         * @return This geocoding options.
         */
        public GeocodeOptions setAddress(final String address) {
            // Null and empty addresses throw code 18001; nothing else is checked, so
            // whitespace-only text is accepted.
            if (TextUtils.isEmpty(address)) {
                throw new SearchManagerException(18001);
            }

            this.address = address;

            return this;
        }

        @Override
        public String toString() {
            return GeocodeOptions.class.getSimpleName() + "{"
                    + "address='" + address + '\''
                    + ", locale=" + locale
                    + '}';
        }
    }

    /**
     * Holds only the place ID taken from a LocationMatch or an AutocompletePrediction when the
     * object is built; fetchPlaceDetails reads it through getPlaceId.
     */
    public static final class PlaceDetailsOptions extends ISearchManager.BaseOptions<PlaceDetailsOptions> {

        public String placeId;

        public PlaceDetailsOptions(LocationMatch match) {
            if (match == null) {
                throw JalterenException.getParameterNullException("match").as(SearchManagerException.class);
            }
            // The ID is stored as returned, without checks, so an empty or null ID reaches
            // FetchPlaceRequest unchanged.
            placeId = match.getPlaceId();
        }

        public PlaceDetailsOptions(AutocompletePrediction prediction) {
            if (prediction == null) {
                throw JalterenException.getParameterNullException("match").as(SearchManagerException.class);
            }
            placeId = prediction.getPlaceId();
        }

        public String getPlaceId() {
            return placeId;
        }


        @Override
        public String toString() {
            return PlaceDetailsOptions.class.getSimpleName() + "{"
                    + "placeId='" + placeId + '\''
                    + ", locale=" + locale
                    + '}';
        }
    }

    /**
     * Autocomplete options whose query must be at least 3 characters. Overriding setSearchQuery
     * sends both construction and later updates through setQuery.
     */
    public static class AutocompleteOptions extends BaseSearchOptions<AutocompleteOptions> {
        public AutocompleteOptions(String searchQuery, GeoPoint centerPoint) {
            super(searchQuery, centerPoint);

        }

        @Override
        public AutocompleteOptions setSearchQuery(final String searchQuery) {
            setQuery(searchQuery);
            return this;
        }

        /**
         * Set the autocomplete query
         *
         * @param query this is the query that is used to do auto-complete
         * @return This autocomplete options object.
         * @exception ISearchManager.SearchManagerException Throws an exception when query parameter is not valid
         */
        public AutocompleteOptions setQuery(final String query) {

            // Null throws 18002, as in the base setter, but "" passes this check and throws 18004
            // at the length check below, where the base setter would give 18002.
            if (query == null) {
                throw new ISearchManager.SearchManagerException(18002);
            }

            // The query must be at least 3 characters long
            if (query.length() < 3) {
                // For example, "ab" throws 18004 and "abc" is stored.
                throw new ISearchManager.SearchManagerException(18004);
            }

            // The field is written directly, bypassing the base setter, whose emptiness check the
            // length rule already covers.
            this.searchQuery = query;
            return this;
        }
    }

    /**
     * Used by searchNearby. It adds no rules beyond BaseSearchOptions, so a one-character query is
     * allowed here but rejected by AutocompleteOptions.
     */
    public static class CenterSearchOptions extends BaseSearchOptions<CenterSearchOptions> {

        public CenterSearchOptions(String searchQuery, GeoPoint centerPoint) {
            super(searchQuery, centerPoint);
        }
    }
}
