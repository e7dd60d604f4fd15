package com.jalteren.sdk.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalteren.sdk.model.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides functionality to locate desired address by address string or latitude/longitude pair.
 */
public class AddressLocator {

	/**
	 * Logger.
	 */
    private static final Logger logger = LoggerFactory.getLogger(AddressLocator.class);

    /**
     * Service not available exception.
     */
    private static final String SERVICE_NOT_AVAILABLE_EXCEPTION_MSG = "Service not Available";

    /**
     * Built with the default locale at construction. A later locale change does not affect this
     * instance.
     */
    private Geocoder geocoder;

    /**
     * May be null. Every notification checks for null first, and results are dropped when there is
     * no callback.
     */
    protected AddressLocatorListCallback addressLocatorListCallback;

    /**
     * Thrown when the geocoder's IOException message contains "Service not Available". It is
     * reported as GEOCODER_ERROR rather than NETWORK_ERROR.
     */
    private static final class ServiceUnavailableException extends Exception {
        /**
         * SerialVersionUID.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * Initializes a new instance of AddressLocator class with specified specified context and address locator list
     * callback.
     * 
     * @param context
     *            Context.
     * @param addressLocatorCallback
     *            Address locator list callback.
     */
    public AddressLocator(final Context context, AddressLocatorListCallback addressLocatorCallback) {
        geocoder = new Geocoder(context, Locale.getDefault());
        this.addressLocatorListCallback = addressLocatorCallback;
    }

    /**
     * Starts fetching location data.
     * 
     * @param addressString
     *            Address string.
     */
    public void getLocation(final String addressString) {
        // Asks for at most one match. The callback still receives a list.
        getLocations(addressString, 1);
    }

    /**
     * Starts fetching location data.
     * 
     * @param addressString
     *            Address string.
     * @param count
     *            Count.
     */
    public void getLocations(final String addressString, final int count) {
        // A null string is reported synchronously on the calling thread and no task is started. An
        // empty string still goes to the geocoder.
        if (addressString == null) {
            if (addressLocatorListCallback != null) {
                addressLocatorListCallback.onNoAddressFound();
            }
        } else {
            // Each call needs a new task because an AsyncTask runs only once. The String first
            // argument selects forward geocoding, and count is boxed to the Integer the task casts
            // to.
            new GeocoderAsyncTask().execute(addressString, count);
        }
    }

    /**
     * Starts fetching address.
     * 
     * @param location
     *            Location.
     */
    public void getAddress(final Location location) {
        if (location == null) {
            if (addressLocatorListCallback != null) {
                addressLocatorListCallback.onNoAddressFound();
            }
        } else {
            // Two boxed Doubles select the reverse-geocoding branch of the task.
            new GeocoderAsyncTask().execute(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Starts fetching address.
     * 
     * @param geoPoint
     *            GeoPoint.
     */
    public void getAddress(final GeoPoint geoPoint) {
        if (geoPoint == null) {
            if (addressLocatorListCallback != null) {
                addressLocatorListCallback.onNoAddressFound();
            }
        } else {
            new GeocoderAsyncTask().execute(geoPoint.getLatitude(), geoPoint.getLongitude());
        }
    }

    /**
     * Starts fetching address.
     * 
     * @param latitude
     *            Latitude.
     * @param longitude
     *            Longitude.
     */
    public void getAddress(final double latitude, final double longitude) {
        new GeocoderAsyncTask().execute(latitude, longitude);
    }

    /**
     * Fixes address thoroughfare.
     * 
     * @param address
     *            Address.
     */
    private void fixAddressThoroughfare(final Address address) {
        if (address != null && address.getThoroughfare() == null) {
            String thoroughfare = address.getAddressLine(0);
            if (address.getPostalCode() != null) {
                thoroughfare += " " + address.getPostalCode();
            }
            for (int index = address.getMaxAddressLineIndex(); index >= 1; index--) {
                address.setAddressLine(index + 1, address.getAddressLine(index));
            }
            address.setAddressLine(1, thoroughfare);
            address.setAddressLine(0, "");
        }
    }

    /**
     * Returns location for specified address string.
     * 
     * @param addressStr
     *            Address string.
     * @param maxResults
     *            Max results.
     * @return Location.
     * @throws ServiceUnavailableException
     *             Service not available exception.
     * @throws IOException
     *             IO exception.
     */
    private List<Address> getLocationAddressFromString(final String addressStr, final int maxResults)
            throws ServiceUnavailableException, IOException {
        // Stays empty if a non-IO exception is caught and logged. That case reaches the callback
        // as onNoAddressFound.
        List<Address> addresses = new ArrayList<Address>();
        try {
            addresses = geocoder.getFromLocationName(addressStr, maxResults);
        } catch (IOException ioex) {
            // IOExceptions are split by message text. "Service not Available" becomes
            // GEOCODER_ERROR, and any other IOException is rethrown and becomes NETWORK_ERROR.
            if (ioex.getMessage() != null && ioex.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG)) {
                logger.error("Something wrong with geo locator service!", ioex);
                throw new ServiceUnavailableException();
            } else {
                logger.error("Reverse-Geocoding IO Failed", ioex);
                throw ioex;
            }
        } catch (Exception ex) {
            // Any other failure is only logged and looks to the callback like "no address found".
            logger.error("Reverse-Geocoding Failed", ex);
        }
        return addresses;
    }

    /**
     * Returns address for specified location coordinates.
     * 
     * @param latitude
     *            Latitude.
     * @param longitude
     *            Longitude.
     * @return Address.
     * @throws ServiceUnavailableException
     *             Service not available exception.
     * @throws IOException
     *             IO exception.
     */
    private Address getAddressFromLocation(final double latitude, final double longitude)
            throws ServiceUnavailableException, IOException {
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address def = addresses.get(0);
                if (def != null) {
                    // The queried coordinates replace the matched address's own, so the result
                    // reports the exact point asked for.
                    def.setLatitude(latitude);
                    def.setLongitude(longitude);
                }
                return def;
            }
        } catch (IOException e) {
            if (e.getMessage() != null && e.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG)) {
                logger.error("Something wrong with geo locator service!", e);
                throw new ServiceUnavailableException();
            } else {
                logger.error("Cannot resolve address. GPS or network is down", e);
                throw e;
            }
        } catch (final Exception e) {
            logger.error("Failed to get address from location", e);
        }

