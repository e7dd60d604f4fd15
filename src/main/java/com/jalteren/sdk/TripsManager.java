/*
 * Sends save-trip requests. saveTrip validates its arguments, has the RequestFactory build a
 * request from the options' trip, executes it, and relays the result or a wrapped Volley error to
 * the caller's listener. SaveTripOptions always holds a non-null trip, since both its constructor
 * and setter reject null with TripsManagerException.INVALID_TRIP. The delete and get-trips option
 * classes and listeners declare no members of their own.
 */
package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.JsonEntityBase;
import com.jalteren.sdk.model.SavedTrip;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripsManager {

    private final Logger logger = LoggerFactory.getLogger(TripsManager.class);

    /**
     * Source of transport requests; the package-private constructor accepts a given factory, and
     * the no-argument one creates its own.
     */
    private final RequestFactory requestFactory;

    TripsManager(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    TripsManager() {
        this(new RequestFactory());
    }

    /**
     * Listener for save trip results.
     */
    public interface ISaveTripResponseListener extends IDataResponseListener<JsonEntityBase> { }

    /**
     * Listener for delete trip results.
     */
    public interface IDeleteTripResponseListener extends IDataResponseListener<JsonEntityBase> { }

    /**
     * Like the save and delete listeners, this one receives results as plain JsonEntityBase
     * values.
     */
    public interface IGetTripsResponseListener extends IDataResponseListener<JsonEntityBase> { }

    public static final class SaveTripOptions {

        private SavedTrip trip;

        /**
         * Creates SaveTripOptions instance.
         * @param trip The SavedTrip object with trip details.
         * @throws TripsManagerException
         *          If parameter is invalid.
         */
        public SaveTripOptions(SavedTrip trip) {

            // Rejecting null here and in setTrip keeps getTrip non-null when saveTrip reads it.
            if (trip == null) {
                throw new TripsManagerException(TripsManagerException.INVALID_TRIP);
            }

            this.trip = trip;
        }

        /**
         * Get trip object.
         * @return The SavedTrip object with trip details.
         */
        public SavedTrip getTrip() {
            return trip;
        }

        /**
         * Set trip object.
         * @param trip The SavedTrip object with trip details.
         * @throws TripsManagerException
         *          If parameter is invalid.
         */
        public void setTrip(SavedTrip trip) {

            if (trip == null) {
                throw new TripsManagerException(TripsManagerException.INVALID_TRIP);
            }

            this.trip = trip;
        }

        /**
         * Used by the debug log in saveTrip; the trip text is wrapped in quotes.
         */
        @Override
        public final String toString() {
            return (this.getClass().getSimpleName() + " = "
                    + "{"
                    + "trip" + " : " + "\"" + getTrip() + "\""
                    + "}");
        }
    }

    public static final class DeleteTripOptions { }

    public static final class GetTripsOptions { }

    /**
     * Options are checked before the listener, so when both are null the options error is thrown.
     * Returns the executed request's handle, which the caller can use to cancel it.
     */
    public final ICancellable saveTrip(final SaveTripOptions options,
                                       final ISaveTripResponseListener listener) {

        if (options == null) {
            throw JalterenException.getOptionsRequiredException()
                    .as(TripsManagerException.class);
        }

        if (listener == null) {
            throw JalterenException.getCallbackRequiredException()
                    .as(TripsManagerException.class);
        }

        logger.debug("SaveTrip: {}.", options);

        IJalterenRequest request =
                requestFactory.createSaveTripRequest(
                        options.getTrip(),
                        new Response.Listener<JsonEntityBase>() {
                            @Override
                            public void onResponse(JsonEntityBase saveTripResponse) {
                                logger.trace("Response: {}.", saveTripResponse);
                                listener.onResult(saveTripResponse);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Wraps the Volley error in the SDK's own Error type before
                                // handing it to the listener.
                                listener.onError(new com.jalteren.sdk.Error(error));
                            }
                        });

        return request.execute();
    }

    public static final class TripsManagerException extends JalterenException {

        private static final int BASE_ERROR_CODE = 19000;
        /**
         * The first code in this class's range, which starts at 19000.
         */
        public static final int INVALID_TRIP = BASE_ERROR_CODE;

        private static final long serialVersionUID = 1L;

        static {
            // Adds the message to errorMap when the class initializes, so a lookup by INVALID_TRIP
            // finds text once the class has been loaded.
            errorMap.append(INVALID_TRIP, "Invalid trip value.");
        }

        TripsManagerException(int error) {
            super(error);
        }

        TripsManagerException(final String message, int error) {
            super(message, error);
        }
    }
}
