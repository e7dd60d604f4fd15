package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.PoiMatch;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.GmlUtil;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The POI (point of interest) Manager provides interfaces to the JALTEREN POI
 * search services
 */
public class PoiManager {
    /**
     * One logger per instance, named for this class, so every manager instance writes to the same
     * category.
     */
    private final Logger logger = LoggerFactory.getLogger(PoiManager.class);

    private final RequestFactory factory;
    private final SdkConfigManager configManager;

    /**
     * @param service RequestFactory
     * @param manager SdkConfigManager
     */
    PoiManager(RequestFactory service, SdkConfigManager manager) {
        this.factory = service;
        this.configManager = manager;
    }

    /**
     * Uses the shared config singleton and a new request factory; the two-argument constructor
     * lets callers supply both.
     */
    PoiManager() {
        this(new RequestFactory(), SdkConfigManager.getInstance());
    }

    /**
     * Gets a list of POIs from center point with specified range, category, and other filter parameters.
     *
     * @param options  collection of options to create targeted search
     * @param callback callback that will be notified upon completion
     * @return a handle to the request that will execute the service call
     */
    public final ICancellable getTargetedListOfPoiFromGeoPoint(PoiTargetedSearchFromCenterOptions options,
                                                               final ITargetedPoiSearchResponseListener callback) {
        // Both arguments are checked before any request is built, so a missing argument throws and
        // no service call is made.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(PoiManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(PoiManagerException.class);
        }

        // toString serializes every field of the options with Gson, including the fields inherited
        // from the base options.
        logger.debug("Get targeted POI's with Options : {}.", options.toString());

        // The request is created and executed at once; the returned handle can cancel it while it
        // is in flight.
        return factory.createTargetedPoiSearchRequestForSingleLocation(
                options.getRange(),
                options.getSearchQuery(),
                options.getMaxResults(),
                options.getUnits(),
                options.getOutputFields(),
                options.getCountry(),
                options.getPoiFilter(),
                options.getCenterPoint(),
                new Response.Listener<PoiMatch>() {
                    @Override
                    public final void onResponse(PoiMatch response) {
                        logger.trace("PoiMatch Response: {}.", response);
                        callback.onResult(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        logger.trace("PoiMatch Error: {}.", error);
                        // The transport error is wrapped in an SDK Error, so listeners never
                        // receive a VolleyError directly.
                        callback.onError(new Error(error));
                    }
                }
        ).execute();
    }

    /**
     * Gets a list of POIs along a specified route with specified range, category, and other filter parameters.
     *
     * @param options  collection of options to create targeted search
     * @param callback callback that will be notified upon completion
     * @return a handle to the request that will execute the service call
     */
    public final ICancellable getTargetedListOfPoiAlongRoute(PoiTargetedSearchAlongRouteOptions options,
                                                             final ITargetedPoiSearchResponseListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(PoiManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(PoiManagerException.class);
        }

        logger.debug("Get targeted POI's with Options : {}.", options.toString());

        // Search focus comes first here, before max results; that is the argument order this
        // factory method expects.
        return factory.createTargetedPoiSearchRequestForRoutePoints(
                options.getRange(),
                options.getSearchQuery(),
                options.getSearchFocus(),
                options.getMaxResults(),
                options.getUnits(),
                options.getOutputFields(),
                options.getCountry(),
                options.getPoiFilter(),
                options.getRoutePoints(),
                options.getPointOnRoute(),
                new Response.Listener<PoiMatch>() {
                    @Override
                    public final void onResponse(PoiMatch response) {
                        logger.trace("PoiMatch Response: {}.", response);
                        callback.onResult(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        logger.trace("PoiMatch Error: {}.", error);
                        callback.onError(new Error(error));
                    }
                }
        ).execute();
    }

    /**
     * Retrieve an address from a lat,long point.
     *
     * @param options  collection of options to create targeted search
     * @param callback callback that will be notified upon completion
     * @return a handle to the request that will execute the service call
     */
    public ICancellable reverseLocationLookup(ReverseLocationLookupOptions options,
                                              final IReverseLocationLookupResponseListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(PoiManagerException.class);
        }

        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(PoiManagerException.class);
        }

        logger.debug("reverseLocationLookup with options: {}", options.toString());

