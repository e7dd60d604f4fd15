package com.jalteren.lib.util;

import android.location.Address;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsCustomOperation;
import com.jalteren.lib.connectedservices.DefaultJalterenXmlParser;
import com.jalteren.lib.core.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Geocoder of the Connected Services (Mobile.Lookup.Geo), used when the platform geocoder is
 * unavailable. It takes the same arguments as AddressLocator (an address text, a Location, a
 * GeoPoint, two Floats, or an Integer for the current position) and reports to the same callback.
 * Each element of the answer with latitude and longitude attributes is one address; its address
 * attribute (or name) is the address line.
 */
public class JalterenGeocoder {

    private final AddressLocator.AddressLocatorListCallback callback;
    private final List<Address> addresses = new ArrayList<Address>();

    public JalterenGeocoder(AddressLocator.AddressLocatorListCallback callback) {
        this.callback = callback;
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public void execute(Object... objects) {
        Object obj = objects == null || objects.length == 0 ? null : objects[0];
        String input;
        if (obj instanceof String) {
            input = (String) obj;
        } else if (obj instanceof Location) {
            input = ((Location) obj).getLatitude() + "," + ((Location) obj).getLongitude();
        } else if (obj instanceof GeoPoint) {
            input = (((GeoPoint) obj).getLatitudeE6() / 1E6) + "," + (((GeoPoint) obj).getLongitudeE6() / 1E6);
        } else if (obj instanceof Float && objects.length > 1) {
            input = objects[0] + "," + objects[1];
        } else {
            input = Globals.getCurrentLatitude() + "," + Globals.getCurrentLongitude();
        }

        CsRequest request = new CsRequest(CsRequest.Type.LookupGeo);
        request.setParameter(CsRequest.LookupGeo.PARAM_GEOCODE_INPUT, input);
        new CsCustomOperation(new CsQuickOperation.CsQuickOpHandler() {
            @Override
            public void onResponse(CsEvent event, String response) {
                if (callback == null) {
                    return;
                }
                if (event.EventStatus != CsEvent.Status.Success) {
                    callback.onNetworkError();
                } else if (addresses.isEmpty()) {
                    callback.onNoAddressFound();
                } else {
                    callback.onAddressListFound(addresses);
                }
            }
        }, new DefaultJalterenXmlParser() {
            @Override
            public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
                super.startElement(uri, localName, name, attributes);
                String latitude = attributes.getValue("latitude");
                String longitude = attributes.getValue("longitude");
                if (latitude != null && longitude != null) {
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(parseDouble(latitude));
                    address.setLongitude(parseDouble(longitude));
                    String line = attributes.getValue("address");
                    address.setAddressLine(0, line != null ? line : attributes.getValue("name"));
                    addresses.add(address);
                }
            }

            @Override
            public String toString() {
                return String.valueOf(addresses.size());
            }
        }).execute(request);
    }
}
