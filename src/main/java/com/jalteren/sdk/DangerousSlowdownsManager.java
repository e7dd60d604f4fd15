/*
 * Requests dangerous slowdowns for a box or a radius through the RequestFactory and hands a
 * filtered list to the caller's listener. Each get method checks its options and callback, builds
 * a request with success and error listeners, executes it and returns it as the cancel handle. On
 * success, SeverityFilter keeps the items whose severity is enabled in the options' Flags. The box
 * path then also runs DuplicateSlowdownFilter, whose static map of first-seen times is shared by
 * every filter instance. Failures reach the listener as Error objects, and the options classes
 * check their corners, center, radius, units and severity as each is set.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.config.DangerousSlowdownsConfig;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.response.DangerousSlowdownsResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DangerousSlowdownsManager {
    public static final Logger logger = LoggerFactory.getLogger(DangerousSlowdownsManager.class);

    public final RequestFactory requester;
    public final DangerousSlowdownsConfig config;

    public DangerousSlowdownsManager() {
        this(new RequestFactory(), JalterenCore.getConfiguration().getDangerousSlowdownsConfig());
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Lets the caller supply the request factory and config; the no-argument constructor takes
     * them from a new RequestFactory and JalterenCore.getConfiguration().
     */
    public DangerousSlowdownsManager(RequestFactory requester, DangerousSlowdownsConfig config) {
        this.requester = requester;
        this.config = config;
    }

    /**
     * Returns the configuration of this class initialized from JalterenCore.
     *
     * @return Instance of configuration.
     */
    public DangerousSlowdownsConfig getConfiguration() {
        return config;
    }

    /**
     * Gets a list of {@link DangerousSlowdown}s for a specified region.
     *
     * @param options  Options for the request.
     * @param callback Where resulting and error events will be reported.
     * @return Request object that can be used to cancel.
     */
    public final ICancellable getDangerousSlowdownsInBox(final DangerousSlowdownsBoxOptions options,
                                                         final IDangerousSlowdownsResponseListener callback) {
        // Both checks run before any request is built, so a null argument throws synchronously
        // instead of reaching the callback.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(DangerousSlowdownsManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(DangerousSlowdownsManagerException.class);
        }

        // The listeners run when the request completes, and options.getSeverity2() is read inside
        // them, so the severity set on options at response time is the one applied.
        IJalterenRequest request = requester.getDangerousSlowdownsInBox(
                options.getCorner1(),
                options.getCorner2(),
                options.getUnits(),
                new com.android.volley.Response.Listener<DangerousSlowdownsResponse>() {
                    @Override
                    public void onResponse(DangerousSlowdownsResponse response) {
                        // Severity filtering runs first, so the duplicate filter only records IDs
                        // of slowdowns that passed it; each response gets a new
                        // DuplicateSlowdownFilter, but they all share the static storedTimes map.
                        List<DangerousSlowdown> filteredSeverityDangerousSlowdowns = CollectionUtils.filter(
                                response.getResultAsList(), new SeverityFilter(options.getSeverity2()));
                        List<DangerousSlowdown> filteredNonDuplicateDangerousSlowdowns = CollectionUtils.filter(filteredSeverityDangerousSlowdowns,new DuplicateSlowdownFilter());
                        callback.onResult(filteredNonDuplicateDangerousSlowdowns);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Wrapping the VolleyError gives the listener an Error whose type tells
                        // network, server and SDK failures apart.
                        callback.onError(new Error(error));
                    }
                });

        // The request is started here and the same object is returned, so the caller can cancel
        // it.
        request.execute();

        return request;
    }

    /**
     * Gets a list of {@link DangerousSlowdown}s for a specified region.
     *
     * @param options  Options for the request.
     * @param callback Where resulting and error events will be reported.
     * @return Request object that can be used to cancel.
     */
    public final ICancellable getDangerousSlowdownsInRadius(final DangerousSlowdownsRadiusOptions options,
                                                            final IDangerousSlowdownsResponseListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(DangerousSlowdownsManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(DangerousSlowdownsManagerException.class);
        }

        IJalterenRequest request = requester.getDangerousSlowdownsInRadius(
                options.getCenter(),
                options.getRadius(),
                options.getUnits(),
                new com.android.volley.Response.Listener<DangerousSlowdownsResponse>() {
                    @Override
                    public void onResponse(DangerousSlowdownsResponse response) {
                        // Unlike the box path, only the severity filter runs here, so the shared
                        // first-seen map is neither read nor updated.
                        callback.onResult(
                                CollectionUtils.filter(response.getResultAsList(), new SeverityFilter(options.getSeverity2())));
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        callback.onError(new Error(error));
                    }
                });

        request.execute();
        return request;
    }

    /**
     * Both bounds are inclusive: with a min of 10 and a max of 16, zoom 10 and zoom 16 show, while
     * 9.9 and 16.1 do not.
     */
    public boolean showDangerousSlowdowns(float zoom) {
        return zoom >= config.getDisplayMinZoomLevel() &&
                zoom <= config.getDisplayMaxZoomLevel();
    }

    /**
     * Predicate that lets a slowdown through for fifteen minutes after its ID is first recorded,
     * then hides it until a purge drops the entry after an hour. Because the map is static, this
     * state spans all instances and every box response.
     */
    public static final class DuplicateSlowdownFilter implements CollectionUtils.IPredicate {

        public final static long CLEAR_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);
        public final static long HIDE_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);
        public final static long REMOVE_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);
        /**
         * Maps slowdown ID to the time it was first recorded; a later sighting does not refresh
         * it. The 100 is only the initial capacity; the purge below uses the same number as its
         * size trigger.
         */
        public final static Map<String, Date> storedTimes = new HashMap<String, Date>(100);
        /**
         * Per instance and starts at the epoch. A fresh filter therefore runs the purge on its
         * first item.
         */
        public Date lastClearTime = new Date(0);
        
        @Override
        public boolean apply(Object arg) {
            DangerousSlowdown dangerousSlowdown = (DangerousSlowdown) arg;
            long size = 100L;
            String message;
            Date now = new Date();
            // The purge is skipped only when the map holds fewer than 100 entries and this
            // instance purged under a minute ago. While 100 or more entries remain, every call
            // purges.
            if (storedTimes.size() < size && (now.getTime() - lastClearTime.getTime()) < CLEAR_INTERVAL_MILLIS) {
                message = "Clear is not allowed " + lastClearTime + " - " + now;
            } else {
                // The time is recorded before the scan, which starts this instance's one-minute
                // window again.
                lastClearTime = now; 
            
                Iterator iterator = storedTimes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    Date time = (Date) pair.getValue();
                    // Entries older than one hour are removed through the iterator, which is what
                    // lets an ID be recorded and shown again.
                    if (now.getTime() - time.getTime() > REMOVE_INTERVAL_MILLIS) {
                        message = "DSD :Removed " + pair.getKey() + " with stored time " + time + " - " + now;
                        iterator.remove();
                    }
                }
            }

            Date now2 = new Date();
            String message2;
            // Worked case: recorded at 0 min and shown; still shown at 10 min; hidden at 20 min
            // because 20 exceeds 15. Once a purge at 61 min or later drops the entry, the next
            // sighting records a fresh time and shows it again.
            if (storedTimes.get(dangerousSlowdown.getId()) == null) {
                message2 = "DSD :" + dangerousSlowdown.getId() + " added on" + now2;
                storedTimes.put(dangerousSlowdown.getId(), new Date());
                return true;
            } else {
                Date time2 = storedTimes.get(dangerousSlowdown.getId());
                // The comparison is strict, so exactly fifteen minutes after it was recorded the
                // item still passes.
                if (now2.getTime() - time2.getTime() > HIDE_INTERVAL_MILLIS) {
                    message2 = "DSD :Hide " + dangerousSlowdown.getId() + " with stored time " + time2 + " - " + now2;
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Non-static inner class, so it can only be created through a manager instance, as the
     * response listeners do.
     */
    public final class SeverityFilter implements CollectionUtils.IPredicate {
        public final Flags severityFlags;

        public SeverityFilter(Flags severityFlags) {
            this.severityFlags = severityFlags;
        }

        @Override
        public boolean apply(Object arg) {
            DangerousSlowdown dsd = (DangerousSlowdown) arg;
            // Ordinals 1 to 5 are checked against values 1, 2, 4, 8 and 16, that is 2 to the power
            // of the ordinal minus one; ordinal 3, for example, checks 4. Ordinal 0, or any
            // ordinal not listed, leaves isExist true, so such items always pass.
            int severityValue = dsd.getSeverity().ordinal();
            boolean isExist = true;

            switch (severityValue) {
                case 1:
                    isExist = severityFlags.isOn(1);
                    break;
                case 2:
                    isExist = severityFlags.isOn(2);
                    break;
                case 3:
                    isExist = severityFlags.isOn(4);
                    break;
                case 4:
                    isExist = severityFlags.isOn(8);
                    break;
                case 5:
                    isExist = severityFlags.isOn(16);
                    break;
            }

            return isExist;
        }
    }

    /**
     * Receives the filtered list through onResult, or an Error through onError.
     */
    public interface IDangerousSlowdownsResponseListener extends IDataResponseListener<List<DangerousSlowdown>> {
    }

    public static final class DangerousSlowdownsBoxOptions extends DangerousSlowdownsOptions<DangerousSlowdownsBoxOptions> {
        public GeoPoint corner1;
        public GeoPoint corner2;

        public DangerousSlowdownsBoxOptions(GeoPoint corner1, GeoPoint corner2) {
            this(corner1, corner2, UserPreferences.getSettingUnits());
        }

        public DangerousSlowdownsBoxOptions(GeoPoint corner1, GeoPoint corner2, UserPreferences.Unit units) {
            super();
            setCorner1(corner1);
            setCorner2(corner2);
            // A null units argument keeps the default read from UserPreferences when the field was
            // initialized; passing it to setUnits would throw instead.
            if (units != null) {
                setUnits(units);
            }
        }

        public GeoPoint getCorner1() {
            return corner1;
        }

        public GeoPoint getCorner2() {
            return corner2;
        }

        public DangerousSlowdownsBoxOptions setCorner1(GeoPoint corner1) {
            // GeoPoint.isValid decides; a rejected corner throws here, so the constructors never
            // return options holding one.
            if (!GeoPoint.isValid(corner1)) {
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.InvalidBoxCorner1);
            }

            this.corner1 = corner1;
            return this;
        }

        public DangerousSlowdownsBoxOptions setCorner2(GeoPoint corner2) {
            if (!GeoPoint.isValid(corner2)) {
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.InvalidBoxCorner2);
            }

            this.corner2 = corner2;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName())
                    .append(" = {")
                    .append("\"")
                    .append(", corner1: \"").append(corner1)
                    .append("\", corner2: \"").append(corner2)
                    .append("\", units: \"").append(getUnits())
                    .append("\", severity: \"").append(getSeverity2())
                    .append("\"}")
            ;
            return sb.toString();
        }
    }

    public static final class DangerousSlowdownsRadiusOptions extends DangerousSlowdownsOptions<DangerousSlowdownsRadiusOptions> {
        public GeoPoint center;
        public double radius;

        public DangerousSlowdownsRadiusOptions(GeoPoint center, double radius) {
            this(center, radius, UserPreferences.getSettingUnits());
        }

        public DangerousSlowdownsRadiusOptions(GeoPoint center, double radius, UserPreferences.Unit units) {
            super();
            setCenter(center);
            setRadius(radius);
            // Unlike the box options, a null units here goes to setUnits and throws.
            setUnits(units);
        }

        public GeoPoint getCenter() {
            return center;
        }

        public double getRadius() {
            return radius;
        }

        public DangerousSlowdownsRadiusOptions setCenter(GeoPoint center) {
            if (!GeoPoint.isValid(center)) {
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.InvalidRadiusCenter);
            }

            this.center = center;
            return this;
        }

        public DangerousSlowdownsRadiusOptions setRadius(double radius) {
            // Zero and negative radii are rejected; no upper bound is enforced here.
            if (radius <= 0) {
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.InvalidRadius);
            }

            this.radius = radius;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName())
                    .append(" = {")
                    .append("\"")
                    .append(", center: \"").append(center)
                    .append("\", radius: \"").append(radius)
                    .append("\", units: \"").append(getUnits())
                    .append("\", severity: \"").append(getSeverity2())
                    .append("\"}")
            ;
            return sb.toString();
        }
    }

    /**
     * Shared base for both option types; T is the concrete subclass, so the setters can return it
     * for chaining through an unchecked cast.
     */
    public abstract static class DangerousSlowdownsOptions<T> {
        public UserPreferences.Unit units = UserPreferences.getSettingUnits();
        /**
         * 31 is 1 + 2 + 4 + 8 + 16, every value SeverityFilter checks, so by default all
         * severities pass.
         */
        public Flags severity = new Flags(31);

        public T setUnits(UserPreferences.Unit units) {
            if (units == null) {
                throw JalterenException.getParameterNullException("units").as(DangerousSlowdownsManagerException.class);
            } else {
                this.units = units;
                return (T) this;
            }
        }

        public UserPreferences.Unit getUnits() {
            return this.units;
        }

        public Flags getSeverity2() {
            return severity;
        }

        public T setSeverity(int severity2) {
            // The range 1 to 31 covers every non-empty combination of the five severity values; 0
            // is rejected, and 32 or more would add values the filter never checks.
            if (severity2 < 1 || severity2 > 31)
                throw new DangerousSlowdownsManagerException(DangerousSlowdownsManagerException.InvalidSeverityValue);
            this.severity = new Flags(severity2);
            return (T) this;
        }
    }

    /**
     * Codes 27000 to 27004 go into the shared JalterenException.messages map, so they must not
     * overlap other managers' codes such as the gas station 9000s.
     */
    public static final class DangerousSlowdownsManagerException extends JalterenException {
        public static final int InvalidBoxCorner1 = 27000;
        public static final int InvalidBoxCorner2 = 27001;
        public static final int InvalidRadius = 27002;
        public static final int InvalidRadiusCenter = 27003;
        public static final int InvalidSeverityValue = 27004;

        static {
            JalterenException.messages.put(InvalidBoxCorner1, "Invalid corner1 parameter value.");
            JalterenException.messages.put(InvalidBoxCorner2, "Invalid corner2 parameter value.");
            JalterenException.messages.put(InvalidRadius, "Invalid radius parameter value.");
            JalterenException.messages.put(InvalidRadiusCenter, "Invalid center parameter value.");
            JalterenException.messages.put(InvalidSeverityValue, "Invalid severity.");
        }

        public DangerousSlowdownsManagerException(int errorCode) {
            super(errorCode);
        }

        public DangerousSlowdownsManagerException(String detailedMessage, int errorCode) {
            super(detailedMessage, errorCode);
        }
    }
}