        // Unlike the targeted searches, this passes the GeoPoint object itself rather than a
        // query-string form of it.
        return factory.createReverseLocationLookupRequest(
                options.getPoint(), options.getRange(), options.getMaxResults(), new Response.Listener<PoiMatch>() {
                    @Override
                    public final void onResponse(PoiMatch response) {
                        logger.trace("Response: {}.", response);
                        callback.onResult(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        callback.onError(new Error(error));
                    }
                }
        ).execute();
    }

    /**
     * Exception thrown by PoiManager
     */
    public static final class PoiManagerException extends JalterenException {
        private static final long serialVersionUID = 1L;
        /**
         * Codes run from 18000 to 18007. New codes should continue above 18007 so they do not
         * collide with existing ones.
         */
        private static final int BASE_ERROR_CODE = 18000;

        public static final int INVALID_POINT = BASE_ERROR_CODE;
        public static final int INVALID_RANGE = BASE_ERROR_CODE + 1;
        public static final int INVALID_MAX_RESULTS = BASE_ERROR_CODE + 2;
        public static final int PARAMETER_ROUTE_POINTS_NULL = BASE_ERROR_CODE + 3;
        public static final int PARAMETER_POLYGON_POINTS_NULL = BASE_ERROR_CODE + 4;
        public static final int PARAMETER_ROUTE_POINTS_INVALID = BASE_ERROR_CODE + 5;
        public static final int PARAMETER_POLYGON_POINTS_INVALID = BASE_ERROR_CODE + 6;
        public static final int PARAMETER_POINT_NOT_ALONG_ROUTE = BASE_ERROR_CODE + 7;


        static {
            // These messages go into the map inherited from JalterenException, once, when this class
            // is loaded.
            errorMap.put(INVALID_POINT, "GeoPoint not valid.");
            errorMap.put(INVALID_RANGE, "Range not valid.");
            errorMap.put(INVALID_MAX_RESULTS, "Max Results not valid.");
            errorMap.put(PARAMETER_ROUTE_POINTS_NULL, "Route Points Null.");
            errorMap.put(PARAMETER_ROUTE_POINTS_INVALID, "Route Points Not Valid.");
            errorMap.put(PARAMETER_POLYGON_POINTS_NULL, "Polygon Points Null.");
            errorMap.put(PARAMETER_POLYGON_POINTS_INVALID, "Polygon Points Not Valid.");
            errorMap.put(PARAMETER_POINT_NOT_ALONG_ROUTE, "Passed in Point is not along the current Route.");
        }

        PoiManagerException(String message, int errorCode) {
            super(message, errorCode);
        }

        PoiManagerException(int errorCode) {
            super(errorCode);
        }
    }

    public interface ITargetedPoiSearchResponseListener extends IDataResponseListener<PoiMatch> {
    }

    public interface IReverseLocationLookupResponseListener extends IDataResponseListener<PoiMatch> {
    }

    /**
     * POI Search starting at center point
     */
    public static final class PoiTargetedSearchFromCenterOptions
            extends BaseTargetedSearchOptions<PoiTargetedSearchFromCenterOptions> {
        private String centerPoint;
        private Double range;

        /**
         * Constructor
         *
         * @param geoPoint - the center point
         */
        public PoiTargetedSearchFromCenterOptions(GeoPoint geoPoint) {
            // DEFAULT_RANGE is a base-class field. It is already set here because the base
            // constructor and its field initializers run before this body.
            range = DEFAULT_RANGE;
            setCenterPoint(geoPoint);
        }

        public PoiTargetedSearchFromCenterOptions setCenterPoint(GeoPoint point) {
            // The point is validated and then stored only as its query-parameter string; the
            // GeoPoint itself is not kept.
            if (!GeoPoint.isValid(point)) {
                throw new PoiManagerException(PoiManagerException.INVALID_POINT);
            }

            this.centerPoint = point.toQueryParam();
            return this;
        }

        /**
         * Sets the range
         *
         * @param newRange - the range
         * @return self
         */
        public PoiTargetedSearchFromCenterOptions setRange(Double newRange) {
            // Null is accepted and clears the range. Zero or a negative value is rejected, and the
            // current range stays as it was.
            if (newRange != null && newRange <= 0) {
                throw new PoiManagerException(PoiManagerException.INVALID_RANGE);
            }

            this.range = newRange;

            return this;
        }

        /**
         * Gets the Center point used to initiate the Search
         *
         * @return String latitudinal/longitudinal point
         */
        public String getCenterPoint() {
            return centerPoint;
        }

        /**
         * Gets the range used to define the distance from source center point.
         *
         * @return Double
         */
        public Double getRange() {
            return range;
        }

        @Override
        public final String toString() {
            return this.getClass().getSimpleName() + "{" + new Gson().toJson(this) + "}";
        }
    }

