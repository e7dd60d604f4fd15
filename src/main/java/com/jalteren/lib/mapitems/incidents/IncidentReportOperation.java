/*
 * Sends a user's incident report (accident, construction, police or hazard) for a given location
 * and parses the XML reply for the new incident id. Each report factory builds its request through
 * generateRequest, then prepares an unsaved LocalIncidentInfo in Default state. It wraps that
 * record and the listener in an IncidentReportHandler and starts the operation. The handler stores
 * the record only after processInputStream has marked the reply Success. processInputStream runs a
 * namespace-aware SAX parse with ResponseParseHandler, which keeps the id attribute of an Incident
 * element.
 */
package com.jalteren.lib.mapitems.incidents;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.LocationService;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentInfo;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.sdk.phs.Phs;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class IncidentReportOperation extends CsQuickOperation
{
    public IncidentReportOperation(CsQuickOpHandler handler)
    {
        super(handler);
        this.setCollectPhsEnabled(false);
    }

    /**
     * Send a request to report accident for user's location
     *
     * @param context  - context
     * @param listener - event listener
     */
    public static final IncidentReportOperation reportAccident(Context context, IncidentReportEventListener listener, Location location, Enums.RoadSide roadSide, Address address)
    {
        // Without a listener nothing is sent or stored and the caller gets null. location and
        // roadSide must be non-null, since generateRequest dereferences both, while address may be
        // null.
        if (listener == null)
        {
            return null;
        }

        // The request is built before the local record, so the breadcrumb text from PhsManager is
        // attached to this request. "4" is the accident type code that the handler and
        // IncidentsController also map to accidents, and "201" is sent as the event code.
        CsRequest request = generateRequest("4",
                "201",
                location, roadSide);

        // Save this report to the local DB
        LocalIncidentInfo localIncident = new LocalIncidentInfo();
        localIncident.setReportedTime(System.currentTimeMillis());
        localIncident.setIncidentType(MapItemType.Accident);
        // The state stays Default until the reply arrives; the id is unknown here, and the handler
        // sets it along with the Pending state.
        localIncident.setState(IncidentState.Default);
        localIncident.setLatitude(location.getLatitude());
        localIncident.setLongitude(location.getLongitude());

        // Without an address the description is never set here, so the pin built later gets its
        // texts from an unset description.
        if (address != null)
        {
            localIncident.setDesription(Utility.formatStreetAddress(address));
        }

        LocalIncidentsManager manager = new LocalIncidentsManager(context);

        // The handler keeps this very record and the store, so the same object is updated and
        // saved when the reply comes back.
        CsQuickOpHandler handler = new IncidentReportHandler(manager, localIncident, listener);
        IncidentReportOperation reportOperation = new IncidentReportOperation(handler);

        // With a simulated location, the request is handed to the mock location provider before it
        // is executed.
        if(LocationService.isLocationSimulated())
        {
            LocationService.getMockLocationProvider().setReportHttpRequest(request);
        }

        reportOperation.doExecute(request);

        // The returned operation is already running; the result reaches the listener through the
        // handler, not through this return value.
        return reportOperation;
    }

    /**
     * Send a request to report construction for user's location
     *
     * @param context  - context
     * @param listener - event listener
     */
    public static final IncidentReportOperation reportConstruction(Context context, IncidentReportEventListener listener, Location location, Enums.RoadSide roadSide, Address address)
    {
        if (listener == null)
        {
            return null;
        }

        // Construction uses type "1" and event code "701", and otherwise follows the
        // reportAccident flow. Setting the description before the coordinates makes no difference
        // to the record.
        CsRequest request = generateRequest("1",
                "701",
                location, roadSide);

        // Save this report to the local DB
        LocalIncidentInfo localIncident = new LocalIncidentInfo();
        localIncident.setReportedTime(System.currentTimeMillis());
        localIncident.setIncidentType(MapItemType.Construction);
        localIncident.setState(IncidentState.Default);

        if (address != null)
        {
            localIncident.setDesription(Utility.formatStreetAddress(address));
        }

        localIncident.setLatitude(location.getLatitude());
        localIncident.setLongitude(location.getLongitude());

        LocalIncidentsManager manager = new LocalIncidentsManager(context);

        CsQuickOpHandler handler = new IncidentReportHandler(manager, localIncident, listener);
        IncidentReportOperation reportOperation = new IncidentReportOperation(handler);

        if(LocationService.isLocationSimulated())
        {
            LocationService.getMockLocationProvider().setReportHttpRequest(request);
        }

        reportOperation.doExecute(request);

        return reportOperation;
    }

    /**
     * Send a request to report police for user's location
     *
     * @param context  - context
     * @param listener - event listener
     */
    public static final IncidentReportOperation reportPolice(Context context, IncidentReportEventListener listener, Location location, Enums.RoadSide roadSide, Address address)
    {
        if (listener == null)
        {
            return null;
        }

        // Police uses type "6" and event code "1477"; the rest matches reportAccident.
        CsRequest request = generateRequest("6",
                "1477",
                location, roadSide);

        // Save this report to the local DB
        LocalIncidentInfo localIncident = new LocalIncidentInfo();
        localIncident.setReportedTime(System.currentTimeMillis());
        localIncident.setIncidentType(MapItemType.Police);
        localIncident.setState(IncidentState.Default);
        localIncident.setLatitude(location.getLatitude());
        localIncident.setLongitude(location.getLongitude());

        if (address != null)
        {
            localIncident.setDesription(Utility.formatStreetAddress(address));
        }

        LocalIncidentsManager manager = new LocalIncidentsManager(context);

        CsQuickOpHandler handler = new IncidentReportHandler(manager, localIncident, listener);
        IncidentReportOperation reportOperation = new IncidentReportOperation(handler);

        if(LocationService.isLocationSimulated())
        {
            LocationService.getMockLocationProvider().setReportHttpRequest(request);
        }

        reportOperation.doExecute(request);

        return reportOperation;
    }

    /**
     * Send a request to report hazard for user's location
     *
     * @param context  - context
     * @param listener - event listener
     */
    public static final IncidentReportOperation reportHazard(Context context, IncidentReportEventListener listener, Location location, Enums.RoadSide roadSide, Address address)
    {
        if (listener == null)
        {
            return null;
        }

        // Hazard uses type "8" and event code "901"; the rest matches reportAccident.
        CsRequest request = generateRequest("8",
                "901",
                location, roadSide);

        // Save this report to the local DB
        LocalIncidentInfo localIncident = new LocalIncidentInfo();
        localIncident.setReportedTime(System.currentTimeMillis());
        localIncident.setIncidentType(MapItemType.Hazard);
        localIncident.setState(IncidentState.Default);
        localIncident.setLatitude(location.getLatitude());
        localIncident.setLongitude(location.getLongitude());

        if (address != null)
        {
            localIncident.setDesription(Utility.formatStreetAddress(address));
        }

        LocalIncidentsManager manager = new LocalIncidentsManager(context);

        CsQuickOpHandler handler = new IncidentReportHandler(manager, localIncident, listener);
        IncidentReportOperation reportOperation = new IncidentReportOperation(handler);

         if(LocationService.isLocationSimulated())
        {
            LocationService.getMockLocationProvider().setReportHttpRequest(request);
        }
        
        reportOperation.doExecute(request);

        return reportOperation;
    }

    @Override
    protected Pair<Boolean, CsStatus> processInputStream(final InputStream stream, final String contentType)
    {
        // The result starts as a failure; only a parsed id other than 0 and Integer.MIN_VALUE
        // turns it into true with Success.
        Boolean result = false;
        CsStatus status = CsStatus.Uknown;

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill localName, which ResponseParseHandler compares
        // against "Incident". Without it, localName can be empty and no id would be found.
        factory.setNamespaceAware(true);
        ResponseParseHandler parseHandler = new ResponseParseHandler();
        SAXParser parser;
        try
        {
            parser = factory.newSAXParser();
            parser.parse(stream, parseHandler);

            // Successful result should return id of the incident
            mResponseString = String.valueOf(parseHandler.getId());

            // 0 is the handler's starting value when no Incident element with attributes was seen.
            // Integer.MIN_VALUE is the fallback for an id that could not be parsed, so both mean
            // there is no id. The response string is already set to the id text, e.g. "0", before
            // this check.
            if (parseHandler.getId() != 0 && parseHandler.getId() != Integer.MIN_VALUE)
            {
                result = true;
                status = CsStatus.Success;
            }
        }
        catch (SAXException e)
        {
            // Failure when parsing XML
            status = CsStatus.Uknown;
        }
        catch (IOException e)
        {
            // Only an I/O failure while reading the stream is reported as NetworkError. Parser
            // setup and XML errors both leave Uknown, and result stays false in all three cases.
            status = CsStatus.NetworkError;
        }
        catch (ParserConfigurationException e)
        {
            status = CsStatus.Uknown;
        }

        return new Pair<Boolean, CsStatus>(result, status);
    }

    /**
     * Shared by all four report methods; the incident type and event code arrive as ready-made
     * strings.
     */
    private static final CsRequest generateRequest(String incidentType, String eventCode, Location location, Enums.RoadSide roadSide)
    {
        CsRequest request = new CsRequest(CsRequest.Type.IncidentReport);

        request.setParameter("incidenttype", incidentType);
        request.setParameter("eventcode", eventCode);
        // The location is sent as the query string of a Phs built from the fix, the user's vehicle
        // id and 255. The road side is sent as the enum's toString text.
        request.setParameter("location", new Phs(location, UserPreferences.getVehicleId(), 255).toQueryString(true));
        request.setParameter("sideofroad", roadSide.toString());

        // Pick the API server by the location's longitude
        int longitudeE6 = (int) (location.getLongitude() * 1E6);

        // The cast truncates toward zero, so longitude 13.4050009 gives 13405000. Any valid
        // longitude, at most 180, fits in an int as 180000000.
        request.setServerPath(CsDataStore.getInstance().getApiServer(longitudeE6));

        attachBreadcrumbs(request);

        return request;
    }

    private static void attachBreadcrumbs(CsRequest request)
    {
        String breadcrumbs = PhsManager.getInstance().drainQueryString();
        // TextUtils.isEmpty covers both null and "", so the phsx parameter is only added when
        // PhsManager returns some text.
        if (!TextUtils.isEmpty(breadcrumbs))
        {
            request.setParameter("phsx", breadcrumbs);
        }
    }

    /**
     * SAX callback that records the incident id from the reply. A new instance is made for each
     * parse, and id stays 0 when no matching element appears.
     */
    private static class ResponseParseHandler extends DefaultHandler
    {
        private static final String ELEMENT_NAME = "Incident";
        private static final String ATTRIBUTE_ID = "id";

        @Override
        public void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException
        {
            super.startElement(uri, localName, tagName, attributes);
            // The element match ignores case; if several Incident elements carry attributes, the
            // last one's id wins.
            if (localName.equalsIgnoreCase(ELEMENT_NAME))
            {
                // An Incident element without any attributes leaves id unchanged.
                if (attributes.getLength() > 0)
                {
                    id = ParseUtils.parseIntSafe(attributes.getValue(ATTRIBUTE_ID), Integer.MIN_VALUE);
                }
            }
        }

        /**
         * Every entity resolves to an empty document, so the parse goes on without fetching
         * anything.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // Never load external entities referenced by the response
            return new InputSource(new StringReader(""));
        }

        private int id;

        public final int getId()
        {
            return id;
        }
    }
}
