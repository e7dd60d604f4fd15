/*
 * Exposes the SDK's location operations as asynchronous calls: saving, deleting and reordering
 * saved locations, fetching saved and learned locations, and hiding or showing learned ones. Each
 * public call first checks its options and listener, throwing LocationsManagerException
 * synchronously when they break the rule. It then asks the shared RequestFactory for a request,
 * starts it and returns it as an ICancellable. The success listener turns the parsed reply into
 * the listener's result type, and any Volley failure is wrapped and passed to the listener's
 * onError. The nested options classes validate their input when built, and the nested listener
 * interfaces fix each call's result type.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.LocationsManagerConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.model.response.GetLearnedLocationsResponse;
import com.jalteren.sdk.model.response.GetSavedLocationsResponse;
import com.jalteren.sdk.model.response.SaveLocationResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationsManager {

    /**
     * Builds every network request; each public call goes through it, so supplying another factory
     * through the two-argument constructor changes the transport for all calls at once.
     */
    public final RequestFactory requestFactory;

    /**
     * Holds the zoom range read by showPlaces and is returned unchanged by getConfiguration.
     */
    public final LocationsManagerConfig config;

    public static final Logger LOGGER;
    static {
        LOGGER = LoggerFactory.getLogger(LocationsManager.class);
    }

    /**
     * Reads the locations config from JalterenCore, so JalterenCore must already hold a configuration
     * when this constructor runs.
     */
    public LocationsManager() {
        this(new RequestFactory(), JalterenCore.getConfiguration().getLocationsManagerConfig());
    }

    /**
     * Stores both arguments as given, without checks; this is the path for supplying a factory or
     * config other than the JalterenCore defaults.
     */
    public LocationsManager(RequestFactory factory, LocationsManagerConfig configuration) {
        requestFactory = factory;
        config = configuration;
    }

    public ICancellable deleteLocation(DeleteLocationOptions options, final IDeleteSavedLocationResponseListener listener){

        // Both checks run before any request is built, so a missing argument throws in the
        // caller's thread and nothing is sent.
        if(options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        // The IDs are sent as one comma-joined string, and the GeoPoint comes from the first
        // location in the list.
        IJalterenRequest request = requestFactory.getLocation(options.getJoinedLocationIds(), options.getGeoPoint(),
            new Response.Listener<JsonRestEntityBase>() {
                @Override
                public void onResponse(JsonRestEntityBase o) {
                    final JsonRestEntityBase response = o;

                    // A status ID of zero counts as success and echoes back the caller's own list
                    // from the options. Any other status delivers null to onResult instead of
                    // calling onError, so listeners must handle a null result.
                    List<SavedLocation> deletedLocations = (response.getStatusId() == 0 ? options.getLocations() : null);
                    listener.onResult(deletedLocations);

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Transport failures do not reach onResult; the VolleyError is wrapped and
                    // handed to onError.
                    listener.onError(new Error(volleyError));
                }
            }
        );

        // The request is started before it is returned, so the caller gets a handle to a call that
        // is already running.
        request.execute();
        return request;
    }

    public LocationsManagerConfig getConfiguration() {
        return config;
    }

    public ICancellable getLearnedLocations(GetLearnedLocationsOptions options, final IGetLearnedLocationsListener listener) {

        if(options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if(listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        // Both flags and the locale come from the options; getLocale substitutes the user's
        // preferred locale when none was set.
        IJalterenRequest request = requestFactory.getLearnedLocations(options.isExcludeSavedLocations(),
                options.isIncludeHiddenLocations(), options.getLocale(),
            new Response.Listener<GetLearnedLocationsResponse>() {
                @Override
                public void onResponse(GetLearnedLocationsResponse o) {
                    final GetLearnedLocationsResponse response = o;

                    // Only the learned-location list inside the reply's result object reaches the
                    // listener.
                    listener.onResult(response.getResult().getLearnedLocations());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.onError(new Error(volleyError));
                }
            }
        );

        request.execute();
        return request;
    }

    public ICancellable getSavedLocations(GetLocationsOptions options, final IGetSavedLocationsResponseListener listener){
        // Unlike the other calls, this one takes no options: any non-null argument, even an empty
        // GetLocationsOptions, throws Error_GetLocationsOptionsMustBeNull, so callers pass null.
        if(options != null) {
            throw new LocationsManagerException(LocationsManagerException.Error_GetLocationsOptionsMustBeNull);
        }
        if(listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }
        IJalterenRequest request = requestFactory.getSavedLocations(
                new Response.Listener<GetSavedLocationsResponse>() {
                    @Override
                    public void onResponse(GetSavedLocationsResponse o) {
                        // The listener type assumes the factory parses this call's reply into
                        // GetSavedLocationsResponse; any other type ends in ClassCastException on
                        // the response path.
                        final GetSavedLocationsResponse response = o;

                        // The reply's result list is handed to the listener as it is, with no
                        // status check as in the delete and update calls.
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listener.onError(new Error(volleyError));
                    }
                }
        );
        request.execute();
        return request;
    }

    public ICancellable saveLocation(SaveLocationOptions options, final ISaveLocationResponseListener listener){

        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        // The save request carries the location and its own GeoPoint, both read from the single
        // SavedLocation held by the options.
        IJalterenRequest request = requestFactory.saveLocation(options.getLocation(), options.getGeoPoint(),
            new Response.Listener<SaveLocationResponse>() {
                @Override
                public void onResponse(SaveLocationResponse o) {
                    final SaveLocationResponse response = o;

                    // The listener receives the SavedLocation taken from the reply's result.
                    listener.onResult(response.getResult());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.onError(new Error(volleyError));
                }
            }
        );

        request.execute();
        return request;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean showPlaces(float zoomLevel) {
        // Both bounds are inclusive: with a configured range of 10 to 18, zoom 18 returns true and
        // zoom 18.5 returns false.
        return zoomLevel >= config.getDisplayMinZoomLevel() && zoomLevel <= config.getDisplayMaxZoomLevel();
    }

    public ICancellable updateLearnedLocations(UpdateLearnedLocationsOptions options,
        final IUpdateLearnedLocationsListener listener){

        if(options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }

        // Hiding or showing learned locations goes through the factory's
        // updateTripLibraryPreferences call with the ID list, the hidden flag and the first
        // location's GeoPoint.
        IJalterenRequest request = requestFactory.updateTripLibraryPreferences(options.getLocationIds(), options.isHidden(),
                options.getGeoPoint(), new Response.Listener<JsonRestEntityBase>() {
                    @Override
                    public void onResponse(JsonRestEntityBase o) {
                        final JsonRestEntityBase response = o;

                        // The listener gets true only when the status ID is zero; any other status
                        // gives false through onResult rather than onError.
                        listener.onResult(response.getStatusId() == 0);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listener.onError(new Error(volleyError));
                    }
                }
        );

        request.execute();

        return request;
    }

    public ICancellable updateOrder(UpdateLocationsOrderOptions options,
            final IUpdateSavedLocationsOrderListener listener){
        if(options == null) {
            throw JalterenException.getOptionsRequiredException().as(LocationsManagerException.class);
        }
        if(listener == null) {
            throw JalterenException.getCallbackRequiredException().as(LocationsManagerException.class);
        }
        // The IDs are sent in list order, which is the new order being requested.
        IJalterenRequest request = requestFactory.reorderLocations(options.getLocationIds(),
            options.getGeoPoint(), new Response.Listener<JsonRestEntityBase>() {
                @Override
                public void onResponse(JsonRestEntityBase o) {
                    final JsonRestEntityBase response = o;

                    // Same status check as updateLearnedLocations: zero maps to true, anything
                    // else to false.
                    listener.onResult(response.getStatusId() == 0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.onError(new Error(volleyError));
                }
            }
        );
        request.execute();
        return request;
    }

    /**
     * Exception for the {@link LocationsManager} subsystem
     */
    public static final class LocationsManagerException extends JalterenException {

        /**
         * Each constant keys the shared messages map filled in the static block below, so a code
         * thrown through this class resolves to its text.
         */
        static final int Error_LocationsAreNullOrEmpty = 6001;
        static final int Error_DupLocationIds = 6002;
        static final int Error_LocationInvalid = 6003;
        static final int Error_GetLocationsOptionsMustBeNull = 6004;
        static final int Error_GetTripLibraryLocationsOptions = 6005;
        static final int Error_LocationsAreAboveLimit = 6006;
        static final int Error_UpdateLearnedLocationsOptionsEmpty = 6007;

        static {
            messages.put(6000, "Location ID is invalid.");
            messages.put(Error_LocationsAreNullOrEmpty, "Locations can not be null or empty.");
            messages.put(Error_DupLocationIds, "Duplicate values present in Location IDs.");
            messages.put(Error_LocationInvalid, "Location is invalid.");
            // The message is built from the class's simple name, giving "GetLocationsOptions must
            // be null."
            messages.put(Error_GetLocationsOptionsMustBeNull, GetLocationsOptions.class.getSimpleName() + " must be null.");
            messages.put(Error_GetTripLibraryLocationsOptions, GetLearnedLocationsOptions.class.getSimpleName() + " must be null.");
            messages.put(Error_LocationsAreAboveLimit, "Number of locations exceeds the limit.");
            messages.put(Error_UpdateLearnedLocationsOptionsEmpty, "No updates specified.");
        }

        public LocationsManagerException(int code) {
            super(code);
        }

        public LocationsManagerException(String description, int code) {
            super(description, code);
        }
    }

    public static abstract class BaseLocationOptions {
        /**
         * Public, so it can be reassigned directly without the null check in setLocation.
         */
        public SavedLocation location;

        @SuppressWarnings("SameParameterValue")
        public BaseLocationOptions(SavedLocation location) {
            setLocation(location);
        }

        public SavedLocation getLocation() {
            return location;
        }

        public void setLocation(SavedLocation location) {
            // Null is rejected with Error_LocationInvalid, so an options object built through the
            // constructor always starts with a location.
            if (location == null)
                throw new LocationsManagerException(LocationsManagerException.Error_LocationInvalid);

            this.location = location;
        }

        @Override
        public final String toString() {
            // Final so every subclass prints the same form, for example SaveLocationOptions =
            // {location : "..."}, using the location's own toString.
            return getClass().getSimpleName() + " = {location : \"" + location + "\"}";
        }

        public final GeoPoint getGeoPoint(){
            // The null guard covers a location field set directly to null, bypassing setLocation.
            return location == null ? null : location.getGeoPoint();
        }
    }

    public static final class SaveLocationOptions extends BaseLocationOptions {

        public SaveLocationOptions(SavedLocation location) {
            super(location);
        }
    }

    /**
     * Receives the SavedLocation from the save reply.
     */
    public interface ISaveLocationResponseListener extends IDataResponseListener<SavedLocation> { }

    public static final class DeleteLocationOptions{
        /**
         * Stored by reference, so later changes the caller makes to the list show through in the
         * IDs and GeoPoint sent and in the list echoed back by deleteLocation.
         */
        public List<SavedLocation> locations;

        public DeleteLocationOptions(List<SavedLocation> locations){
            setLocations(locations);
        }

        public final void setLocations(List<SavedLocation> locations){
            // A null or empty list, like a null element in the loop below, throws code 1003.
            if(locations == null || locations.isEmpty()){
                throw new LocationsManagerException(1003);
            }

            // More than 30 entries throw Error_LocationsAreAboveLimit; exactly 30 passes.
            if(locations.size() > 30){
                throw new LocationsManagerException(LocationsManagerException.Error_LocationsAreAboveLimit);
            }

            for(SavedLocation location: locations){
                if(location == null){
                    throw new LocationsManagerException(1003);
                }
                // TextUtils.isEmpty treats both null and "" as empty, so each location needs a
                // non-empty ID.
                if(TextUtils.isEmpty(location.getId())){
                    throw new LocationsManagerException(LocationsManagerException.Error_LocationInvalid);
                }
            }
            this.locations = locations;
        }

        public String getJoinedLocationIds(){
            List<String> ids = new ArrayList<String>();
            for(Location location : locations){
                ids.add(location.getId());
            }
            // IDs are joined in list order with no spaces; IDs "a" and "b" give "a,b".
            return TextUtils.join(",", ids);
        }

        public List<SavedLocation> getLocations(){
            return locations;
        }

        public GeoPoint getGeoPoint(){
            // setLocations guarantees a non-empty list without null entries, so these checks only
            // matter when the public field has been reassigned.
            return locations ==  null || locations.isEmpty() || locations.get(0) == null?
                    null : locations.get(0).getGeoPoint();
        }
    }

    public static final class UpdateLocationsOrderOptions {
        public List<SavedLocation> locations;

        public UpdateLocationsOrderOptions(List<SavedLocation> locations){

            if(locations == null || locations.size() == 0){
                throw new LocationsManagerException(LocationsManagerException.Error_LocationsAreNullOrEmpty);
            }

            // HashSet.add returns false for an ID already seen, so IDs "a", "b", "a" fail on the
            // third entry with Error_DupLocationIds; two null IDs also count as a duplicate.
            Set<String> ids = new HashSet<String>();
            for(SavedLocation location : locations) {
                if(!ids.add(location.getId())) {
                    throw new LocationsManagerException(LocationsManagerException.Error_DupLocationIds);
                }
            }
            this.locations = locations;
        }

        public List<String> getLocationIds(){
            List<String> ids = new LinkedList<String>();

            for(Location location: locations){
               ids.add(location.getId());
            }

            // A new list is built on each call and wrapped read-only, so callers cannot edit the
            // returned IDs.
            return Collections.unmodifiableList(ids);
        }

        public GeoPoint getGeoPoint(){
            return locations ==  null || locations.isEmpty() || locations.get(0) == null?
                    null : locations.get(0).getGeoPoint();
        }

        @Override
        public String toString() {
            // Reuses getLocationIds, so the printed IDs follow the stored list's order.
            List<String> values = getLocationIds();

            return UpdateLocationsOrderOptions.class.getSimpleName() + " = {ids: \""
                    + Arrays.toString(values.toArray(new String[values.size()])) + "\"}";
        }
    }

    public interface IUpdateSavedLocationsOrderListener extends IDataResponseListener<Boolean> { }

    /**
     * Shares its result type with saved-location fetches; on a non-zero delete status the
     * delivered list is null.
     */
    public interface IDeleteSavedLocationResponseListener extends IDataResponseListener<List<SavedLocation>> { }

    public static final class GetLocationsOptions{ }

    public interface IGetSavedLocationsResponseListener extends IDataResponseListener<List<SavedLocation>> { }

    public static final class UpdateLearnedLocationsOptions {
        public List<LearnedLocation> locations;
        public boolean hidden;

        @SuppressWarnings("SameParameterValue")
        public UpdateLearnedLocationsOptions(List<LearnedLocation> learnedLocations, boolean hidden){
            if ((learnedLocations == null) || learnedLocations.isEmpty()) {
                throw new LocationsManagerException(LocationsManagerException.Error_LocationsAreNullOrEmpty);
            }

            Set<String> dupItemSet = new HashSet<String>();
            // Same duplicate rule as UpdateLocationsOrderOptions: the second occurrence of any ID,
            // null included, throws Error_DupLocationIds before the list is stored.
            for (Location trip : learnedLocations) {
                if (!dupItemSet.add(trip.getId())) {
                    throw new LocationsManagerException(LocationsManagerException.Error_DupLocationIds);
                }
            }
            locations = learnedLocations;

            setHidden(hidden);
        }

        public boolean isHidden() {
            return this.hidden;
        }

        public List<String> getLocationIds(){
            List<String> ids = new LinkedList<String>();

            for(Location location: locations){
                ids.add(location.getId());
            }

            // Unlike UpdateLocationsOrderOptions, this list is returned modifiable, but it is
            // rebuilt on each call, so edits do not reach the options.
            return ids;
        }

        public GeoPoint getGeoPoint(){
            // Taken from the first learned location only; the rest of the list does not affect the
            // point sent.
            return (locations != null && !locations.isEmpty() && locations.get(0) != null)
                    ? locations.get(0).getGeoPoint()
                    : null;
        }

        public void setHidden(boolean hidden){
            this.hidden = hidden;
        }

        @Override
        public String toString() {
            return UpdateLearnedLocationsOptions.class.getSimpleName() + " = {hidden: "
                    + "\"" + isHidden()
                    + "\", locations="
                    + Arrays.toString(getLocationIds().toArray(new String[getLocationIds().size()]))
                    + "\"}";
        }
    }

    public interface IUpdateLearnedLocationsListener extends IDataResponseListener<Boolean> { }

    public static final class GetLearnedLocationsOptions {
        public boolean excludeSavedLocations;
        public boolean includeHiddenLocations;
        public Locale locale;

        public GetLearnedLocationsOptions(){
            // By default, saved locations are left out and hidden ones are not included unless the
            // setters change this.
            setExcludeSavedLocations(true);
            setIncludeHiddenLocations(false);
        }

        @SuppressWarnings("SameParameterValue")
        public void setExcludeSavedLocations(boolean value){
            excludeSavedLocations = value;
        }

        public boolean isExcludeSavedLocations(){
            return excludeSavedLocations;
        }

        @SuppressWarnings("SameParameterValue")
        public void setIncludeHiddenLocations(boolean value){
            includeHiddenLocations = value;
        }

        public boolean isIncludeHiddenLocations(){
            return includeHiddenLocations;
        }

        public Locale getLocale(){
            // A null locale field falls back to UserPreferences each time this is called.
            return locale == null? UserPreferences.getPreferredLocale(): locale;
        }

        @Override
        public String toString() {
            // Prints the raw locale field, so it shows null where getLocale would return the
            // preferred locale.
            return GetLearnedLocationsOptions.class.getSimpleName() + " = {"
                    + "excludeSavedLocations: \"" + excludeSavedLocations
                    + ", includeHiddenLocations: \"" + includeHiddenLocations
                    + ", locale: " + "\"" + locale + "\"}";
        }
    }

    public interface IGetLearnedLocationsListener extends IDataResponseListener<List<LearnedLocation>> { }
}