    /**
     * POI Search starting along a route
     */
    public static final class PoiTargetedSearchAlongRouteOptions
            extends BaseTargetedSearchOptions<PoiTargetedSearchAlongRouteOptions> {
        private String routePoints;
        private String pointOnRoute;
        private Double range;
        private SearchFocus searchFocus;

        /**
         * Constructor
         *
         * @param route - the route
         */
        public PoiTargetedSearchAlongRouteOptions(Route route) {
            // The defaults are assigned before the route is set. If the route is rejected, the
            // constructor throws and the half-built options are never returned.
            searchFocus = SearchFocus.BOTH;
            range = DEFAULT_RANGE;
            setRoutePoints(route);
        }

        /**
         * Constructor
         *
         * @param route     - the route
         * @param geoPoints - a point along the route
         */
        public PoiTargetedSearchAlongRouteOptions(Route route, GeoPoint geoPoints) {
            searchFocus = SearchFocus.BOTH;
            range = DEFAULT_RANGE;
            // The route must be set first. setRoutePoints rejects a null route before
            // setPointOnRoute hands that route to a RouteTracker.
            setRoutePoints(route);
            setPointOnRoute(route, geoPoints);
        }

        /**
         * Set the route points (at most the first 200 are used)
         *
         * @param route - the route
         */
        public PoiTargetedSearchAlongRouteOptions setRoutePoints(Route route) {
            if (route == null) {
                throw new PoiManagerException(PoiManagerException.PARAMETER_ROUTE_POINTS_NULL);
            }

            // check if route is valid
            for (GeoPoint geoPoint : route.getPoints()) {
                if (!GeoPoint.isValid(geoPoint)) {
                    throw new PoiManagerException(PoiManagerException.PARAMETER_ROUTE_POINTS_INVALID);
                }
            }

            // Only the first 200 points are converted to GML. For example, a route of 350 points
            // sends points 0 to 199.
            if (route.getPoints().size() > 200) {
                this.routePoints = convertRouteToString(route.getPoints().subList(0, 200));
            } else {
                this.routePoints = convertRouteToString(route);
            }

            return this;
        }

        /**
         * Sets the Searchable Point along the provided route
         *
         * @param geoPoint - the point (must be on the route)
         */
        private void setPointOnRoute(Route route, GeoPoint geoPoint) {
            // The point must be valid and must lie on the route as judged by RouteTracker.
            // Otherwise the constructor throws and pointOnRoute stays unset.
            if (!GeoPoint.isValid(geoPoint)) {
                throw new PoiManagerException(PoiManagerException.INVALID_POINT);
            }

            RouteTracker routeTracker = new RouteTracker();
            routeTracker.setRoute(route);

            // RouteTracker works with Maps LatLng, so the GeoPoint is converted before the
            // on-route test.
            LatLng currPoint = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());

            if (!routeTracker.isOnRoute(currPoint)) {
                throw new PoiManagerException(PoiManagerException.PARAMETER_POINT_NOT_ALONG_ROUTE);
            }

            this.pointOnRoute = geoPoint.toQueryParam();
        }

        /**
         * Sets the range
         *
         * @param newRange - the range
         * @return self
         */
        public PoiTargetedSearchAlongRouteOptions setRange(Double newRange) {
            if (newRange != null && newRange <= 0) {
                throw new PoiManagerException(PoiManagerException.INVALID_RANGE);
            }

            this.range = newRange;

            return this;
        }

        // Converts the route points to GML
        private String convertRouteToString(Route route) {
            return convertRouteToString(route.getPoints());
        }

        private String convertRouteToString(List<GeoPoint> routePoints) {
            return GmlUtil.convertRouteToGml(routePoints);
        }

        /**
         * Gets the point along the route where the search will revolve around
         *
         * @return String which represents a GeoPoint
         */
        public String getPointOnRoute() {
            return pointOnRoute;
        }

        /**
         * Gets the route points set to search from in GML format
         *
         * @return String represents a list of GeoPoints
         */
        public String getRoutePoints() {
            return routePoints;
        }

