/*
 * Builds route requests from option objects, sends them through a RequestFactory and passes each
 * result or error to a typed listener. Every public request method first rejects null options or a
 * null listener, then passes option values to a factory method, calls execute() on the returned
 * request and returns it as the cancel handle. Route searches go through RouteRequestTask, which
 * clones the options and can switch to an access-point request for the start point when the search
 * fails with error id 121 or 10. The option classes check each value in their setters and throw
 * RouteManagerException with a numeric id, whose message texts are registered when that exception
 * class is first loaded.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.RoutesConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.HistoricalRouteResults;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.model.UpdatedRouteResults;
import com.jalteren.sdk.model.response.RouteTravelTimeResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Route Manager is used to request point-to-point routes,
 * waypoint-based routes, as well as perform other advanced routing operations.
 */
public class RouteManager
{
    public static final Logger logger = LoggerFactory.getLogger(RouteManager.class);

    /**
     * Bounds for TravelTimeOptions.setTravelTimeIntervalMs, both inclusive: one minute is 60,000
     * ms and 1440 minutes is 86,400,000 ms.
     */
    public static final long MINIMUM_TRAVEL_TIME_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    public static final long MAXIMUM_TRAVEL_TIME_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1440);

    /**
     * The three collaborators are set once by the three-argument constructor; the no-argument
     * constructor supplies a new RequestFactory, the routes config from JalterenCore and the
     * GeolocationController instance.
     */
    public final RequestFactory requestFactory;
    public final RoutesConfig routesConfig;
    public final GeolocationController geolocationController;

    public RouteManager()
    {
        this(new RequestFactory(), JalterenCore.getConfiguration().getRoutesConfig(), GeolocationController.getInstance());
    }

    public RoutesConfig getConfiguration()
    {
        return routesConfig;
    }

    /**
     * <p>Fetches an updated route by specifying a specific route GUID and the current (geo) location.</p>
     *
     * @param options , route options usually built from a previously valid found route.
     * @param listener , expected results calls back an {@link com.jalteren.sdk.model.UpdatedRouteResults}.
     * @return a cancellable request, which is done asynchronously
     */
    public ICancellable getUpdatedRouteInfo(final UpdatedRouteOptions options, final IUpdatedRouteListener listener) {
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
        }
        if (listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
        }

        // Computed once, when the call is made; the callback below reads this captured flag, not
        // the location held in options when the response arrives.
        final boolean currentLocationValid = GeoPoint.isValid(options.getCurrentLocation());
        // RouteType is sent as its ordinal (FASTEST 0, SHORTEST 1), and the arrival flag is true
        // only when requestTimeType is ARRIVAL_TIME; a null requestTimeType gives false, as for a
        // departure.
        IJalterenRequest request = requestFactory.getUpdatedRoute(options.getRoute().getId(),
                options.getCurrentLocation(), options.getReturnBetterRoute(), options.getReturnAlternateRoute(),
                options.units, options.tolerance, options.getOutputFieldsString(),
                "all", options.useTraffic, options.routeType.ordinal(),
                options.getCollapseManeuvers(), RequestTime.ARRIVAL_TIME.equals(options.requestTimeType),
                options.requestTime, options.getRegion(), options.getLocale(),
                new Response.Listener<UpdatedRouteResults>()
                {
                    // Runs when the factory delivers a parsed response and picks which result type
                    // the listener gets.
                    @Override
                    public void onResponse(UpdatedRouteResults jsonObject)
                    {
                        // The listener type assumes the request factory parses this call's response as
                        // UpdatedRouteResults.
                        UpdatedRouteResults response = jsonObject;
                        // If current location is sent, create HistoricalRouteResults.
                        if (currentLocationValid) {
                            // Wraps the response together with the route the update was asked for,
                            // taken from options.
                            listener.onResult(new HistoricalRouteResults(response, options.getRoute()));
                        } else {
                            listener.onResult(response);
                        }
                    }
                }, new Response.ErrorListener()
                {
                    // Any transport failure is wrapped in the SDK Error type and goes only to
                    // onError; onResult is not called.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        listener.onError(new Error(error));
                    }
                }
        );

        // The request is executed before it is returned, so the caller receives a handle to a
        // request already under way and can only cancel it.
        request.execute();

        return request;
    }

    /**
     * <p>Requests an array of routes (and other relevant data).</p>
     *
     * @param options the route request options
     * @param listener , expected results calls back an {@link com.jalteren.sdk.model.RequestRouteResults}.
     * @return a cancellable request, which is done asynchronously
     */
    public ICancellable requestRoutes(RequestRouteOptions options, IRouteResponseListener listener)
    {
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
        }
        if (listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
        }
        // NaN means no bearing is known, and in that case the heading stays unset.
        float lastKnownBearing = geolocationController.getLastKnownBearing();

        // Only a heading the caller left unset is filled in, and it is written into the caller's
        // own options object before the task clones it. The cast truncates toward zero, so a
        // bearing of 359.7 becomes 359.
        if (!options.hasHeading() && !Float.isNaN(lastKnownBearing))
        {
            options.setHeading((int)lastKnownBearing);
        }
        // The task clones the options, so changes the caller makes to them after this point do not
        // reach the request.
        RouteRequestTask request = new RouteRequestTask(options, listener);

        request.execute();

        // Returns the task rather than its inner request, so cancel() reaches whichever request
        // the task is running at that moment.
        return request;
    }

    /**
     * <p>Requests travel times for a route.</p>
     *
     * @param options , travel time options built from a previously found route.
     * @param listener , expected results calls back a {@link com.jalteren.sdk.model.RouteTravelTime}.
     *
     * @return a cancellable request, which is done asynchronously
     */
    public ICancellable requestTravelTimes(TravelTimeOptions options, final ITravelTimeResponseListener listener)
    {
        if (options == null)
        {
            throw JalterenException.getOptionsRequiredException().as(RouteManagerException.class);
        }
        if (listener == null)
        {
            throw JalterenException.getCallbackRequiredException().as(RouteManagerException.class);
        }

        // The route id, count, interval, both optional times and the route origin are passed
        // through as set on TravelTimeOptions, whose setters have already checked count and
        // interval.
        IJalterenRequest request = requestFactory.getRouteTravelTimes(options.getRoute().getId(),
                                                                   options.getTravelTimeCount(),
                                                                   options.getTravelTimeIntervalMs(),
                                                                   options.getDepartureTime(),
                                                                   options.getArrivalTime(),
                                                                   options.getOrigin(),
                                                                   new Response.Listener<RouteTravelTimeResponse>()
                                                                   {
                                                                       @Override
                                                                       public void onResponse(RouteTravelTimeResponse response)
                                                                       {
                                                                           RouteTravelTimeResponse typedResponse = response;
                                                                           // A null response gives a null result to the
                                                                           // listener; otherwise the route is read from the
                                                                           // result's trip.
                                                                           RouteTravelTime route = typedResponse != null && typedResponse.getResult().getTrip().getRoute() != null ? typedResponse.getResult().getTrip().getRoute() : null;
                                                                           listener.onResult(route);
                                                                       }
                                                                   }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    listener.onError(new Error(error));
                }
            }
        );
        request.execute();

        return request;
    }

    /**
     * Requests routes. If access points are enabled and the request fails
     * with certain errors, an access point for the start point is requested
     * instead.
     */
    public class RouteRequestTask implements ICancellable
    {
        public final RequestRouteOptions options;
        public final IRouteResponseListener listener;

        /**
         * Null until execute() or executeWithoutFallback() runs, then replaced by the access-point
         * request when execute() falls back, so cancel() always targets the latest request.
         */
        public ICancellable currentRequest;
        /**
         * Set only in execute() just before the access-point request starts;
         * executeWithoutFallback() passes this value to the listener on failure.
         */
        public Error lastError;
        public final RouteManager routeManager = RouteManager.this;

        public RouteRequestTask(RequestRouteOptions options, IRouteResponseListener listener)
        {
            // Cloning copies the waypoint list into new GeoPoint objects, so the caller can reuse
            // or change its options while this task runs.
            this.options = options.clone();
            this.listener = listener;
        }

        @Override
        public void cancel()
        {
            // If neither execute method has run yet there is nothing to cancel, and the call does
            // nothing.
            if (currentRequest != null)
            {
                currentRequest.cancel();
            }
        }

        /**
         * Builds and executes one route search for the given options, sending success or a wrapped
         * error to successListener; both execute methods use it, and so can the access-point
         * listeners, which receive this task.
         */
        public final ICancellable sendRequest(final RequestRouteOptions options, final IRouteResponseListener successListener)
        {
            boolean isArrivalSearch = RequestTime.ARRIVAL_TIME.equals(options.requestTimeType);
            // getStartPoint() and getStart() both return the same start field, so the start point
            // is passed twice; "all" is a fixed argument in this position.
            IJalterenRequest request = requestFactory.findRoutes(options.getStartPoint(),
                                                              options.getEnd(),
                                                              isArrivalSearch,
                                                              options.requestTime,
                                                              options.units,
                                                              options.getWaypoints(),
                                                              options.tolerance,
                                                              options.getHeading(),
                                                              options.getNumAlternates(),
                                                              options.getOutputFieldsString(),
                                                              "all",
                                                              options.useTraffic,
                                                              options.routeType.ordinal(),
                                                              options.getCollapseManeuvers(),
                                                              options.getCriteriaString(),
                                                              options.getStart(),
                                                              options.getLocale(),
                    new Response.Listener<RequestRouteResults>()
                    {
                        @Override
                        public void onResponse(RequestRouteResults jsonObject)
                        {
                            successListener.onResult(jsonObject);
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            successListener.onError(new Error(error));
                        }
                    }
            );
            request.execute();
            return request;
        }

        /**
         * Sends the search once, with no access-point step; on error the listener gets lastError,
         * the error saved by an earlier execute() fallback, and not the error just received.
         */
        public void executeWithoutFallback()
        {
            currentRequest = sendRequest(options, new IRouteResponseListener()
            {
                @Override
                public void onResult(RequestRouteResults result)
                {
                    listener.onResult(result);
                }

                @Override
                public void onError(Error error)
                {
                    listener.onError(lastError);
                }
            });
        }

        /**
         * Runs the search; on success the listener gets the result directly, and on error the
         * handling below decides between reporting it and falling back.
         */
        public ICancellable execute()
        {
            currentRequest = sendRequest(options, new IRouteResponseListener()
            {
                @Override
                public void onResult(RequestRouteResults result)
                {
                    listener.onResult(result);
                }

                @Override
                public void onError(Error error)
                {
                    // Falls back only when access points are enabled in the routes config and the
                    // error id is 121 or 10; any other id, or access points disabled, reports the
                    // error at once.
                    if (routesConfig.useAccessPoints() && (error.getErrorId() == 121 ||
                                                           error.getErrorId() == 10))
                    {
                        // Saved before the fallback starts so the error from the first search is
                        // still available for the listener later on.
                        lastError = error;
                        IJalterenRequest request = requestFactory.getAccessPoint(options.getStartPoint(),
                                                                                       new StartAccessPointListener(RouteRequestTask.this),
                                                                                       new StartAccessPointErrorListener(RouteRequestTask.this));

                        request.execute();
                        // Replaces the finished route request so that cancel() now stops the
                        // access-point request instead.
                        currentRequest = request;
                    }
                    else
                    {
                        listener.onError(error);
                    }
                }
            });

            return this;
        }
    }

    /**
     * These three interfaces fix the result type of IDataResponseListener for updated routes,
     * travel times and route searches, each receiving onResult or onError.
     */
    public interface IUpdatedRouteListener extends IDataResponseListener<UpdatedRouteResults> {}

    public interface ITravelTimeResponseListener extends IDataResponseListener<RouteTravelTime> {}

    public interface IRouteResponseListener extends IDataResponseListener<RequestRouteResults> {}

    /**
     * Takes all dependencies from the caller, so another factory, config or geolocation source can
     * be supplied in place of the ones the default constructor uses.
     */
    public RouteManager(RequestFactory requestFactory, RoutesConfig routesConfig, GeolocationController geolocationController)
    {
        this.requestFactory       = requestFactory;
        this.routesConfig         = routesConfig;
        this.geolocationController = geolocationController;
    }

    /**
     * Holds the settings shared by route searches and route updates. T is the subclass itself, so
     * each setter returns (T) this for chaining; the cast is unchecked and is only correct when a
     * subclass passes its own type as T.
     */
    public static abstract class RouteOptionsBase<T>
    {
        public boolean speedBucketsEnabled;
        public boolean useTraffic;
        public int tolerance;
        public Date requestTime;
        public RequestTime requestTimeType;
        public RouteType routeType;
        public UserPreferences.Unit units;
        public int outputFields;
        public Locale locale;

        /**
         * Defaults: units from user preferences, output fields 98, traffic on, FASTEST, speed
         * buckets off. tolerance stays 0 and requestTime, requestTimeType and locale stay null.
         */
        public RouteOptionsBase()
        {
            units               = UserPreferences.getSettingUnits();
            outputFields        = 98;
            speedBucketsEnabled = false;
            useTraffic          = true;
            routeType           = RouteType.FASTEST;
        }

        /**
         * Copies the shared request settings, including locale.
         */
        public RouteOptionsBase(RouteOptionsBase that)
        {
            this.requestTime        = that.requestTime;
            this.requestTimeType    = that.requestTimeType;
            this.useTraffic         = that.useTraffic;
            this.routeType          = that.routeType;
            this.units              = that.units;
            this.speedBucketsEnabled = that.speedBucketsEnabled;
            this.tolerance          = that.tolerance;
            this.outputFields       = that.outputFields;
            this.locale             = that.locale;
        }

        /**
         * Zero or negative values throw 4005. A positive value with none of the bits 2, 8, 16, 32
         * or 64, such as 1 or 4, is accepted but gives an empty field string.
         */
        public T setOutputFields(int outputFields)
        {
            if (outputFields <= 0)
            {
                throw new RouteManagerException(4005);
            }
            this.outputFields = outputFields;
            return (T)this;
        }

        /**
         * Sets whether the request should be a departure-type request, or
         * an arrival-type request, using the provided time.
         *
         * @param requestTimeType The type of time being specified
         * @param requestTime     The full date/time
         *
         * @return The current settings object
         */
        public T setRouteRequestTime(RequestTime requestTimeType, Date requestTime)
        {
            // Both values are stored before the null check, so passing a null time still records
            // the type.
            this.requestTimeType = requestTimeType;
            this.requestTime     = requestTime;
            if (this.requestTime == null)
            {
                return (T)this;
            }

            // Only departure times are clamped; a departure ten minutes in the past becomes the
            // current time, while a past arrival time is kept as given.
            if (requestTimeType == RequestTime.DEPARTURE_TIME)
            {
                Date currentTime = new Date();
                if (requestTime.before(currentTime))
                {
                    this.requestTime = currentTime;
                }
            }
            return (T)this;
        }

        public T setSpeedBucketsEnabled(boolean speedBucketsEnabled)
        {
            this.speedBucketsEnabled = speedBucketsEnabled;
            return (T)this;
        }

        /**
         * Null is rejected here so that ordinal() and name() calls on routeType elsewhere have a
         * value to work on.
         */
        public T setRouteType(RouteType routeType)
        {
            if (routeType == null)
            {
                throw JalterenException.getParameterNullException("routeType").as(RouteManagerException.class);
            }
            this.routeType = routeType;
            return (T)this;
        }

        /**
         * Turns the outputFields bits into a comma-separated list in a fixed order. The default 98
         * is 64 + 32 + 2 and gives "s,p,i"; with speed buckets enabled it becomes
         * "s,p,i,SpeedBuckets". Bits 1 and 4 add nothing.
         */
        public final String getOutputFieldsString()
        {
            LinkedList<String> fields = new LinkedList<String>();

            // Output field flags map to the service's single-letter codes.
            if ((this.outputFields & 2) == 2)
            {
                fields.add("s");
            }
            if ((this.outputFields & 8) == 8)
            {
                fields.add("w");
            }
            if ((this.outputFields & 16) == 16)
            {
                fields.add("b");
            }
            if ((this.outputFields & 32) == 32)
            {
                fields.add("p");
            }
            if ((this.outputFields & 64) == 64)
            {
                fields.add("i");
            }
            if (this.speedBucketsEnabled)
            {
                fields.add("SpeedBuckets");
            }

            return TextUtils.join(",", fields);
        }

        /**
         * The fallback is read on each call, so an unset locale follows any later change to the
         * preferred locale.
         */
        public Locale getLocale()
        {
            return (this.locale == null) ? UserPreferences.getPreferredLocale() : this.locale;
        }
    }

    /**
     * Options for requesting a set of routes between two points, and
     * potentially, through waypoints.
     */
    public static final class RequestRouteOptions extends RouteOptionsBase<RequestRouteOptions> implements Cloneable
    {
        /**
         * start and end are only set through setStart and setEnd, so both hold valid points, since
         * the copy constructor copies them from an already checked object.
         */
        public GeoPoint start;
        public GeoPoint end;

        /**
         * Null or a list of up to eight valid points, as enforced by setWaypoints.
         */
        public List<GeoPoint> waypoints;
        public int numAlternates;
        /**
         * Null means no heading was given, which lets requestRoutes fill it from the last known
         * bearing.
         */
        public Integer heading;
        public boolean collapseManeuvers;

        /**
         * Bit flags read by getCriteriaString; 0 means no criteria.
         */
        public int criteria;

        /**
         * Takes the default route type and the maximum number of alternates from the global routes
         * configuration.
         */
        public RequestRouteOptions(GeoPoint start, GeoPoint end)
        {
            this(start, end, JalterenCore.getConfiguration().getRoutesConfig());
        }

        /**
         * Entrance address or POI point in WGS84 coordinates format. Specifying
         * starting point is required or an error will occur.
         *
         * @param start The intended starting point for the calculated routes.
         *
         * @return RequestRouteOptions
         */
        public RequestRouteOptions setStart(GeoPoint start)
        {
            // Invalid start points throw 4000 and leave the current value unchanged.
            if (!GeoPoint.isValid(start))
            {
                throw new RouteManagerException(4000);
            }
            this.start = start;
            return this;
        }

        /**
         * Exit address or POI point in WGS84 coordinates format. Specifying
         * destination point is required or an error will occur.
         *
         * @param end The intended end point for the calculated routes.
         *
         * @return RequestRouteOptions
         */
        public RequestRouteOptions setEnd(GeoPoint end)
        {
            // Invalid end points throw 4001 and leave the current value unchanged.
            if (!GeoPoint.isValid(end))
            {
                throw new RouteManagerException(4001);
            }
            this.end = end;
            return this;
        }

        /**
         * Null or empty lists are accepted and clear the waypoints. Each point is checked before
         * the size, so nine points with an invalid one throw 4003, while nine valid points throw
         * 4103. The caller's list itself is stored, not a copy.
         */
        public RequestRouteOptions setWaypoints(List<GeoPoint> waypoints)
        {
            boolean isValid = true;
            if (waypoints == null || waypoints.size() == 0)
            {
                isValid = true;
            }
            else
            {
                for (GeoPoint point : waypoints)
                {
                    if (!GeoPoint.isValid(point))
                    {
                        isValid = false;
                        break;
                    }
                }
            }

            if (!isValid)
            {
                throw new RouteManagerException(4003);
            }
            if (waypoints != null && waypoints.size() > 8)
            {
                throw new RouteManagerException(4103);
            }

            this.waypoints = waypoints;
            return this;
        }

        public RequestRouteOptions setNumAlternates(int numAlternates)
        {
            this.numAlternates = numAlternates;
            return this;
        }

        /**
         * Accepts 0 through 360 inclusive; 361 or -1 throws 4004.
         */
        public RequestRouteOptions setHeading(Integer heading)
        {
            if (heading < 0 || heading > 360)
            {
                throw new RouteManagerException(4004);
            }
            this.heading = heading;
            return this;
        }

        public RequestRouteOptions setCriteria(int criteria)
        {
            this.criteria = criteria;
            return this;
        }

        public List<GeoPoint> getWaypoints()
        {
            return waypoints;
        }

        /**
         * The int field is boxed here, so this getter never returns null.
         */
        public Integer getNumAlternates()
        {
            return numAlternates;
        }

        /**
         * Returns null when no heading has been set.
         */
        public Integer getHeading()
        {
            return heading;
        }

        public boolean getCollapseManeuvers()
        {
            return collapseManeuvers;
        }

        public GeoPoint getStart()
        {
            return start;
        }

        public GeoPoint getStartPoint()
        {
            return start;
        }

        public GeoPoint getEnd()
        {
            return end;
        }

        public boolean hasHeading()
        {
            return heading != null;
        }

        /**
         * Returns null when criteria is 0, and otherwise joins one letter per set bit in a fixed
         * order: 5 (1 + 4) gives "T,F". Bits above 32 are ignored, so 64 alone gives an empty
         * string, not null.
         */
        public String getCriteriaString()
        {
            LinkedList<String> localCriteria = new LinkedList<String>();

            if (this.criteria == 0)
            {
                return null;
            }

            // Criteria flags map to the service's single-letter codes.
            if ((this.criteria & 1) == 1)
            {
                localCriteria.add("T");
            }
            if ((this.criteria & 2) == 2)
            {
                localCriteria.add("H");
            }
            if ((this.criteria & 4) == 4)
            {
                localCriteria.add("F");
            }
            if ((this.criteria & 8) == 8)
            {
                localCriteria.add("V");
            }
            if ((this.criteria & 16) == 16)
            {
                localCriteria.add("E");
            }
            if ((this.criteria & 32) == 32)
            {
                localCriteria.add("C");
            }

            return TextUtils.join(",", localCriteria);
        }

        /**
         * Built with the copy constructor rather than Object.clone, so the waypoint list is
         * rebuilt with new points instead of being shared.
         */
        @Override
        public RequestRouteOptions clone()
        {
            return new RequestRouteOptions(this);
        }

        /**
         * The request time and its type are printed only when both are set, and each waypoint is
         * followed by a comma, including the last one.
         */
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(RequestRouteOptions.class.getSimpleName()).append(" = {");
            sb.append("start: \"").append(start);
            sb.append("\", end: \"").append(end);

            if (requestTime != null && requestTimeType != null)
            {
                sb.append("\", requestTimeType: \"").append(requestTimeType);
                sb.append("\", requestTime: \"").append(JalterenDateUtils.getStringFromDateUtc(requestTime));
            }

            sb.append("\", waypoints: \"[");
            if (waypoints != null)
            {
                for (GeoPoint w : waypoints)
                {
                    sb.append("{").append(w).append("},");
                }
            }

            sb.append("]\", tolerance: \"").append(String.valueOf(tolerance));
            sb.append("\", maxAlternates: \"").append(String.valueOf(numAlternates));
            sb.append("\", units: \"").append(units);
            sb.append("\", outputFields: \"").append(getOutputFieldsString());
            sb.append("\", heading: \"").append((heading == null) ? "null" : String.valueOf(heading));
            sb.append("\", useTraffic: \"").append(useTraffic);
            sb.append("\", routeType: \"").append((routeType == null) ? "" : routeType.name());
            sb.append("\", collapseManeuver: \"").append(collapseManeuvers);
            sb.append("\", criteria: \"").append(getCriteriaString());
            sb.append("\", region: \"").append(start);
            sb.append("\", locale: \"").append(getLocale());
            sb.append("\"}");

            return sb.toString();
        }

        /**
         * Start and end go through their setters, so invalid points throw 4000 or 4001 here. The
         * base constructor has already run, so routeType and numAlternates taken from the
         * configuration replace its defaults.
         */
        public RequestRouteOptions(GeoPoint start, GeoPoint end, RoutesConfig configuration)
        {
            this.setStart(start);
            this.setEnd(end);
            this.collapseManeuvers = true;
            this.criteria          = 0;

            this.routeType      = configuration.getDefaultType();
            this.numAlternates  = configuration.getMaxAlternative();
        }

        /**
         * Each waypoint is rebuilt from its latitude and longitude. Start, end and the Integer
         * heading are shared by reference.
         */
        public RequestRouteOptions(RequestRouteOptions that)
        {
            super(that);

            this.start = that.start;
            this.end   = that.end;

            if (that.waypoints != null)
            {
                this.waypoints = new ArrayList<GeoPoint>(that.waypoints.size());
                for (GeoPoint point : that.waypoints)
                {
                    GeoPoint clone = new GeoPoint(point.getLatitude(), point.getLongitude());
                    this.waypoints.add(clone);
                }
            }

            this.numAlternates      = that.numAlternates;
            this.heading            = that.heading;
            this.collapseManeuvers  = that.collapseManeuvers;
            this.criteria                       = that.criteria;
        }
    }

    /**
     * Holds the settings for a travel-time request on a route that has already been found; the
     * constructor checks route, count and interval through their setters.
     */
    public static final class TravelTimeOptions
    {
        public Route route;
        public int travelTimeCount;
        public long travelTimeIntervalMs;
        public Date departureTime;
        public Date arrivalTime;

        public TravelTimeOptions(Route route, int travelTimeCount, long travelTimeIntervalMs)
        {
            this.setRoute(route);
            this.setTravelTimeCount(travelTimeCount);
            this.setTravelTimeIntervalMs(travelTimeIntervalMs);

            // Make sure we default them both to null.
            this.departureTime = null;
            this.arrivalTime   = null;
        }

        public Route getRoute()
        {
            return route;
        }

        /**
         * Relies on route being non-null, which the constructor ensures by calling setRoute.
         */
        public GeoPoint getOrigin()
        {
            return route.getOrigin();
        }

        public int getTravelTimeCount()
        {
            return travelTimeCount;
        }

        public long getTravelTimeIntervalMs()
        {
            return travelTimeIntervalMs;
        }

        public Date getDepartureTime()
        {
            return departureTime;
        }

        public Date getArrivalTime()
        {
            return arrivalTime;
        }

        public TravelTimeOptions setRoute(Route route)
        {
            // A route needs at least two points; null, a null point list, or a list of zero or one
            // point throws 4006.
            boolean isInvalid = route == null || route.getPoints() == null || route.getPoints().size() <= 1;
            if (isInvalid)
            {
                throw new RouteManagerException(4006);
            }
            this.route = route;
            return this;
        }

        public TravelTimeOptions setTravelTimeCount(int travelTimeCount)
        {
            // Accepts 1 through 96 inclusive; 0 or 97 throws 4101.
            if (travelTimeCount < 1 || travelTimeCount > 96)
            {
                throw new RouteManagerException(4101);
            }
            this.travelTimeCount = travelTimeCount;

            return this;
        }

        public TravelTimeOptions setTravelTimeIntervalMs(long travelTimeIntervalMs)
        {
            // 30,000 ms is below the one-minute minimum and throws 4102, while exactly 60,000 ms
            // is accepted.
            if (travelTimeIntervalMs < RouteManager.MINIMUM_TRAVEL_TIME_INTERVAL_MS
                    || travelTimeIntervalMs > RouteManager.MAXIMUM_TRAVEL_TIME_INTERVAL_MS)
            {
                throw new RouteManagerException(4102);
            }
            this.travelTimeIntervalMs = travelTimeIntervalMs;

            return this;
        }

        /**
         * Departure and arrival times are not checked, and both can be set at the same time.
         */
        public TravelTimeOptions setDepartureTime(Date departureTime)
        {
            this.departureTime = departureTime;

            return this;
        }

        public TravelTimeOptions setArrivalTime(Date arrivalTime)
        {
            this.arrivalTime = arrivalTime;

            return this;
        }

        @Override
        public String toString()
        {
            return TravelTimeOptions.class.getSimpleName() + " = {"
                + "route: \"" + route
                + "\", travelTimeCount: \"" + String.valueOf(travelTimeCount)
                + "\", travelTimeInterval: \"" + String.valueOf(travelTimeIntervalMs)
                + "\", departureTime: \"" + JalterenDateUtils.getStringFromDateUtc(departureTime)
                + "\", arrivalTime: \"" + JalterenDateUtils.getStringFromDateUtc(arrivalTime)
                + "\"}";
        }
    }

    /** Options for requesting the latest turn-by-turn and updated route information. */
    public static final class UpdatedRouteOptions extends RouteOptionsBase<UpdatedRouteOptions> implements Cloneable
    {
        /**
         * Always holds a route with a non-empty id, because setRoute throws 4006 otherwise.
         */
        public Route route;
        /**
         * May be null; getUpdatedRouteInfo returns HistoricalRouteResults only when this holds a
         * valid point.
         */
        public GeoPoint currentLocation;
        public boolean returnBetterRoute;
        public boolean returnAlternateRoute;
        public boolean collapseManeuvers;

        /**
         * Asks for no better or alternate route and gives no current location.
         */
        public UpdatedRouteOptions(Route route)
        {
            this(route, null, false, false);
        }

        public UpdatedRouteOptions(Route route, GeoPoint currentLocation, boolean returnBetterRoute,
            boolean returnAlternateRoute)
        {
            this.setRoute(route);
            this.setCurrentLocation(currentLocation);
            this.setReturnBetterRoute(returnBetterRoute);
            this.setReturnAlternateRoute(returnAlternateRoute);
            // Only this constructor turns collapseManeuvers on; the other constructors leave it as
            // given or at the boolean default.
            this.collapseManeuvers = true;
        }

        /**
         * Copies the shared settings of a route search, then sets the route. currentLocation stays
         * null and collapseManeuvers keeps the boolean default false.
         */
        public UpdatedRouteOptions(Route route, RequestRouteOptions options)
        {
            super(options);
            this.setRoute(route);
        }

        /**
         * Desired route from a prior findRoutes call. This value is required
         * in order to complete this request or an error will occur.
         *
         * @param route The desired route from a prior findRoutes call.
         *
         * @return The current settings object.
         */
        public UpdatedRouteOptions setRoute(Route route)
        {
            // An empty or null id throws 4006, as does a null route.
            if (route == null || TextUtils.isEmpty(route.getId()))
            {
                throw new RouteManagerException(4006);
            }
            this.route = route;
            return this;
        }

        public UpdatedRouteOptions setCurrentLocation(GeoPoint currentLocation)
        {
            // Null is allowed and clears the location; only a non-null point that fails validation
            // throws 4007.
            if (currentLocation != null && !GeoPoint.isValid(currentLocation))
            {
                throw new RouteManagerException(4007);
            }
            this.currentLocation = currentLocation;
            return this;
        }

        public UpdatedRouteOptions setReturnBetterRoute(boolean returnBetterRoute)
        {
            this.returnBetterRoute = returnBetterRoute;
            return this;
        }

        public UpdatedRouteOptions setReturnAlternateRoute(boolean returnAlternateRoute)
        {
            this.returnAlternateRoute = returnAlternateRoute;
            return this;
        }

        public GeoPoint getCurrentLocation()
        {
            return currentLocation;
        }

        public Route getRoute()
        {
            return route;
        }

        public boolean getReturnBetterRoute()
        {
            return returnBetterRoute;
        }

        public boolean getReturnAlternateRoute()
        {
            return returnAlternateRoute;
        }

        /**
         * Uses the route's origin and, when that is null, the current location; the result is null
         * when both are null.
         */
        public GeoPoint getRegion()
        {
            GeoPoint geoPt = route.getOrigin();
            if (geoPt == null)
            {
                geoPt = currentLocation;
            }

            return geoPt;
        }

        public boolean getCollapseManeuvers()
        {
            return collapseManeuvers;
        }

        /**
         * Shares the route and rebuilds currentLocation as a new GeoPoint.
         */
        @Override
        public UpdatedRouteOptions clone()
        {
            return new UpdatedRouteOptions(this);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(UpdatedRouteOptions.class.getSimpleName()).append(" = {");
            sb.append("route: \"").append(route);
            sb.append("\", currentLocation: \"").append(currentLocation);
            sb.append("\", returnBetterRoute: \"").append(returnBetterRoute);
            sb.append("\", returnAlternateRoute: \"").append(returnAlternateRoute);
            sb.append("\", tolerance: \"").append(String.valueOf(tolerance));
            sb.append("\", units: \"").append(units);
            sb.append("\", outputFields: \"").append(getOutputFieldsString());
            sb.append("\", useTraffic: \"").append(useTraffic);
            sb.append("\", routeType: \"").append(routeType.name());
            sb.append("\", collapseManeuvers: \"").append(collapseManeuvers);

            // The request time and its type are printed only when both are set.
            if (requestTime != null && requestTimeType != null)
            {
                sb.append("\", requestTimeType: \"").append(requestTimeType);
                sb.append("\", requestTime: \"").append(JalterenDateUtils.getStringFromDateUtc(requestTime));
            }
            sb.append("\", region: \"").append(getRegion());
            sb.append("\", locale: \"").append(getLocale());
            sb.append("\"}");
            return sb.toString();
        }

        /**
         * The route is shared by reference, while currentLocation is rebuilt from its latitude and
         * longitude.
         */
        public UpdatedRouteOptions(UpdatedRouteOptions that)
        {
            super(that);

            this.route                       = that.route;
            this.currentLocation             = (that.currentLocation != null) ?
                                               new GeoPoint(that.currentLocation.getLatitude(), that.currentLocation.getLongitude()) :
                                               null;
            this.returnBetterRoute           = that.returnBetterRoute;
            this.returnAlternateRoute        = that.returnAlternateRoute;
            this.collapseManeuvers           = that.collapseManeuvers;
        }
    }

    /**
     * The request methods compare the type with equals and pass only whether it is ARRIVAL_TIME to
     * the factory; setRouteRequestTime clamps only DEPARTURE_TIME.
     */
    public static enum RequestTime
    {
        DEPARTURE_TIME,
        ARRIVAL_TIME
    }

    /**
     * Sent to the factory as ordinal(), so reordering these constants changes the values the
     * requests send.
     */
    public static enum RouteType
    {
        FASTEST,
        SHORTEST
    }

    /**
     * The static block adds the message text for each id to the inherited messages map when this
     * class is first loaded, before any instance is built.
     */
    public static final class RouteManagerException extends JalterenException
    {
        static {
            messages.put(4005, "Invalid output fields.");
            messages.put(4000, "Start point is not valid.");
            messages.put(4001, "End point is not valid.");
            messages.put(4002, "Tolerance is not valid.");
            messages.put(4003, "One or more waypoints is invalid.");
            messages.put(4004, "Heading is not valid.");
            messages.put(4101, "Invalid travel time count.");
            messages.put(4102, "Invalid travel time interval.");
            messages.put(4006, "Invalid input route.");
            messages.put(4007, "Current location is not valid.");
            messages.put(4103, "Too many waypoints were passed in the particular setter");
        }

        /**
         * Looks up the message for the id in the messages map filled above.
         */
        public RouteManagerException(int id)
        {
            super(id);
        }

        public RouteManagerException(String developerMessage, int id)
        {
            super(developerMessage, id);
        }
    }
}
