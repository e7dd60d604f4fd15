/*
 * Resolves addresses on a background thread through the platform Geocoder and reports to an
 * AddressLocatorListCallback on the UI thread. Each getAddress overload passes one kind of
 * argument to execute, and doInBackground dispatches on the type of the first argument: a String
 * is forward-geocoded into a list, while a Location, GeoPoint, pair of Floats or the Integer
 * marker from getCurrentAddress is reverse-geocoded into at most one address. onPostExecute maps
 * the status to a callback and rewrites addresses that lack a thoroughfare. On GeocoderError it
 * passes the stored arguments to JalterenGeocoder. As an AsyncTask, an instance can be executed
 * only once, so each lookup needs a new AddressLocator.
 */
package com.jalteren.lib.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Converts the given latitude and longitude to a human readable address.
 */

public class AddressLocator extends AsyncTask<Object, Void, AddressLocator.AddressLocatorResults> {

    protected AddressLocatorListCallback mAddressLocatorListCallback;
    /**
     * Matched as a substring of the IOException message from Geocoder to tell an unavailable
     * service apart from other I/O failures.
     */
    private final String SERVICE_NOT_AVAILABLE_EXCEPTION_MSG = "Service not Available";

    private Geocoder mGeocoder;
    /**
     * Arguments of the doInBackground call, kept so handleGeocoderError can hand the same input to
     * JalterenGeocoder; written on the worker thread and read later in onPostExecute.
     */
    private Object[] objs;

    /**
     * doInBackground always sets status; addressList is left null when status is GeocoderError or
     * NetworkError.
     */
    public static class AddressLocatorResults {
        public AddressLocatorStatusCode status;
        public List<Address> addressList;
    }

    public enum AddressLocatorStatusCode {
        OK, GeocoderError, NetworkError, UnknownError
    }

    public interface AddressLocatorListCallback {
        void onAddressListFound(List<Address> address);

        void onNoAddressFound();

        void onGeocoderError();

        void onNetworkError();
    }

    /**
     * Raised when the platform geocoder reports its service as unavailable. doInBackground maps it
     * to GeocoderError, which hands the same arguments to JalterenGeocoder.
     */
    private class ServiceUnavailableException extends Exception {
		private static final long serialVersionUID = 1L;
    }

    public AddressLocator(Context context, AddressLocatorListCallback addressLocatorListCallback) {
        mGeocoder = new Geocoder(context, Locale.getDefault());

        mAddressLocatorListCallback = addressLocatorListCallback;
    }

    @Override
    protected void onPreExecute() {
    }

    public void getAddress(String addressStr) {
        execute(addressStr);
    }

    public void getAddress(Location location) {
        execute(location);
    }

    /**
     * A null GeoPoint is answered at once with onNoAddressFound, and the task is not executed.
     */
    public void getAddress(GeoPoint geo) {
        if (geo == null) {
            if (null != mAddressLocatorListCallback)
                mAddressLocatorListCallback.onNoAddressFound();
        } else {
            execute(geo);
        }
    }

    /**
     * The floats are boxed into the argument array; doInBackground sees a Float first and reads
     * objects[0] as latitude and objects[1] as longitude.
     */
    public void getAddress(float latitude, float longitude) {
        execute(latitude, longitude);
    }

    /**
     * The value 1 is only a type marker: any Integer first argument makes doInBackground
     * reverse-geocode the current position from Globals.
     */
    public void getCurrentAddress() {
        execute(1);
    }