        // Returned when there is no match or after a logged non-IO failure. The task then delivers
        // an empty list.
        return null;
    }

    /**
     * Returns address as string.
     * 
     * @param address
     *            Address.
     * @return Address as string.
     */
    public static final String addressAsString(Address address) {
        // The address must be non-null. Non-empty lines are joined with ", ": ["", "Main St
        // 98101", "Seattle"] gives "Main St 98101, Seattle". With no lines,
        // getMaxAddressLineIndex() is -1 and the result is "".
        StringBuilder addressString = new StringBuilder();
        // getMaxAddressLineIndex() returns the largest line index, so it is inclusive.
        for (int index = 0, count = address.getMaxAddressLineIndex(); index <= count; index++) {
            String addressLine = address.getAddressLine(index);
            if (!TextUtils.isEmpty(addressLine)) {
                if (addressString.length() > 0) {
                    addressString.append(", ");
                }
                addressString.append(addressLine);
            }
        }
        return addressString.toString();
    }

    /**
     * Interface definition for a callback to be invoked when desired address list found or something else wrong.
     */

    public interface AddressLocatorListCallback {
        /**
         * Invoked when no address found.
         */
        void onNoAddressFound();

        /**
         * Invoked when address list is found.
         * 
         * @param addressList
         *            Address list.
         */
        void onAddressListFound(List<Address> addressList);

        /**
         * Invoked when geocoder error.
         */
        void onGeocoderError();

        /**
         * Invoked when network error.
         */
        void onNetworkError();
    }

    /**
     * Class which provides simple implementation of the {@link AddressLocatorListCallback} interface with some extra
     * functions for convenience.
     */

    public static class AddressLocatorCallbackAdapter implements AddressLocatorListCallback {

        /**
         * Invoked when no address found by calling {@link #onResult(AddressLocatorResults)} with
         * {@link AddressLocatorStatusCode#ADDRESS_NOT_FOUND} status.
         */
        public void onNoAddressFound() {
            // Each callback forwards to onResult with a matching status, so subclasses need only
            // override onResult. The list is null for every status except OK.
            onResult(new AddressLocatorResults(AddressLocatorStatusCode.ADDRESS_NOT_FOUND, null));
        }

        /**
         * Invoked when address list is found by calling {@link #onResult(AddressLocatorResults)} with
         * {@link AddressLocatorStatusCode#OK} status.
         * 
         * @param addressList
         *            Address list.
         */
        public void onAddressListFound(List<Address> addressList) {
            onResult(new AddressLocatorResults(AddressLocatorStatusCode.OK, addressList));
        }

        /**
         * Invoked when geocoder error occurred by calling {@link #onResult(AddressLocatorResults)} with
         * {@link AddressLocatorStatusCode#GEOCODER_ERROR} status.
         */
        public void onGeocoderError() {
            onResult(new AddressLocatorResults(AddressLocatorStatusCode.GEOCODER_ERROR, null));
        }

