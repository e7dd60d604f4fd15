/*
 * Builds incident requests and turns their responses into listener callbacks. Each public request
 * method checks its options and callback, asks the RequestFactory for a request wired to Volley
 * listeners, executes it at once and returns it so the caller can cancel it. Radius and box
 * lookups return Incident lists with road closures removed unless the type mask asks for them,
 * while the extended-data lookups return XDIncident lists, filtered through IncidentFilter for
 * area queries. Report, delete and review calls take IncidentModifyOptions subclasses that carry
 * an id and version; report options also capture the device's last known location when they are
 * built. The nested option classes check values in their setters and turn bit masks, sets and
 * enums into the comma-separated strings the request builder receives.
 */
package com.jalteren.sdk;

import android.location.Location;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.config.IncidentsConfig;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.LegacyIncident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.model.response.CancelncidentResponse;
import com.jalteren.sdk.model.response.GetXDIncidentResponse;
import com.jalteren.sdk.model.response.LegacyIncidentResponse;
import com.jalteren.sdk.model.response.LegacyIncidentsResponse;
import com.jalteren.sdk.model.response.ReviewIncidentResponse;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.stats.providers.ActivityInfoProvider;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.TokenError;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentsManager {
    /**
     * Severity codes as comma separated string.
     */
    public static final String INCIDENT_SEVERITY_ALL;
    public static final Logger logger = LoggerFactory.getLogger(IncidentsManager.class);

    static {
        // Joins the five codes 0 through 4, giving "0,1,2,3,4".
        INCIDENT_SEVERITY_ALL =
                String.valueOf(0) + "," + String.valueOf(1) + "," + String.valueOf(2) + "," + String.valueOf(3) + "," + String.valueOf(4);
    }

    /**
     * Supplies the zoom bounds read by showIncidents and is what getConfiguration hands back;
     * option classes read their own config and do not use this field.
     */
    public final IncidentsConfig incidentsConfig;
    /**
     * Every network call in this class goes through this factory, including the one made by the
     * report task built inside reportIncident.
     */
    public final RequestFactory requestBuilder;

    /**
     * Uses a fresh RequestFactory and the incidents section of JalterenCore's configuration,
     * looked up once at construction.
     */
    public IncidentsManager() {
        this(new RequestFactory(), JalterenCore.getConfiguration().getIncidentsConfig());
    }

    /**
     * Stores both arguments as given with no null checks, so a null config only fails later, for
     * example when showIncidents reads its zoom bounds.
     */
    public IncidentsManager(RequestFactory requestBuilder, IncidentsConfig config) {
        this.requestBuilder = requestBuilder;
        incidentsConfig = config;
    }

    /**
     * Gets incidents configuration.
     * Can be used to get default values.
     */
    public IncidentsConfig getConfiguration() {
        return incidentsConfig;
    }

    /**
     * Maps a reported incident type to its default event code.
     */
    public static int eventCodeForType(int type) {
        // Types not listed below keep 0. For example type 8 gives 901, while type 3, which
        // reportIncident still accepts, gives 0.
        int eventCode = 0;

        switch (type) {
            case 1:
                eventCode = 701;
                break;
            case 8:
                eventCode = 901;
                break;
            case 4:
                eventCode = 201;
                break;
            case 6:
                eventCode = 1477;
                break;
        }
        return eventCode;
    }

    /**
     * Gets incidents within a radius.
     *
     * @param options  radius parameters.
     * @param callback callback for handling response from server.
     * @return instance of request object that can be cancelled if necessary.
     */
    public ICancellable getIncidentsInRadius(IncidentRadiusOptions options, final IIncidentsResponseListener callback) {
        // Both checks throw synchronously before any request is built. All public request methods
        // here start with the same pair of checks.
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // The listeners below run later, when Volley delivers the response; only the request
        // object is returned now.
        final IJalterenRequest request = this.requestBuilder.getLegacyIncidentsInRadius(
                options.getCenter(),
                options.getRadius(),
                options.getUnits(),
                options.getIncidentTypesString(),
                options.getSourcesString(),
                options.getSeveritiesString(),
                options.getOutputFieldsString(),
                new Response.Listener<LegacyIncidentsResponse>() {
                    @Override
                    public void onResponse(LegacyIncidentsResponse response) {
                        // The result is copied into a LinkedList so removeRoadClosures can delete
                        // entries in place through its iterator without touching the response's
                        // own list.
                        final List<Incident> incidents = new LinkedList<>(response.getResult());

                        // road closures are dropped unless they were requested
                        if ((options.getIncidentTypes() & 0x00C0) == 0) {
                            removeRoadClosures(incidents);
                        }

                        // Hands the listener a read-only view so it cannot change the filtered
                        // list.
                        callback.onResult(CollectionUtils.asReadOnlyList(incidents));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Wraps the Volley failure in Error so listeners receive one error type
                        // for every operation.
                        callback.onError(new Error(error));
                    }
                });
        // The request is already running when it is returned, so calling cancel on the returned
        // value stops an in-flight request.
        request.execute();

        return request;
    }

    /**
     * Gets incidents within a box.
     *
     * @param options  box of interest parameters.
     * @param callback callback for handling response from server.
     * @return instance of request object that can be cancelled if necessary.
     */
    public ICancellable getIncidentsInBox(IncidentBoxOptions options, final IIncidentsResponseListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // Same flow as getIncidentsInRadius, except the area is two corners and no distance units
        // are sent.
        final IJalterenRequest request = this.requestBuilder.getLegacyIncidentsInBox(
                options.getCorner1(),
                options.getCorner2(),
                options.getIncidentTypesString(),
                options.getSourcesString(),
                options.getSeveritiesString(),
                options.getOutputFieldsString(),
                new Response.Listener<LegacyIncidentsResponse>() {
                    @Override
                    public void onResponse(LegacyIncidentsResponse response) {
                        final List<Incident> incidents = new LinkedList<>(response.getResult());

                        // road closures are dropped unless they were requested
                        if ((options.getIncidentTypes() & 0x00C0) == 0) {
                            removeRoadClosures(incidents);
                        }

                        callback.onResult(CollectionUtils.asReadOnlyList(incidents));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(new Error(error));
                    }
                });
        request.execute();

        return request;
    }

    /**
     * Removes road closures from a collection.
     */
    public static void removeRoadClosures(final List<Incident> incidents) {
        // An empty list needs no scan, so the method returns at once.
        if (incidents.isEmpty()) {
            return;
        }

        // Removal goes through the ListIterator so deleting during the scan does not throw
        // ConcurrentModificationException. The list must support remove; a read-only or fixed-size
        // list makes the first removal throw UnsupportedOperationException.
        final ListIterator<Incident> allIncidents = incidents.listIterator();
        while (allIncidents.hasNext()) {
            final Incident incident = allIncidents.next();
            // The decision is made from each incident's event code, not from the requested type
            // flags.
            if (IncidentUtils.isRoadClosure(incident.getEventCode())) {
                allIncidents.remove();
            }
        }
    }

    /**
     * Reports incident
     *
     * @param options  report parameters.
     * @param callback callback for handling response from server.
     * @return instance of request object that can be cancelled if necessary.
     */
    @SuppressWarnings("unused")
    public ICancellable reportIncident(final IncidentReportOptions options, final IIncidentReportListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // A missing location is reported through the callback with code 7008 rather than thrown,
        // and the method returns null, so callers must allow for a null cancellable.
        if (options.getLocation() == null) {
            callback.onError(new Error(JalterenException.getVolleyError(7008)));
            return null;
        }

        // Throws 7007 unless id and version are both set or both null. For example id 5 with no
        // version throws, no id with version 2 throws, and id 5 with version 2 passes.
        if ((options.getId() != null || options.getVersion() != null) && (options.getId() != null &&
                options.getVersion() == null || options.getId() == null)) {
            throw new IncidentsManagerException(7007);
        }

        final Response.Listener<LegacyIncidentResponse> responseListener
            = new Response.Listener<LegacyIncidentResponse>() {
            @Override
            public void onResponse(final LegacyIncidentResponse response) {
                // A response with no result counts as a failure and is reported with code 1006
                // instead of calling onResult.
                if (response.getResult() == null) {
                    callback.onError(new Error(JalterenException.getVolleyError(1006)));
                } else {
                    final LegacyIncident incident = response.getIncident();

                    final long incidentId = incident.getId();
                    // A server version of 0 or less is replaced by 1, so 0 becomes 1 while 3 stays
                    // 3.
                    final int incidentVersion = incident.getVersion() > 0 ? incident.getVersion() : 1;
                    // Type and coordinates come from the caller's options, not from the server
                    // response; all other fields come from the server incident.
                    final int incidentType = options.getType();
                    final Incident.IncidentSeverity severity = incident.getSeverity();
                    final double latitude = options.getLocation().getLatitude();
                    final double longitude = options.getLocation().getLongitude();
                    // The server's event code is preferred. For example a null code on a type-8
                    // report falls back to eventCodeForType(8), which is 901.
                    final int eventCode = incident.getEventCode() != null ? incident.getEventCode()
                        : eventCodeForType(options.getType());
                    final boolean impacting = incident.isImpacting();
                    final Date startDate = incident.getStartTime();
                    final Date endDate = incident.getEndTime();
                    final String source = incident.getSource();
                    final String description = incident.getShortDescription();
                    // Empty and null full descriptions both become null, so listeners never see an
                    // empty string here.
                    final String fullDescription = TextUtils.isEmpty(incident.getFullDescription()) ? null : incident.getFullDescription();

                    final Incident newIncident = new LegacyIncident(
                        incidentId,
                        incidentVersion,
                        Incident.IncidentType.valueOf(incidentType),
                        severity,
                        latitude,
                        longitude,
                        eventCode,
                        impacting,
                        startDate,
                        endDate,
                        source,
                        description,
                        fullDescription);

                    callback.onResult(newIncident);
                }
            }
        };

        final Response.ErrorListener errorListener
            = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                callback.onError(new Error(error));
            }
        };

        // The task holds the current request so cancel can reach it; clearing the reference after
        // cancelling makes a second cancel do nothing.
        final ICancellable incidentTask = new ICancellable() {
            public ICancellable activeRequest;

            @Override
            public void cancel() {
                if (activeRequest != null) {
                    activeRequest.cancel();
                    activeRequest = null;
                }
            }

            // Called straight away by the trailing start() below, so the request goes out before
            // reportIncident returns the task.
            public ICancellable start() {
                final int incidentType = options.getType();
                // The five accepted types match the five factory methods in IncidentReportOptions
                // (8, 6, 3, 4 and 1).
                boolean hasSupportedIncidentType =
                        incidentType == 1
                        || incidentType == 6
                        || incidentType == 8
                        || incidentType == 3
                        || incidentType == 4;

                if (hasSupportedIncidentType) {
                    // The description argument is always null, the road side is sent as the
                    // RoadSide ordinal, and the event code comes from eventCodeForType, which
                    // gives 0 for type 3.
                    final IJalterenRequest request = requestBuilder.reportIncident(
                            options.getType(),
                            options.getId(),
                            options.getVersion(),
                            options.getLocation(),
                            null,
                            options.getSideOfRoad().ordinal(),
                            eventCodeForType(options.getType()),
                            responseListener,
                            errorListener);
                    request.execute();
                    // Stored after execute so that cancel on the returned task reaches the running
                    // request.
                    activeRequest = request;
                } else {
                    // For any other type no request is made and the task keeps no request, so the
                    // callback receives neither a result nor an error and cancel has nothing to
                    // stop.
                    logger.warn("reportIncident() has changed signature.");
                    activeRequest = null;
                }

                return this;
            }
        }.start();

        return incidentTask;
    }

    /**
     * Deletes incident by version.
     *
     * @param options  delete parameters.
     * @param callback callback for handling response from server.
     * @return instance of request object that can be cancelled if necessary.
     */
    public ICancellable deleteIncident(IncidentDeleteOptions options, final IIncidentDeleteListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // The incident is identified by id and version from the delete options, both checked by
        // their setters when the options were built.
        final IJalterenRequest request = requestBuilder.cancelIncident(
                options.getId(),
                options.getVersion(),
                new Response.Listener<CancelncidentResponse>() {
                    @Override
                    public void onResponse(CancelncidentResponse response) {
                        // if response have no errors - incident was successfully deleted
                        logger.debug("Delete incident request completed successfully.");
                        // The response body is not inspected; reaching this listener is taken as a
                        // successful delete.
                        callback.onResult(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // if response contains errors - incident wasn't deleted
                        if (error instanceof TokenError) {
                            // A TokenError's own message is logged; any other VolleyError is
                            // logged through getMessage.
                            logger.debug("Delete incident request failed. Error - {}", ((TokenError) error).getErrorMessage());
                        } else {
                            logger.debug("Delete incident request failed. Error - {}", error.getMessage());
                        }
                        callback.onError(new Error(error));
                    }
                });
        request.execute();

        return request;
    }

    /**
     * Reviews incident.
     *
     * @param options  review parameters.
     * @param callback callback for handling response from server.
     * @return instance of request object that can be cancelled if necessary.
     */
    public ICancellable reviewIncident(IncidentReviewOptions options, final IIncidentReviewListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // The confirmed flag defaults to true in IncidentReviewOptions, so a review confirms
        // unless the caller changed it.
        final IJalterenRequest request = requestBuilder.reviewIncident(
                options.getId(),
                options.getVersion(),
                options.getConfirmed(),
                new Response.Listener<ReviewIncidentResponse>() {
                    @Override
                    public void onResponse(ReviewIncidentResponse response) {
                        // As with deletion, any successful response reports true without reading
                        // the body.
                        callback.onResult(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(new Error(error));
                    }
                });
        request.execute();

        return request;
    }

    /**
     * Gets extended data incidents in box.
     *
     * @param options     incidents in box options.
     * @param onXDIncidentResponse instance of response callback.
     * @return instance of request object that can be cancelled if necessary.
     */
    public ICancellable getXDIncidentsInBox(final XDIncidentOptionsInBox options, final IXDIncidentResponseListener onXDIncidentResponse) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (onXDIncidentResponse == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // Source and status are sent as their enum toString values, which are the server names
        // stored in each constant.
        final IJalterenRequest request = this.requestBuilder.getXDIncidentsInBox(
                options.getCorner1(),
                options.getCorner2(),
                options.getIncidentTypeNames(),
                options.getSource().toString(),
                options.getSeverityString(),
                options.getOutputFieldsString(),
                Integer.toString(options.getUnits().ordinal()),
                options.getFilterString(),
                options.getStatus().toString(),
                options.getLocale(),
                new Response.Listener<GetXDIncidentResponse>() {
                    @Override
                    public void onResponse(GetXDIncidentResponse response) {
                        if (response.getResult() == null) {
                            // if no results, return empty collection (not null)
                            onXDIncidentResponse.onResult(Collections.<XDIncident>emptyList());
                        } else {
                            // Each returned XDIncident is passed through an IncidentFilter built
                            // from this manager and the same options that shaped the request.
                            final List<XDIncident> filteredIncidents = CollectionUtils.filter(
                                response.getResult().getXDIncidents(),
                                new IncidentFilter(IncidentsManager.this, options));
                            onXDIncidentResponse.onResult(CollectionUtils.asReadOnlyList(filteredIncidents));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onXDIncidentResponse.onError(new Error(error));
                    }
                });
        request.execute();

        return request;
    }

    /**
     * Gets extended data incidents in circle.
     *
     * @param options          incidents in radius options.
     * @param onIncidentRes response callback
     * @return instance of request object that can be cancelled if necessary.
     */
    public ICancellable getXDIncidentsInRadius(final XDIncidentOptionsInRadius options, final IXDIncidentResponseListener onIncidentRes) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (onIncidentRes == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // The radius is sent with Double.toString, so 5 becomes "5.0" and 2.5 becomes "2.5".
        final IJalterenRequest request = this.requestBuilder.getXDIncidentsInRadius(
                options.getCenter(),
                Double.toString(options.getRadius()),
                options.getIncidentTypeNames(),
                options.getSource().toString(),
                options.getSeverityString(),
                options.getOutputFieldsString(),
                Integer.toString(options.getUnits().ordinal()),
                options.getFilterString(),
                options.getStatus().toString(),
                options.getLocale(),
                new Response.Listener<GetXDIncidentResponse>() {
                    @Override
                    public void onResponse(GetXDIncidentResponse response) {
                        if (response.getResult() == null) {
                            // if no results, return empty collection (not null)
                            onIncidentRes.onResult(Collections.<XDIncident>emptyList());
                        } else {
                            // Filtering here matches the box lookup, using the radius options.
                            final List<XDIncident> filteredIncidents = CollectionUtils.filter(
                                response.getResult().getXDIncidents(),
                                new IncidentFilter(IncidentsManager.this, options));
                            onIncidentRes.onResult(CollectionUtils.asReadOnlyList(filteredIncidents));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onIncidentRes.onError(new Error(error));
                    }
                });
        request.execute();

        return request;
    }

    /**
     * Gets details of extended data incidents.
     *
     * @param options        incidents details parameters.
     * @param onIncidentRes response callback.
     * @return instance of request object that can be cancelled if necessary.
     */
    public ICancellable getXDIncidentDetails(
        XDIncidentOptionsGetDetails options,
        final IXDIncidentResponseListener onIncidentRes) {

        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(IncidentsManagerException.class);
        }
        if (onIncidentRes == null) {
            throw JalterenException.getCallbackRequiredException().as(IncidentsManagerException.class);
        }

        // The ids string is built from the incidents held in the options, skipping null entries.
        final IJalterenRequest request = this.requestBuilder.getXDIncidentsByIds(
                options.getIncidentIds(),
                options.getIncidentTypeNames(),
                options.getSource().toString(),
                options.getSeverityString(),
                options.getOutputFieldsString(),
                Integer.toString(options.getUnits().ordinal()),
                options.getFilterString(),
                options.getStatus().toString(),
                options.getLocale(),
                new Response.Listener<GetXDIncidentResponse>() {
                    @Override
                    public void onResponse(GetXDIncidentResponse response) {
                        // Unlike the box and radius lookups, detail results are not passed through
                        // IncidentFilter; they are only wrapped read-only.
                        if (response.getResult() != null) {
                            onIncidentRes.onResult(CollectionUtils.asReadOnlyList(
                                    response.getResult().getXDIncidents()));
                        } else {
                            onIncidentRes.onResult(
                                    Collections.<XDIncident>emptyList());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onIncidentRes.onError(new Error(error));
                    }
                });
        request.execute();

        return request;
    }

    public final boolean showIncidents(float currentZoomLevel) {
        // Both bounds are inclusive. With a minimum of 10 and a maximum of 18, zoom 9.5 gives
        // false, while zoom 10 and zoom 18 give true.
        boolean show = currentZoomLevel >= incidentsConfig.getDisplayMinZoomLevel();
        show = show && currentZoomLevel <= incidentsConfig.getDisplayMaxZoomLevel();

        return show;
    }

    /**
     * Each listener interface fixes the payload type of IDataResponseListener for one operation: a
     * list for lookups, one Incident for reports, and Boolean for delete and review.
     */
    public interface IIncidentsResponseListener extends IDataResponseListener<List<Incident>> {
    }

    public interface IIncidentReportListener extends IDataResponseListener<Incident> {
    }

    public interface IIncidentReviewListener extends IDataResponseListener<Boolean> {
    }

    public interface IIncidentDeleteListener extends IDataResponseListener<Boolean> {
    }

    public interface IXDIncidentResponseListener extends IDataResponseListener<List<XDIncident>> {
    }

    /*
     * Incidents exceptions
     */
    public final static class IncidentsManagerException extends JalterenException {
        static {
            // The codes 7000 to 7009 are put into JalterenException's shared message map when this
            // class is initialized, which the first construction of an IncidentsManagerException
            // triggers.
            JalterenException.messages.put(7000, "Invalid incident severity value.");
            JalterenException.messages.put(7001, "Invalid corner 1 parameter value.");
            JalterenException.messages.put(7002, "Invalid corner 2 parameter value.");
            JalterenException.messages.put(7003, "Invalid center parameter value.");
            JalterenException.messages.put(7004, "Invalid radius value.");
            JalterenException.messages.put(7005, "Invalid incident id. Value must be greater than 0.");
            JalterenException.messages.put(7006, "Invalid incident version. Value must be greater or equal 1.");
            JalterenException.messages.put(7007, "Required incident report parameters are missing.");
            JalterenException.messages.put(7008, "Invalid current location (null or contains invalid data).");
            JalterenException.messages.put(7009, "Invalid incident ids list. Value must be greater than 0.");
        }

        /**
         * Creates the exception from an error code alone, such as 7007 for mismatched report id
         * and version.
         */
        public IncidentsManagerException(int error) {
            super(error);
        }

        public IncidentsManagerException(String message, int error) {
            super(message, error);
        }
    }

    /*
     * Options definitions
     */

    @SuppressWarnings("unused")
    public enum RoadSide {
        /**
         * Sent to the server by ordinal (MY_SIDE 0 through CROSS_RIGHT 3), so inserting or
         * reordering constants changes the values sent.
         */
        MY_SIDE,
        OTHER_SIDE,
        CROSS_LEFT,
        CROSS_RIGHT
    }

    /**
     * Incident (get|report|delete|review) options base.
     */
    public static abstract class IncidentModifyOptions {
        /**
         * Both fields stay null until a setter runs; a null id and version together mean a new
         * report rather than an update.
         */
        public Long incidentId;
        public Integer incidentVersion;

        public IncidentModifyOptions() {
        }

        /**
         * Gets incident identifier
         */
        public final Long getId() {
            return incidentId;
        }

        /**
         * Gets version of the incident.
         * Note: this is used for replacing previous version of incident.
         */
        public final Integer getVersion() {
            return incidentVersion;
        }

        /**
         * Sets (required) id that can be used to delete or review incident.
         */
        public IncidentModifyOptions setId(Long value) {
            // Only negative ids are rejected, so 0 is accepted. A null argument throws
            // NullPointerException when it is unboxed for the comparison.
            if (value < 0x0000000000000000L) {
                throw new IncidentsManagerException(7005);
            }

            incidentId = value;

            return this;
        }

        /**
         * Sets (optional) incident version, allows update of latest incident.
         */
        public IncidentModifyOptions setVersion(Integer value) {
            // Versions below 1 are rejected, so 0 throws 7006 and 1 passes; a null argument fails
            // on unboxing.
            if (value < 0x00000001) {
                throw new IncidentsManagerException(7006);
            }

            incidentVersion = value;

            return this;
        }
    }
    

    /**
     * Incidents parameters base.
     */
    public static abstract class IncidentOptions<T> {
        /**
         * Read from user preferences once, when the options are constructed.
         */
        public final UserPreferences.Unit units;
        /**
         * Severity values to request.
         */
        public Integer[] severities;
        /**
         * Bit mask of requested types, turned into names by getIncidentTypesString; bits 64 and
         * 128 both map to road closures.
         */
        public int incidentTypes;
        /**
         * Source flags.
         */
        public int sources;
        /**
         * Flag used as bitfield for requested fields on incidents.
         */
        public int outputFieldFlags = 65535;

        /**
         * Types, sources and severities start from the config's defaults and can be changed
         * afterwards through the setters.
         */
        public IncidentOptions(IncidentsConfig config) {
            incidentTypes = config.getDefaultTypes();
            sources = config.getDefaultSources();
            severities = parseSeverities(config);
            units = UserPreferences.getSettingUnits();
        }

        /**
         * Turns the config's comma-separated severity text into an array, or null when the text is
         * null, empty or yields no parts.
         */
        public static Integer[] parseSeverities(final IncidentsConfig config) {
            final Integer[] severities;
            final String defaultSeverities = config.getDefaultSeverities();

            if (TextUtils.isEmpty(defaultSeverities)) {
                severities = null;
            } else {
                // String.split drops trailing empty strings, so text such as ",," gives length 0
                // and leads to null.
                final String[] tmpSeverities = defaultSeverities.split(",");
                if (tmpSeverities.length == 0) {
                    severities = null;
                } else {
                    severities = new Integer[tmpSeverities.length];
                    for (int i = 0; i < tmpSeverities.length; i++) {
                        // Entries that do not parse stay null at their index; for example "1,x,3"
                        // gives [1, null, 3].
                        final Integer severity = ValueConverter.tryParseInt(tmpSeverities[i]);
                        if (severity != null) {
                            severities[i] = severity;
                        }
                    }
                }
            }

            return severities;
        }

        /**
         * Gets distance units of options values.
         */
        public final UserPreferences.Unit getUnits() {
            return units;
        }

        /**
         * Gets incident types.
         */
        public final int getIncidentTypes() {
            return incidentTypes;
        }

        /**
         * Sets incident types to request.
         *
         * @param value bit flags indicating result data
         */
        public T setIncidentType(int value) {
            // Replaces the whole mask rather than adding bits, and returns this cast to the
            // subclass type so calls can be chained.
            this.incidentTypes = value;
            return (T) this;
        }

        /**
         * Gets incident severities.
         */
        @SuppressWarnings("unused")
        public final String getSeveritiesString() {
            // A null array gives a null string; otherwise the values are comma-joined, for example
            // [1, 3] gives "1,3".
            return this.severities == null ? null : TextUtils.join(",", this.severities);
        }

        /**
         * Gets incident sources values.
         */
        public final int getSources() {
            return sources;
        }

        /**
         * Gets list of requested output fields as a string, separated with comma.
         */
        public final String getOutputFieldsString() {
            final Flags flags = new Flags(this.outputFieldFlags);
            final String fields;

            // The 65535 check comes first, so when Flags reports it on, the single token "All" is
            // used instead of the field names.
            if (flags.isOn(65535)) {
                fields = "All";
            } else {
                final List<String> incidentFields = new ArrayList<>();
                if (flags.isOn(1)) {
                    incidentFields.add("ID");
                }

                if (flags.isOn(2)) {
                    incidentFields.add("Version");
                }

                if (flags.isOn(4)) {
                    incidentFields.add("Type");
                }

                if (flags.isOn(8)) {
                    incidentFields.add("Severity");
                }

                if (flags.isOn(16)) {
                    incidentFields.add("EventCode");
                }

                if (flags.isOn(32)) {
                    incidentFields.add("LatLong");
                }

                if (flags.isOn(64)) {
                    incidentFields.add("Impacting");
                }

                if (flags.isOn(128)) {
                    incidentFields.add("StartTime");
                }

                if (flags.isOn(256)) {
                    incidentFields.add("EndTime");
                }

                if (flags.isOn(512)) {
                    incidentFields.add("DelayImpact");
                }

                if (flags.isOn(1024)) {
                    incidentFields.add("ParameterizedDescription");
                }

                if (flags.isOn(2048)) {
                    incidentFields.add("ShortDescription");
                }

                if (flags.isOn(4096)) {
                    incidentFields.add("FullDescription");
                }

                if (flags.isOn(8192)) {
                    incidentFields.add("HeadTail");
                }

                // Names are joined in the fixed order of the checks above. For example, with only
                // 1, 2 and 32 reported on, the result is "ID,Version,LatLong"; with none on it is
                // an empty string.
                fields = TextUtils.join(",", incidentFields);
            }

            return fields;
        }

        public final String getIncidentTypesString() {
            final Flags flags = new Flags(this.incidentTypes);

            final String types;
            // When the full mask is reported on, "all" replaces the list of type names.
            if (flags.isOn(65535)) {
                types = "all";
            } else {
                final List<String> incidentTypes = new LinkedList<>();

                if (flags.isOn(1)) {
                    incidentTypes.add("incident");
                }

                if (flags.isOn(2)) {
                    incidentTypes.add("construction");
                }

                if (flags.isOn(4)) {
                    incidentTypes.add("events");
                }

                // Bit 16 is checked before bit 8, so "police" comes before "congestion" in the
                // joined string.
                if (flags.isOn(16)) {
                    incidentTypes.add("police");
                }

                if (flags.isOn(8)) {
                    incidentTypes.add("congestion");
                }

                if (flags.isOn(32)) {
                    incidentTypes.add("hazard");
                }

                if (flags.isOn(64)) {
                    incidentTypes.add("roadclosure");
                }

                // Bit 128 adds "roadclosure" only when 64 did not, so either bit or both produce
                // one "roadclosure" entry. For example types 1 plus 128 gives
                // "incident,roadclosure".
                if (flags.isOn(128) && !flags.isOn(64)) {
                    incidentTypes.add("roadclosure");
                }


                types = TextUtils.join(",", incidentTypes);
            }

            return types;
        }

        public final String getSourcesString() {
            final String sources;
            // When all eight low bits are set, for example 0xFF or 0x1FF, the single token "All"
            // is sent.
            if ((this.sources & 0xFF) == 0xFF) {
                sources = "All";
            } else {
                final List<String> tmp = new LinkedList<>();
                // Only bits 1 and 2 produce names. Sources 2 gives "community", 3 gives both names
                // joined, and 0 gives an empty string.
                if ((this.sources & 1) == 1) {
                    tmp.add("inrixonly");
                }

                if ((this.sources & 2) == 2) {
                    tmp.add("community");
                }

                sources = TextUtils.join(",", tmp);
            }

            return sources;
        }
    }

    /**
     * Legacy lookup options for a circle, consumed by getIncidentsInRadius.
     */
    public static final class IncidentRadiusOptions extends IncidentOptions<IncidentRadiusOptions> {
        public GeoPoint center;
        public double radius;

        /**
         * Constructor.
         *
         * @param center Center of circle.
         * @param radius Radius of circle in units given.
         */
        public IncidentRadiusOptions(GeoPoint center, double radius) {
            // Takes its defaults from JalterenCore's global incidents configuration.
            this(center, radius, JalterenCore.getConfiguration().getIncidentsConfig());
        }

        public IncidentRadiusOptions(GeoPoint center, double radius, IncidentsConfig config) {
            super(config);
            // The setters run here so the constructor's arguments get the same checks as later
            // changes.
            setCenter(center);
            setRadius(radius);
        }

        /**
         * Center of circle.
         */
        public GeoPoint getCenter() {
            return center;
        }

        public IncidentRadiusOptions setCenter(GeoPoint value) {
            // Throws 7003 whenever GeoPoint.isValid rejects the value, so an invalid center is
            // never stored.
            if (!GeoPoint.isValid(value)) {
                throw new IncidentsManagerException(7003);
            }

            center = value;

            return this;
        }

        /**
         * Radius of circle in unit specified.
         *
         * @see IncidentRadiusOptions#getUnits()
         */
        public double getRadius() {
            return radius;
        }

        public IncidentRadiusOptions setRadius(double radius) {
            // Zero and negative radii throw 7004; for example 0 fails and 0.1 passes.
            if (radius <= 0) {
                throw new IncidentsManagerException(7004);
            }

            this.radius = radius;

            return this;
        }

        @Override
        public String toString() {
            return IncidentRadiusOptions.class.getSimpleName() +
                " = {" +
                "incidentType: \"" + getIncidentTypes() + "\", " +
                "incidentTypeString: \"" + getIncidentTypesString() + "\", " +
                "incidentSource: \"" + getSources() + "\", " +
                "incidentSourceString: \"" + getSourcesString() + "\", " +
                "severity: \"" + getSeveritiesString() + "\", " +
                "center: \"" + center + "\", " +
                "radius: \"" + getRadius() + "\", " +
                "units: \"" + getUnits().toString() + "\"" +
                '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IncidentRadiusOptions that = (IncidentRadiusOptions) o;

            // Equality looks only at radius and center, so two options that differ only in types,
            // sources, severities or units compare equal.
            return Double.compare(that.radius, radius) == 0
                 && center.equals(that.center);
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            // Uses the same two fields as equals so equal options give equal hash codes.
            result = center.hashCode();
            temp = Double.doubleToLongBits(radius);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    /**
     * Legacy lookup options for a box given by two corners, consumed by getIncidentsInBox.
     */
    public static final class IncidentBoxOptions extends IncidentOptions<IncidentBoxOptions> {
        public GeoPoint corner1;
        public GeoPoint corner2;

        /**
         * Constructor.
         *
         * @param corner1 first corner of the area box.
         * @param corner2 second corner of the area box.
         */
        public IncidentBoxOptions(GeoPoint corner1, GeoPoint corner2) {
            this(corner1, corner2, JalterenCore.getConfiguration().getIncidentsConfig());
        }

        public IncidentBoxOptions(GeoPoint corner1, GeoPoint corner2, IncidentsConfig config) {
            super(config);
            setCorner1(corner1);
            setCorner2(corner2);
        }

        /**
         * First corner of the area box.
         */
        public GeoPoint getCorner1() {
            return corner1;
        }

        public IncidentBoxOptions setCorner1(GeoPoint value) {
            // Throws 7001 for an invalid first corner; setCorner2 uses 7002, so the code tells
            // which corner failed.
            if (!GeoPoint.isValid(value)) {
                throw new IncidentsManagerException(7001);
            }

            corner1 = value;

            return this;
        }

        /**
         * Second corner of the area box.
         */
        public GeoPoint getCorner2() {
            return corner2;
        }

        public IncidentBoxOptions setCorner2(GeoPoint value) {
            if (!GeoPoint.isValid(value)) {
                throw new IncidentsManagerException(7002);
            }

            corner2 = value;

            return this;
        }

        @Override
        public String toString() {
            return IncidentBoxOptions.class.getSimpleName() +
                " = {" +
                "incidentType: \"" + getIncidentTypes() + "\", " +
                "incidentTypeString: \"" + getIncidentTypesString() + "\", " +
                "incidentSource: \"" + Integer.toString(getSources()) + "\", " +
                "incidentSourceString: \"" + getSourcesString() + "\", " +
                "severity: \"" + getSeveritiesString() + "\", " +
                "corner1: \"" + corner1 + "\", " +
                "corner2: \"" + corner2 + "\"" +
                '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IncidentBoxOptions that = (IncidentBoxOptions) o;

            // Compares both corners in a null-tolerant way and ignores the inherited filters, as
            // the radius options do.
            return !(corner1 != null ? !corner1.equals(that.corner1) : that.corner1 != null)
                 && (corner2 != null ? corner2.equals(that.corner2) : that.corner2 == null);
        }

        @Override
        public int hashCode() {
            int result = corner1 != null ? corner1.hashCode() : 0;
            // Combines the corner hashes with the factor 31, using 0 for a null corner, to match
            // equals.
            result = 31 * result + (corner2 != null ? corner2.hashCode() : 0);
            return result;
        }
    }

    /**
     * Options for reporting incidents.
     * Note: standard constructor will use device physical location.
     */
    public static final class IncidentReportOptions
        extends IncidentModifyOptions {
        /**
         * Stays null when no last known location was available at construction; reportIncident
         * then reports 7008 through the callback.
         */
        public Phs location;
        public Integer type;
        /**
         * Sent by ordinal in reportIncident, so it must not be set to null or ordinal() throws
         * there.
         */
        public RoadSide sideOfRoad = RoadSide.MY_SIDE;

        /**
         * Uses the GeolocationController singleton and the global configuration.
         */
        public IncidentReportOptions(int type) {
            this(type, GeolocationController.getInstance(), JalterenCore.getConfiguration());
        }

        public IncidentReportOptions(int type, IGeolocationController locationController, Configuration config) {
            this.type = type;
            // The location is captured once here; later movement of the device does not update
            // these options.
            Location location = locationController.getLastKnownLocation();
            ActivityRecognitionController controller = JalterenCore.getActivityRecognition();
            // 255 is kept when there is no activity recognition controller or it has no capture.
            int activityType = 255;

            if (controller != null) {
                ActivityInfoProvider.ActivityInfoCapture capture = controller.getActivityInfoCapture();
                if (capture != null) {
                    activityType = capture.getLastActivity();
                }
            }

            if (location != null) {
                // The Phs combines the location with the configured vehicle id and the activity
                // type found above.
                this.location = new Phs(location, config.getVehicleId(), activityType);
            }
        }

        /**
         * Each factory method fixes one report type: hazard 8, police 6, congestion 3, accident 4
         * and construction 1, all accepted by reportIncident.
         */
        public static IncidentReportOptions getReportHazardOptions() {
            return new IncidentReportOptions(8);
        }

        public static IncidentReportOptions getReportPoliceOptions() {
            return new IncidentReportOptions(6);
        }

        public static IncidentReportOptions getReportCongestionOptions() {
            return new IncidentReportOptions(3);
        }

        public static IncidentReportOptions getReportAccidentOptions() {
            return new IncidentReportOptions(4);
        }

        public static IncidentReportOptions getReportConstructionOptions() {
            return new IncidentReportOptions(1);
        }

        @SuppressWarnings("unused")
        public Integer getType() {
            return type;
        }

        @SuppressWarnings("unused")
        public Phs getLocation() {
            return location;
        }

        @SuppressWarnings("unused")
        public RoadSide getSideOfRoad() {
            return sideOfRoad;
        }

        @SuppressWarnings("unused")
        public IncidentReportOptions setSideOfRoad(RoadSide value) {
            // Accepts any value including null; a null side makes reportIncident fail when it
            // reads the ordinal.
            this.sideOfRoad = value;

            return this;
        }

        @Override
        public String toString() {
            return IncidentReportOptions.class.getSimpleName() +
                " = {" +
                "incidentId: \"" + this.getId() + "\", " +
                "incidentVersion: \"" + this.getVersion() + "\", " +
                "type: \"" + type + "\", " +
                "location: \"" + (location == null ? null : location.toQueryString(false)) + "\", " +
                "description: \"" + null + "\", " +
                "sideOfRoad: \"" + sideOfRoad + "\"" +
                '}';
        }
    }

    public static final class IncidentDeleteOptions extends IncidentModifyOptions {
        public IncidentDeleteOptions(long incidentId, int incidentVersion) {
            // Both setters run so id and version are checked at construction; an id below 0 throws
            // 7005 and a version below 1 throws 7006.
            setIncidentId(incidentId);
            setIncidentVersion(incidentVersion);
        }

        @SuppressWarnings("ConstantConditions")
        public IncidentDeleteOptions setIncidentId(Long value) {
            // The base setter returns this, so the cast only narrows the type for chaining.
            return ((IncidentDeleteOptions) super.setId(value));
        }

        @SuppressWarnings("ConstantConditions")
        public IncidentDeleteOptions setIncidentVersion(Integer value) {
            return ((IncidentDeleteOptions) super.setVersion(value));
        }

        @Override
        public String toString() {
            return IncidentDeleteOptions.class.getSimpleName() +
                " = {" +
                "incidentId: \"" + this.getId() + "\", " +
                "incidentVersion: \"" + this.getVersion() + "\"" +
                '}';
        }
    }

    public static final class IncidentReviewOptions extends IncidentModifyOptions {
        public boolean confirmed;

        public IncidentReviewOptions(long incidentId, int incidentVersion) {
            setIncidentId(incidentId);
            setIncidentVersion(incidentVersion);
            // Reviews start as confirmations; call setConfirmed(false) to send the opposite.
            setConfirmed(true);
        }

        @SuppressWarnings("ConstantConditions")
        public IncidentReviewOptions setIncidentId(Long value) {
            return ((IncidentReviewOptions) super.setId(value));
        }

        @SuppressWarnings("ConstantConditions")
        public IncidentReviewOptions setIncidentVersion(Integer value) {
            return ((IncidentReviewOptions) super.setVersion(value));
        }

        public boolean getConfirmed() {
            return confirmed;
        }

        public IncidentReviewOptions setConfirmed(boolean value) {
            this.confirmed = value;

            return this;
        }

        @Override
        public String toString() {
            return IncidentReviewOptions.class.getSimpleName() +
                " = {" +
                "incidentId: \"" + this.getId() + "\", " +
                "incidentVersion: \"" + this.getVersion() + "\", " +
                "confirmed: \"" + this.getConfirmed() + "\"" +
                '}';
        }
    }
    
    public static abstract class XDIncidentOptionsBase<T> {
        /**
         * Severity set sent as joined names; it starts holding only ALL.
         */
        public final Set<IncidentSeverity> severities = new LinkedHashSet<>();

        public final Set<IncidentOutputField> outputFields = new LinkedHashSet<>();
        public final Set<Object> filterValues = new LinkedHashSet<>();
        /**
         * Defaults to 65535, which makes getIncidentTypeNames include every type name.
         */
        public int incidentTypes = 65535;
        public IncidentSource source;
        public IncidentStatus status;
        public final UserPreferences.Unit units;
        public Locale locale;

        /**
         * Starts with thirteen output fields, user-preference units, and ALL for status and
         * source; locale stays null so getLocale falls back to the preferred locale.
         */
        public XDIncidentOptionsBase() {
            severities.add(IncidentSeverity.ALL);

            outputFields.add(IncidentOutputField.ID);
            outputFields.add(IncidentOutputField.VERSION);
            outputFields.add(IncidentOutputField.TYPE);
            outputFields.add(IncidentOutputField.SEVERITY);
            outputFields.add(IncidentOutputField.EVENT_CODE);
            outputFields.add(IncidentOutputField.LAT_LONG);
            outputFields.add(IncidentOutputField.IMPACTING);
            outputFields.add(IncidentOutputField.START_TIME);
            outputFields.add(IncidentOutputField.END_TIME);
            outputFields
                .add(IncidentOutputField.SHORT_DESCRIPTION);
            outputFields
                .add(IncidentOutputField.FULL_DESCRIPTION);
            outputFields
                .add(IncidentOutputField.TTS_DESCRIPTION);
            outputFields
                .add(IncidentOutputField.PARAMETERIZED_DESCRIPTION);

            this.units = UserPreferences.getSettingUnits();
            this.status = IncidentStatus.ALL;
            this.source = IncidentSource.ALL;
        }

        /**
         * Static accessor for the raw type mask of any options instance.
         */
        public static int getIncidentTypes(XDIncidentOptionsBase options) {
            return options.incidentTypes;
        }

        public final UserPreferences.Unit getUnits() {
            return this.units;
        }

        public final IncidentSource getSource() {
            return this.source;
        }

        public final IncidentStatus getStatus() {
            return this.status;
        }

        public final String getFilterString() {
            return TextUtils.join(",", filterValues);
        }

        /**
         * Names go into a HashSet, so duplicates collapse and the joined order is not fixed. The
         * bit meanings here differ from the legacy getIncidentTypesString; for example bit 2 is
         * "Events" here but "construction" there.
         */
        public final String getIncidentTypeNames() {
            final Flags incidentType = new Flags(incidentTypes);

            final Set<String> tmp = new HashSet<>();

            // When the full mask is on, every check below passes and all names are added.
            boolean HasExtFlags = incidentType.isOn(65535);

            // Bits 128 or 256 each add three names at once. For example types 8 plus 64 yields
            // only Incidents and Hazard, since "Incidents" is added twice but kept once.
            if (incidentType.isOn(128) || incidentType.isOn(256) || HasExtFlags) {
                tmp.add("Construction");
                tmp.add("Incidents");
                tmp.add("Flow");
            }

            if (incidentType.isOn(8) || HasExtFlags) {
                tmp.add("Incidents");
            }

            if (incidentType.isOn(1) || HasExtFlags) {
                tmp.add("Construction");
            }

            if (incidentType.isOn(2) || HasExtFlags) {
                tmp.add("Events");
            }

            if (incidentType.isOn(32) || HasExtFlags) {
                tmp.add("Police");
            }

            if (incidentType.isOn(4) || HasExtFlags) {
                tmp.add("Flow");
            }

            if (incidentType.isOn(16) || HasExtFlags) {
                tmp.add("RoadWeather");
            }

            // hazards are requested as both Incidents and Hazard
            if (incidentType.isOn(64) || HasExtFlags) {
                tmp.add("Incidents");
                tmp.add("Hazard");
            }

            return TextUtils.join(",", tmp);
        }

        public final String getSeverityString() {
            return TextUtils.join(",", this.severities);
        }

        public final String getOutputFieldsString() {
            // The set is a LinkedHashSet, so the defaults join in the order the constructor added
            // them.
            return TextUtils.join(",", new ArrayList(outputFields));
        }


        public Locale getLocale() {
            // Resolved on each call, so a null locale follows the current preferred locale at
            // request time.
            return locale == null ? UserPreferences.getPreferredLocale() : locale;
        }

        public final T setIncidentOutputFields(final IncidentOutputField... values) {
            // Replaces the whole set; calling with no values leaves it empty, giving an empty
            // string.
            outputFields.clear();
            outputFields.addAll(Arrays.asList(values));
            return (T) this;
        }

        public final T setIncidentTypes(final int values) {
            incidentTypes = values;
            return (T) this;
        }

        /**
         * Each enum's toString returns the name stored in the constant, and that name is what the
         * request strings carry.
         */
        public static enum IncidentStatus {
            ACTIVE("Active"),
            CLEARED("Cleared"),
            INACTIVE("Inactive"),
            ALL("All");
            public final String name;

            private IncidentStatus(String s) {
                name = s;
            }

            public final String toString() {
                return (this.name);
            }
        }

        public static enum IncidentSeverity {
            MINIMAL_IMPACT("0"),
            LOW_IMPACT("1"),
            MODERATE_IMPACT("2"),
            HIGH_IMPACT("3"),
            SEVERE_IMPACT("4"),
            ALL("");
            public final String name;

            IncidentSeverity(String name) {
                this.name = name;
            }

            public final String getName() {
                return name;
            }

            public final String toString() {
                return (this.name);
            }
        }

        public static enum IncidentOutputField {
            ALL("All"),
            ID("ID"),
            VERSION("Version"),
            TYPE("Type"),
            SEVERITY("Severity"),
            EVENT_CODE("EventCode"),
            LAT_LONG("LatLong"),
            IMPACTING("Impacting"),
            START_TIME("StartTime"),
            END_TIME("EndTime"),
            AREA("Area"),
            RDS("Rds"),
            SHORT_DESCRIPTION("ShortDescription"),
            FULL_DESCRIPTION("FullDescription"),
            TTS_DESCRIPTION("TTSDescription"),
            PARAMETERIZED_DESCRIPTION("ParameterizedDescription");
            public final String name;

            IncidentOutputField(String name) {
                this.name = name;
            }

            public final String toString() {
                return (this.name);
            }
        }

        public static enum IncidentSource {
            ALL("All"),
            JALTEREN_ONLY("INRIXonly"),
            COMMUNITY("Community");

            public final String name;

            IncidentSource(String name) {
                this.name = name;
            }

            public final String toString() {
                return (this.name);
            }
        }
    }

    /**
     * Extended-data options for a box, consumed by getXDIncidentsInBox.
     */
    public static final class XDIncidentOptionsInBox extends XDIncidentOptionsBase<XDIncidentOptionsInBox> {
        public GeoPoint corner1;
        public GeoPoint corner2;

        public XDIncidentOptionsInBox(GeoPoint corner1, GeoPoint corner2) {
            super();
            // The setters run here so both corners are checked, throwing 7001 or 7002 as the
            // legacy box options do.
            setCorner1(corner1);
            setCorner2(corner2);
        }

        public GeoPoint getCorner1() {
            return corner1;
        }

        public XDIncidentOptionsInBox setCorner1(GeoPoint corner1) {
            if (!GeoPoint.isValid(corner1)) {
                throw new IncidentsManagerException(7001);
            }

            this.corner1 = corner1;

            return this;
        }

        public GeoPoint getCorner2() {
            return corner2;
        }

        public XDIncidentOptionsInBox setCorner2(GeoPoint corner2) {
            if (!GeoPoint.isValid(corner2)) {
                throw new IncidentsManagerException(7002);
            }

            this.corner2 = corner2;

            return this;
        }
    }

    /**
     * Extended-data options for a circle, consumed by getXDIncidentsInRadius.
     */
    public static final class XDIncidentOptionsInRadius extends XDIncidentOptionsBase<XDIncidentOptionsInRadius> {
        public GeoPoint center;
        public double radius;

        public XDIncidentOptionsInRadius(GeoPoint center, double radius) {
            super();
            setCenter(center);
            setRadius(radius);
        }

        public GeoPoint getCenter() {
            return center;
        }

        public XDIncidentOptionsInRadius setCenter(GeoPoint center) {
            if (!GeoPoint.isValid(center)) {
                throw new IncidentsManagerException(7003);
            }

            this.center = center;

            return this;
        }

        public double getRadius() {
            return radius;
        }

        public XDIncidentOptionsInRadius setRadius(double radius) {
            // Zero and negative radii throw 7004, the same rule as the legacy radius options.
            if (radius <= 0) {
                throw new IncidentsManagerException(7004);
            }

            this.radius = radius;

            return this;
        }
    }

    /**
     * Options for fetching details of incidents already known, consumed by getXDIncidentDetails.
     */
    public static final class XDIncidentOptionsGetDetails extends XDIncidentOptionsBase<XDIncidentOptionsGetDetails> {
        public List<Incident> incidents;

        public XDIncidentOptionsGetDetails(List<Incident> incidents) {
            super();
            setIncidents(incidents);
        }

        public XDIncidentOptionsGetDetails setIncidents(List<Incident> incidents) {
            // A null or empty list throws 7009, so a detail request always starts with at least
            // one list entry.
            if (incidents == null || incidents.isEmpty()) {
                throw new IncidentsManagerException(7009);
            }

            this.incidents = incidents;

            return this;
        }

        /**
         * Null entries are skipped. For example incidents with ids 12, a null entry and 40 give
         * "12,40"; a list holding only nulls gives an empty string.
         */
        public String getIncidentIds() {
            final List<String> idList = new ArrayList<>();
            for (Incident incident : incidents) {
                if (incident == null) {
                    continue;
                }

                idList.add(String.valueOf(incident.getId()));
            }

            return TextUtils.join(",", idList);
        }
    }
}