    @Override
    protected AddressLocatorResults doInBackground(Object... objects) {
        // Callers must pass at least one argument, since objects[0] is read directly; each
        // getAddress overload passes one or two.
        Object obj = null;
        if (objects != null)
            obj = objects[0];
        // we will use this parameter in case if none of the results retrieved
        // from default Geocoder
        this.objs = objects;
        Address result = null;
        AddressLocatorResults results = new AddressLocatorResults();

        try {
            if (obj instanceof String) {
                int maxResult = 1;

                // An optional second argument, which must be an Integer, caps the number of
                // results. getAddress(String) does not supply it, so that overload gets at most 1.
                if (objects != null && objects.length > 1)
                    maxResult = (Integer) objects[1];

                List<Address> addressList = getAddressFromString((String) obj, maxResult);

                results.addressList = addressList;
                results.status = AddressLocatorStatusCode.OK;
            } else {
                if (obj instanceof Location) {
                    result = getAddressFromLocation((Location) obj);
                } else if (obj instanceof GeoPoint) {
                    result = getAddressFromLocation((GeoPoint) obj);
                } else if (obj instanceof Integer) {
                    result = getNearestAddress();
                } else if (obj instanceof Float) {
                    result = getAddressFromLocation((Float) objects[0], (Float) objects[1]);
                }
                // Reverse lookups report OK even when nothing matched, and onPostExecute turns the
                // empty list into onNoAddressFound. A first argument of any other type also ends
                // here, with an empty list.
                results.status = AddressLocatorStatusCode.OK;
                results.addressList = new ArrayList<Address>();
                if (result != null)
                    results.addressList.add(result);
            }
        } catch (AddressLocator.ServiceUnavailableException e) {
            results.status = AddressLocatorStatusCode.GeocoderError;
        } catch (IOException e) {
            results.status = AddressLocatorStatusCode.NetworkError;
        }
        return results;
    }