        /**
         * Gets the Search Range used to searching around the
         * PointOnRoute/PointAlongRoute
         *
         * @return Double
         */
        public Double getRange() {
            return range;
        }

        /**
         * Gets the Search focus on the route.<br>
         * Valid values will be either "AHEAD" or "BOTH" (default).
         *
         * @return String
         */
        public String getSearchFocus() {
            // Returns the enum name, so the service receives "AHEAD" or "BOTH".
            return searchFocus.toString();
        }

        public enum SearchFocus {
            AHEAD,
            BOTH;
        }

        @Override
        public final String toString() {
            return this.getClass().getSimpleName() + "{" + new Gson().toJson(this) + "}";
        }
    }

    /**
     * Abstract search options, includes common fields and members to be inherited by other search options.
     *
     * @param <T> the concrete options type returned by the setters
     */
    protected abstract static class BaseTargetedSearchOptions<T extends BaseTargetedSearchOptions> {

        public enum OutputFields {
            ALL,
            MIN;
        }

        public enum PoiFilter {
            ALL("All"),
            // Returns just non-jalteren points of interest
            NON_JALTEREN_POI("NonJalterenPOI"),
            // Returns just jalteren points of interest
            JALTEREN_POI("JalterenPOI");

            private final String name;

            private PoiFilter(String s) {
                name = s;
            }

            /**
             * The service receives these mixed-case names (for example "NonJalterenPOI"), not the
             * enum constant names.
             */
            public String toString() {
                return name;
            }
        }

        private String searchQuery;
        private int maxResults;
        private UserPreferences.Unit units;
        private PoiFilter poiFilter;
        private OutputFields outputFields;
        private String countryCodeInIso;
        /**
         * This is an instance field rather than a constant, so it is initialized before the
         * subclass constructors read it.
         */
        protected Double DEFAULT_RANGE = .0947d;

        protected BaseTargetedSearchOptions() {
            // Defaults: 5 results, miles, all POI sources, minimal output, and an empty country
            // code for all countries.
            maxResults = 5;
            units = UserPreferences.Unit.MILES; // default units is miles
            poiFilter = PoiFilter.ALL;
            outputFields = OutputFields.MIN;
            countryCodeInIso = "";
        }

        /**
         * Sets the units used in the search
         *
         * @param newUnits - the unit used for the search
         * @return self
         */
        @SuppressWarnings("unchecked")
        public T setUnits(UserPreferences.Unit newUnits) {
            this.units = newUnits;

            return (T) this;
        }

        /**
         * Sets the filter type (default is all)
         *
         * @param filter - the filter: <ul>
         *               <li>all
         *               <li>jalteren
         *               <li>non-jalteren
         *               </ul>
         */
        @SuppressWarnings("unchecked")
        public T setFilter(PoiFilter filter) {
            poiFilter = filter;
            return (T) this;
        }

        /**
         * Sets the country ISO code. (leave empty for all countries)
         *
         * @param country the ISO country code
         * @return self
         */
        @SuppressWarnings("unchecked")
        public T setCountry(String country) {
            countryCodeInIso = country;
            return (T) this;
        }

        /**
         * Set the level of output fields for the response. default is minimal
         *
         * @param newRetType - the return type (minimal or all)
         * @return self
         */
        @SuppressWarnings("unchecked")
        public T setOutputFields(OutputFields newRetType) {
            outputFields = newRetType;
            return (T) this;
        }

        /**
         * Set the maximum number of results.
         *
         * @param maxResults - the maximum number of results for the search
         * @return self
         */
        @SuppressWarnings("unchecked")
        public T setMaxResults(int maxResults) {
            // Zero or a negative value throws and leaves the previous maximum in place.
            if (maxResults <= 0) {
                throw new PoiManagerException(PoiManagerException.INVALID_MAX_RESULTS);
            }

            this.maxResults = maxResults;
            return (T) this;
        }

        /**
         * Sets the search term used as the filter
         *
         * @param query - the search term
         * @return self
         */
        @SuppressWarnings("unchecked")
        public T setSearchQuery(String query) {
            this.searchQuery = query;
            return (T) this;
        }

        public int getMaxResults() {
            return maxResults;
        }

        /**
         * The unit is sent as its ordinal, so reordering UserPreferences.Unit changes the value
         * the service receives.
         */
        public int getUnits() {
            return units.ordinal();
        }

        public String getPoiFilter() {
            return poiFilter.toString();
        }

        public String getCountry() {
            return countryCodeInIso;
        }

        /**
         * OutputFields does not override toString, so this yields "ALL" or "MIN".
         */
        public String getOutputFields() {
            return outputFields.toString();
        }

        public String getSearchQuery() {
            return searchQuery;
        }

    }

    /**
     * Reverse Location Lookup
     */
    public static final class ReverseLocationLookupOptions {
        private static final int DEFAULT_MAX_RESULTS = 1;
        private static final int DEFAULT_RANGE = 61;
        private GeoPoint point;
        private int maxResults;
        private int range;

        /**
         * The defaults go through the setters, so they are checked the same way as values a caller
         * supplies. The point is checked first.
         */
        public ReverseLocationLookupOptions(GeoPoint point) {
            setPoint(point);
            setRange(DEFAULT_RANGE);
            setMaxResults(DEFAULT_MAX_RESULTS);
        }

        /**
         * Set the point to retrieve POI from
         *
         * @param point GeoPoint source point
         * @return self
         */
        public ReverseLocationLookupOptions setPoint(GeoPoint point) {
            if (!GeoPoint.isValid(point)) {
                throw new PoiManagerException(PoiManagerException.INVALID_POINT);
            }
            this.point = point;
            return this;
        }

        final GeoPoint getPoint() {
            return point;
        }

        /**
         * Set the range in which to search.
         *
         * @param range int range
         * @return self
         */
        public ReverseLocationLookupOptions setRange(int range) {
            // This range is an int, unlike the Double range of the targeted searches; it must be
            // at least 1.
            if (range <= 0) {
                throw new PoiManagerException(PoiManagerException.INVALID_RANGE);
            }
            this.range = range;
            return this;
        }

        final int getRange() {
            return range;
        }

        /**
         * Set the max results to return with in the service call.
         *
         * @param max result to return
         * @return self
         */
        public ReverseLocationLookupOptions setMaxResults(int max) {
            if (max <= 0) {
                throw new PoiManagerException(PoiManagerException.INVALID_MAX_RESULTS);
            }
            this.maxResults = max;
            return this;
        }

        final int getMaxResults() {
            return maxResults;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + ":" + new Gson().toJson(this);
        }

    }

    public static final class PoiTargetedSearchInPolygonOptions
            extends BaseTargetedSearchOptions<PoiTargetedSearchInPolygonOptions> {
        private String polygonPoints;

        /**
         * Constructor
         *
         * @param polygonPoints - the polygon points that define the area to be searched.
         */
        public PoiTargetedSearchInPolygonOptions(List<GeoPoint> polygonPoints) {
            setPolygonPoints(polygonPoints);
        }

        /**
         * Set the polygon points (ordered) used to represent the search area
         *
         * @param polygonPoints - List of GeoPoints (delimiting the polygon/search area)
         * @return self
         */
        public PoiTargetedSearchInPolygonOptions setPolygonPoints(List<GeoPoint> polygonPoints) {
            // Polygon points are not truncated, unlike route points. An empty list passes
            // validation and is converted as given.
            if (polygonPoints == null) {
                throw new PoiManagerException(PoiManagerException.PARAMETER_POLYGON_POINTS_NULL);
            }

            // check if polygon is valid
            for (GeoPoint geoPoint : polygonPoints) {
                if (!GeoPoint.isValid(geoPoint)) {
                    throw new PoiManagerException(PoiManagerException.PARAMETER_POLYGON_POINTS_INVALID);
                }
            }

            // The list is converted to GML once, here. Changing the caller's list later does not
            // affect the stored string.
            this.polygonPoints = convertPolygonToString(polygonPoints);
            return this;
        }

        /**
         * Get the polygon points that define the search area to be searched
         *
         * @return String represents the point objects (in GML format)
         */
        public String getPolygonPoints() {
            return this.polygonPoints;
        }

        /**
         * Convert the polygon points into GML format
         *
         * @param polygonPoints - List of GeoPoints
         * @return String represents the list polygonPoints
         */
        private String convertPolygonToString(List<GeoPoint> polygonPoints) {
            return GmlUtil.convertRouteToPolygonGml(polygonPoints);
        }

        @Override
        public final String toString() {
            return this.getClass().getSimpleName() + "{" + new Gson().toJson(this) + "}";
        }
    }
}