        /**
         * Invoked when network error occurred by calling {@link #onResult(AddressLocatorResults)} with
         * {@link AddressLocatorStatusCode#NETWORK_ERROR} status.
         */
        public void onNetworkError() {
            onResult(new AddressLocatorResults(AddressLocatorStatusCode.NETWORK_ERROR, null));
        }

        /**
         * Invoked when result received.
         * 
         * @param results
         *            Address locator results.
         */
        public void onResult(AddressLocatorResults results) {

        }
    }

    /**
     * Class which is a data source for {@link AddressLocatorListCallback} callback.
     *
     */
    public static class AddressLocatorResults {

        /**
         * Status code.
         */
        public final AddressLocatorStatusCode status;

        /**
         * Address list.
         */
        public final List<Address> addressList;

        /**
         * Initializes a new instance of AddressLocatorResults class with specified status code and address list.
         * 
         * @param status
         *            Status code.
         * @param addressList
         *            Address list.
         */
        public AddressLocatorResults(final AddressLocatorStatusCode status, final List<Address> addressList) {
            // Keeps the given references as they are. Nothing is copied.
            this.status = status;
            this.addressList = addressList;
        }
    }

    /**
     * Address locator status codes.
     */
    public enum AddressLocatorStatusCode {

        /**
         * Status which indicates that address list found.
         */
        OK,

        /**
         * Status which indicates that geocoder error occurred.
         */
        GEOCODER_ERROR,

        /**
         * Status which indicates that network error occurred.
         */
        NETWORK_ERROR,

        /**
         * Status which indicates that unknown error occurred.
         */
        UNKNOWN_ERROR,

        /**
         * Status which indicates that address not found.
         */
        ADDRESS_NOT_FOUND;
    }

    /**
     * Geocoding runs in doInBackground off the main thread. onPostExecute dispatches the result to
     * the callback on the main thread.
     */
    private class GeocoderAsyncTask extends AsyncTask<Object, Void, AddressLocatorResults> {

        @Override
        protected AddressLocatorResults doInBackground(Object... params) {
            try {
                // The type of the first parameter picks the operation: String for forward
                // geocoding, Double for reverse. Anything else, or null params, yields an empty OK
                // result.
                Object object = params != null ? params[0] : null;
                if (object instanceof String) {
                    final List<Address> addresses = getLocationAddressFromString((String) object,
                            (Integer) params[1]);
                    return new AddressLocatorResults(AddressLocatorStatusCode.OK, addresses);
                } else if (object instanceof Double) {
                    List<Address> addresses = new ArrayList<Address>();
                    final Address def = getAddressFromLocation((Double) params[0], (Double) params[1]);
                    if (def != null) {
                        addresses.add(def);
                    }
                    return new AddressLocatorResults(AddressLocatorStatusCode.OK, addresses);
                }
                // Unrecognised input is reported as OK with an empty list. onPostExecute turns
                // that into onNoAddressFound.
                return new AddressLocatorResults(AddressLocatorStatusCode.OK, new ArrayList<Address>());
            } catch (ServiceUnavailableException serviceEx) {
                return new AddressLocatorResults(AddressLocatorStatusCode.GEOCODER_ERROR, null);
            } catch (IOException ioException) {
                return new AddressLocatorResults(AddressLocatorStatusCode.NETWORK_ERROR, null);
            }
        }

        @Override
        protected void onPostExecute(AddressLocatorResults result) {
            if (addressLocatorListCallback != null) {
                if (result == null) {
                    addressLocatorListCallback.onNetworkError();
                } else {
                    if (result.status == AddressLocatorStatusCode.OK) {
                        // An OK result with a null or empty list is reported as no address found.
                        if (result.addressList != null && !result.addressList.isEmpty()) {
                            for (Address address : result.addressList) {
                                // Addresses are modified in place before the list is handed to the
                                // callback.
                                fixAddressThoroughfare(address);
                            }
                            addressLocatorListCallback.onAddressListFound(result.addressList);
                        } else {
                            addressLocatorListCallback.onNoAddressFound();
                        }
                    } else {
                        switch (result.status) {
                            case GEOCODER_ERROR:
                                addressLocatorListCallback.onGeocoderError();
                                break;

                            case NETWORK_ERROR:
                                addressLocatorListCallback.onNetworkError();
                                break;
                            // Any other non-OK status is also reported as a network error.
                            default:
                                addressLocatorListCallback.onNetworkError();
                                break;
                        }
                    }
                }
            }
        }
    }
}