    @Override
    protected void onPostExecute(AddressLocatorResults results) {
        // Call the callback if it exists
        if (mAddressLocatorListCallback != null && !isCancelled()) {
            // A null result, which doInBackground never returns itself, is reported as a network
            // error.
            if (results == null) {
                mAddressLocatorListCallback.onNetworkError();
            } else {
                if (results.status == AddressLocatorStatusCode.OK) {
                    if (results.addressList.isEmpty())
                        mAddressLocatorListCallback.onNoAddressFound();
                    else {
                        // trying to display correct address
                        for (Address currentAddress : results.addressList) {
                            // Each address is rewritten in place before the list is handed over,
                            // so the callback receives the modified Address objects.
                            this.fixAddressThoroughfare(currentAddress);
                        }
                        mAddressLocatorListCallback.onAddressListFound(results.addressList);
                    }
                } else {
                    switch (results.status) {
                        case GeocoderError: {
                            // No callback fires from this task here. JalterenGeocoder reports to the
                            // same callback instead.
                            handleGeocoderError();
                            break;
                        }
                        case NetworkError: {
                            mAddressLocatorListCallback.onNetworkError();
                            break;
                        }
                        // UnknownError is also reported as a network error.
                        default: {
                            mAddressLocatorListCallback.onNetworkError();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the argument array from doInBackground unchanged, so the fallback works on the same
     * input, in the same order, that this task received.
     */
    private void handleGeocoderError() {
        JalterenGeocoder webGeocoder = new JalterenGeocoder(mAddressLocatorListCallback);
        webGeocoder.execute(this.objs);
    }

    private void fixAddressThoroughfare(Address address) {
        if (address != null) {
            if (address.getThoroughfare() == null) {
                String newStr = address.getAddressLine(0);
                if (address.getPostalCode() != null) {
                    newStr += " " + address.getPostalCode();
                }
                for (int index = address.getMaxAddressLineIndex(); index >= 1; index--) {
                    address.setAddressLine(index + 1, address.getAddressLine(index));
                }
                address.setAddressLine(1, newStr);
                address.setAddressLine(0, "");
            }
        }
    }

    /**
     * Resolves the address components of the supplied free-form address using
     * the platform Geocoder.
     * 
     * @throws ServiceUnavailableException
     * @throws IOException
     */
    private List<Address> getAddressFromString(String addressString, int resultLimit) throws ServiceUnavailableException,
            IOException {
        List<Address> addressList = new ArrayList<Address>();

        // 3 degrees (latitude and longitude) of a square (~ 200/200 miles).
        int boundaries = 3;

        try {
            // This blocks the thread. Execute this on its own thread.
            // Create a box around boundaries.
            double latll = Math.max(-90.0, Globals.getCurrentLatitude() - boundaries);
            // The box spans the current position plus or minus 3 degrees, clamped to valid
            // coordinates. Example: at latitude 89 it runs from 86 to 90, and at longitude -179 it
            // runs from -180 to -176.
            double longll = Math.max(-180.0, Globals.getCurrentLongitude() - boundaries);
            double latur = Math.min(90.0, Globals.getCurrentLatitude() + boundaries);
            double longur = Math.min(180.0, Globals.getCurrentLongitude() + boundaries);

            JalterenDebug.logVerbose("Google rev-geo attempt with boundaries", addressString);
            // Geocoder takes the bounds as lower-left latitude, lower-left longitude, upper-right
            // latitude and upper-right longitude, which is the order computed above.
            addressList = mGeocoder.getFromLocationName(addressString, resultLimit, latll, longll, latur, longur);

            // If we don't get any results from the server, let's try without
            // the boundaries.
            if (addressList == null || addressList.isEmpty()) {
                JalterenDebug.logVerbose("Google rev-geo attempt without boundaries", addressString);
                addressList = mGeocoder.getFromLocationName(addressString, resultLimit);
            }
        } catch (IOException ioex) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_REVERSEGEOCODER_FAILED);
            // An IOException whose message contains the service-unavailable text becomes
            // ServiceUnavailableException, so doInBackground reports GeocoderError and the
            // JalterenGeocoder fallback runs; any other IOException is rethrown and ends as
            // NetworkError.
            if (ioex.getMessage() != null && ioex.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG)) {
                JalterenDebug.LogE("Something wrong with geo locator service!", ioex);
                throw new ServiceUnavailableException();
            } else {
                JalterenDebug.LogE("Reverse-Geocoding IO Failed", ioex);
                throw ioex;
            }
        } catch (Exception e) {
            // Other failures are logged and swallowed, and the method returns whatever addressList
            // held at that point, which is the initial empty list if the first lookup threw.
            JalterenDebug.LogE("Reverse-Geocoding Failed", e);
            AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_REVERSEGEOCODER_FAILED);
        }
        return addressList;
    }

    /**
     * Reverse geocode the most recent location we have.
     * 
     * @return the nearest address. null if an exception is thrown or no results
     *         are returned.
     * @throws ServiceUnavailableException
     * @throws IOException
     */
    private Address getNearestAddress() throws ServiceUnavailableException, IOException {
        // Reads the position stored in Globals when the background task runs, not when
        // getCurrentAddress was called.
        return getAddressFromLocation(Globals.getCurrentLatitude(), Globals.getCurrentLongitude());
    }

    /**
     * Get the closest address for the specified Geopoint.
     * 
     * @param geopoint to find nearest address
     * @return the closest address for the specified geopoint or null if no
     *         result.
     * @throws ServiceUnavailableException
     * @throws IOException
     */
    private Address getAddressFromLocation(GeoPoint geopoint) throws ServiceUnavailableException, IOException {
        // GeoPoint stores microdegrees as ints, so dividing by 1E6 gives degrees; for example,
        // 52370216 becomes 52.370216.
        double latitude = (double) geopoint.getLatitudeE6() / 1E6;
        double longitude = (double) geopoint.getLongitudeE6() / 1E6;
        return getAddressFromLocation(latitude, longitude);
    }

    private Address getAddressFromLocation(Location location) throws ServiceUnavailableException, IOException {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        return getAddressFromLocation(latitude, longitude);
    }

    private Address getAddressFromLocation(double latitude, double longitude) throws ServiceUnavailableException, IOException {
        Address address = null;
        try {
            List<Address> results = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (results != null && !results.isEmpty()) {
                address = results.get(0);
                if (address != null) {
                    // The match's coordinates are overwritten with the queried point, so callers
                    // get back the exact position they asked about rather than the one the
                    // geocoder returned.
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                }
            }
        } catch (IOException e) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_REVERSEGEOCODER_FAILED);
            if (e.getMessage() != null && e.getMessage().contains(SERVICE_NOT_AVAILABLE_EXCEPTION_MSG)) {
                JalterenDebug.LogE("Something wrong with geo locator service!", e);
                throw new ServiceUnavailableException();
            } else {
                JalterenDebug.LogE("Cannot resolve address. GPS or network is down", e);
                throw e;
            }
        } catch (Exception e) {
            // Non-IO failures are logged and yield null, which doInBackground turns into an empty
            // OK result.
            AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_REVERSEGEOCODER_FAILED);
            JalterenDebug.LogError(e);
        }
        return address;
    }
}
