/*
 * Requests the cameras around a map point through the connected-services layer and turns the reply
 * into a list of cameras that are operating. initiateNew builds a CameraRadius request from the
 * point and a fixed radius, then starts it. processInputStream parses the reply into CameraObject
 * entries and keeps the operating ones. onComplete turns the parsed pair into a Success or Fail
 * event for the handler. The parser's status code picks the path: zero yields CsStatus.Success,
 * and any other code carries the parser's status text.
 */
package com.jalteren.lib.mapitems.cameras;

import android.util.Pair;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public final class CameraRadiusOperation extends CsOperation<List<CameraObject>> {

    /**
     * Sent as the "radius" parameter of every request that initiateNew builds.
     */
    public static final int QUERY_RADIUS = 2;
    
    public CameraRadiusOperation(ICsHttpExecutor connectedService,
            CsEvent.EventHandler handler) {
        super(connectedService, handler);
    }
    
    public CameraRadiusOperation(CsEvent.EventHandler eventHandler) {
        super(eventHandler);
    }

    /**
     * Returns null when either argument is null or when the executor rejects the request, so
     * callers must check the result before using it.
     */
    public static final CameraRadiusOperation initiateNew(CsEvent.EventHandler eventHandler,
            GeoPoint centerPoint) {
    
        CameraRadiusOperation op = null;
        if ((eventHandler == null) || (centerPoint == null)) {
            
            JalterenDebug.LogE("One of the arguments is null. " + 
                    "Can't initiate new request");
            
        } else {
            
            final CsRequest request = new CsRequest(CsRequest.Type.CameraRadius);
            // E6 coordinates are integer microdegrees, so dividing by 1E06 gives decimal degrees;
            // for example, 47606200 becomes 47.6062. The array holds latitude first, then
            // longitude.
            request.setParameter("center", new double[] {
                    centerPoint.getLatitudeE6() / 1E06,
                    centerPoint.getLongitudeE6() / 1E06
                });
            request.setParameter("radius", QUERY_RADIUS);

            op = new CameraRadiusOperation(eventHandler);
            
            try {
                op.doExecute(request);
            } catch (RejectedExecutionException e) {
                // RejectedExecutionException means the task was never queued, so the operation is
                // discarded and the caller gets null instead of an operation that will never
                // report.
                op = null;
            }
        }
        
        return op;
    }

    @Override
    protected Pair<List<CameraObject>, CsStatus> processInputStream(
            InputStream inputStream, String contentEncoding) {
        
        JalterenDebug.LogD("Start processing input stream.");
        
        final List<CameraObject> cameras = new ArrayList<CameraObject>(); 
        // Each entry from getObjectList is cast to CameraObject below, so the parser must produce
        // CameraObject instances from this template.
        final ListNamedFieldsParser parser = new ListNamedFieldsParser(new CameraObject(), inputStream);
        final int status = parser.doParse(inputStream);
        JalterenDebug.LogD("Parsing complete. Status: " +status);
        
        //returning list of cameras only if status is okay
        if (status == 0) {
            
            final List<CreateNew> cams = parser.getObjectList();
            if (cams != null) {
                
                JalterenDebug.LogD("Processing parsed cameras information. Items: " + cams.size());
                
                // Cameras that are not operating are dropped, so a successful parse can still
                // yield an empty list.
                for (CreateNew cam : cams) {
                    
                    CameraObject c = (CameraObject)cam;
                    if (c.isOperating()) {
                        
                        cameras.add(c);
                    }
                }
                
                if (!cams.isEmpty()) {
                    
                    // The parser's own list is emptied after its operating entries are copied into
                    // cameras, which is the list handed on.
                    cams.clear();
                }
            }
            
            return new Pair<List<CameraObject>, CsStatus>(cameras, CsStatus.Success);
        } else {
            
            // The list, possibly empty, still travels with the failure status, but onComplete
            // sends only the status for any pair that is not Success.
            return new Pair<List<CameraObject>, CsStatus>(cameras, new CsStatus(status, parser.mStatusText));
        }
    }

    /**
     * A null result or a status other than CsStatus.Success becomes a Fail event carrying that
     * status; otherwise the list goes out as Success.
     */
    @Override
    protected Object onComplete(Pair<List<CameraObject>, CsStatus> result,
            CsEvent event, int id) {
        
        CsEvent eventToReturn;
        // This is an identity comparison, so only the shared CsStatus.Success instance counts as
        // success; the new CsStatus built for a non-zero parse status always lands in the Fail
        // branch.
        if ((result == null) || (result.second != CsStatus.Success)) {
            
            eventToReturn = new CsEvent(CsEvent.Status.Fail);
            if (result != null) {
                eventToReturn.csStatus = result.second;
            }
        } else {
            
            eventToReturn = new CsEvent(CsEvent.Status.Success, result.first);    
        }
        
        return eventToReturn;
    }

}
