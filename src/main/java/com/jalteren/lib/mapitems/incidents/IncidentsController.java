/*
 * Loads incidents for the visible map box from the server and merges them with the user's own
 * stored reports before handing them to the map. requestContent checks the rectangle and calls
 * requestIncidents, which cancels any running request and starts a MultipleIncidentOperation. Its
 * reply reaches onIncidentResponseComplete through a handler that holds the controller weakly.
 * That method works on a background thread: it updates stored report states, skips deleted
 * incidents, queues deletions and adds pending reports. It then posts the finished collection to
 * the listener on the thread that called it.
 */
package com.jalteren.lib.mapitems.incidents;

import android.os.Handler;
import android.os.Process;

import com.jalteren.lib.Constants;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsOperationUtils;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItemCollection;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsController;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentInfo;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.GeoRect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/*
 * This is MapItemsController implementation for the 
 * IncidentMapItem instances objects.  
 */
public final class IncidentsController extends MapItemsController
{
    /* Incidents requests and handlers */
    private CsRequest incidentsRequest;
    /**
     * The running incidents operation, kept alongside its request so the next request can cancel
     * it before starting.
     */
    private MultipleIncidentOperation incidentsOperation;
    /**
     * Created once in the constructor and reused for every request, so all replies go through the
     * same weak reference.
     */
    private MultipleIncidentResponseHandler incidentsResponseHandler;

    /* Local data manager */
    private final LocalIncidentsManager localIncidentsManager;

    // ////////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////// CONSTRUCTOR ///////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     * 
     * @param manager - instance of the local incidents storage
     */
    public IncidentsController(final LocalIncidentsManager manager)
    {
        super();
        localIncidentsManager = manager;
        // The handler holds this controller only weakly, so a pending reply does not keep a
        // released controller alive.
        incidentsResponseHandler = new MultipleIncidentResponseHandler(this);
    }

    @Override
    public void release()
    {
        super.release();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////// REQUEST INCIDENTS //////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////

    private void requestIncidents(final double latitude1, final double longitude1, final double latitude2,
            final double longitude2)
    {
        JalterenDebug.LogD("Request incidents");
        
        // Only the newest box is wanted, so any operation still running from a previous call is
        // cancelled first.
        CsOperationUtils.forceCancelOperation(incidentsOperation);

        // The first corner's longitude goes into the request in microdegrees, e.g. 13.25 gives
        // 13250000.
        int longitudeE6 = (int) (longitude1 * 1E6);

        incidentsRequest = new CsRequest(CsRequest.Type.IncidentsBox, longitudeE6);
        // Asks for every incident type from a fixed source, using the stored auth token. Filtering
        // by type happens later, in createIncidentMapItem.
        incidentsRequest.setParameter("incidentsource", "inrixmobile");
        incidentsRequest.setParameter("token", CsDataStore.getInstance().getAuthToken());
        incidentsRequest.setParameter("incidenttype", "all");

        // Each corner is sent as a {latitude, longitude} pair in degrees.
        double[] corner1 = { latitude1, longitude1 };
        incidentsRequest.setParameter("corner1", corner1);

        double[] corner2 = { latitude2, longitude2 };
        incidentsRequest.setParameter("corner2", corner2);

        try
        {
            incidentsOperation = new MultipleIncidentOperation(incidentsResponseHandler);
            incidentsOperation.doExecute(incidentsRequest);
        }
        catch (RejectedExecutionException rejectedException)
        {
            // When the executor rejects the task, this box is simply not loaded this time, and
            // incidentsOperation refers to the rejected operation.
            JalterenDebug.LogW("Too many network requests. Can't receive incidents at this moment");
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////// RESPONSE DATA FILTERING METHODS //////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates typed incident instance from incident dataModel object.
     * 
     * @param incidentModel - incident data object
     */
    public IncidentMapItem createIncidentMapItem(final IncidentObject incidentModel)
    {
        // Returns null when the type is filtered out or unknown, or when a congestion is below the
        // delay limit, so callers must check for null.
        IncidentMapItem result = null;

        // A road closure event code wins over the type code, so such an incident never becomes,
        // say, an accident pin even if its type is 4.
        if (MapItemsUtils.isRoadClosure(incidentModel.eventCodeInt))
        {
            if (isMapItemAllowed(MapItemType.RoadClosure))
            {
                result = new IncidentRoadClosureMapItem(incidentModel);
            }
        }
        else
        {
            switch (incidentModel.getTypeCode())
            {
                case 1:
                    if (isMapItemAllowed(MapItemType.Construction))
                    {
                        result = new IncidentConstructionMapItem(incidentModel);
                    }
                    break;

                case 4:
                    if (isMapItemAllowed(MapItemType.Accident))
                    {
                        result = new IncidentAccidentMapItem(incidentModel);
                    }
                    break;

                case 3:
                    // A congestion also needs an expectedDelay of at least
                    // Constants.CONGESTION_MIN_DELAY; shorter delays are dropped even when
                    // congestion is enabled.
                    if (isMapItemAllowed(MapItemType.Congestion) && incidentModel.expectedDelay >= Constants.CONGESTION_MIN_DELAY)
                    {
                        result = new IncidentCongestionMapItem(incidentModel);
                    }
                    break;

                case 2:
                    if (isMapItemAllowed(MapItemType.Event))
                    {
                        result = new IncidentEventMapItem(incidentModel);
                    }
                    break;

                case 6:
                    if (isMapItemAllowed(MapItemType.Police))
                    {
                        result = new IncidentPoliceMapItem(incidentModel);
                    }
                    break;

                case 8:
                    if (isMapItemAllowed(MapItemType.Hazard))
                    {
                        result = new IncidentHazardMapItem(incidentModel);
                    }
                    break;

                default:
                    // Unknown codes are logged twice, here as a warning and below as a skip.
                    JalterenDebug.LogW("Unknown type of incident requested: " + incidentModel.getTypeCode());
            }
        }

        if (result == null)
        {
            JalterenDebug.LogD("Skip MapItem with code: " + incidentModel.getTypeCode());
        }

        return result;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////// EVENT HANDLER & RESPONSE DATA //////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void requestContent(final GeoRect geoRect)
    {
        try
        {
            // GeoRect holds microdegrees; top/left form corner 1 and bottom/right form corner 2,
            // e.g. top 40712776 becomes latitude 40.712776.
            double latitude1 = ((double) geoRect.top / 1E6);
            double longitude1 = ((double) geoRect.left / 1E6);
            double latitude2 = ((double) geoRect.bottom / 1E6);
            double longitude2 = ((double) geoRect.right / 1E6);

            // A box reaching past ±90° latitude or ±180° longitude is ignored silently, with no
            // request and no callback.
            if (Math.abs(latitude1) > 90d || Math.abs(latitude2) > 90d)
            {
                return;
            }

            if (Math.abs(longitude1) > 180d || Math.abs(longitude2) > 180d)
            {
                return;
            }

            requestIncidents(latitude1, longitude1, latitude2, longitude2);
        }
        catch (NullPointerException e)
        {
            // A null rectangle, or any other null dereference while building the request, is
            // logged instead of thrown.
            JalterenDebug.LogE("Unable to refresh incidents", e);
        }
    }

    /**
     * Dispatches call on complete
     */
    public void onIncidentResponseComplete(final boolean success, final List<IncidentObject> incidentObjList)
    {
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one; every post below runs back on that thread.
        final Handler uiHandler = new Handler();
        Thread workThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // All merging and store access in this method happens on this worker thread, at
                // background priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // A failed reply or an empty list changes nothing: no states are saved and the
                // listener keeps its previous items.
                if (success)
                {
                    if (incidentObjList != null)
                    {
                        if (!incidentObjList.isEmpty())
                        {
                            final MapItemCollection<IncidentMapItem> result = new MapItemCollection<IncidentMapItem>();

                            // Filter flags are refreshed once per reply, before any
                            // createIncidentMapItem call in this run.
                            updateFilterFlags();

                            for (IncidentObject incidentObject : incidentObjList)
                            {
                                LocalIncidentInfo localIncident = localIncidentsManager.get(incidentObject.id);

                                // For the user's own reports, the server's reportedTime is
                                // replaced by the time stored when the report was made.
                                if (localIncident != null)
                                {
                                    // Incident is created by current user
                                    incidentObject.reportedTime = DateUtils.dateAsUtcString(new Date(localIncident
                                            .getReportedTime()));

                                    // A Default record, which no case lists, is shown like Cleared
                                    // and Confirmed ones. The continue statements in this switch
                                    // jump to the next incident of the for loop, so Deleted and
                                    // DeletePending incidents never get a pin.
                                    switch (localIncident.getState())
                                    {
                                        case Reported:
                                        {
                                            // Save expiration time for the incident
                                            localIncident.setExpirationTime(LocalIncidentsManager
                                                    .getIncidentExpirationTime(incidentObject.endTime));
                                            // Expiration is recomputed from the server's endTime
                                            // on every reply and saved.
                                            localIncidentsManager.save(localIncident);
                                            break;
                                        }
                                        case Pending:
                                        {
                                            // Incident was successfully
                                            // reported
                                            // to the server
                                            // Create MapItem to place on the
                                            // screen and save
                                            // new state on locally saved
                                            // report

                                            // Save expiration time for the
                                            // incident
                                            localIncident.setExpirationTime(LocalIncidentsManager
                                                    .getIncidentExpirationTime(incidentObject.endTime));
                                            // Saved as Reported before getPending is queried
                                            // below, so this record is no longer in Pending state
                                            // at that point.
                                            localIncident.setState(IncidentState.Reported);
                                            localIncidentsManager.save(localIncident);

                                            break;
                                        }
                                        case Deleted:
                                        {
                                            // Incident is deleted and we
                                            // must skip it
                                            continue;
                                        }
                                        case DeletePending:
                                        {
                                            // Send delete operation to the
                                            // server and
                                            // continue
                                            uiHandler.post(new DeletePendingIncidentRunnable(incidentObject));
                                            continue;
                                        }
                                        case Cleared:
                                        case Confirmed:
                                        {
                                            break;
                                        }
                                            
                                    }
                                }

                                IncidentMapItem incidentItem = createIncidentMapItem(incidentObject);
                                if (incidentItem != null)
                                {
                                    incidentItem.setState(getInitialMapItemState());
                                    result.add(incidentItem);
                                }
                            }

                            // Records returned by getPending are rebuilt as pins from local data
                            // alone, so they appear even when the server box did not return them.
                            ArrayList<LocalIncidentInfo> pendingIncidents = localIncidentsManager.getPending();
                            for (LocalIncidentInfo localIncident : pendingIncidents)
                            {
                                IncidentObject item = new IncidentObject();
                                item.id = localIncident.getId();
                                item.reportedTime = DateUtils.dateAsUtcString(new Date(localIncident
                                        .getReportedTime()));
                                item.latitude = localIncident.getLatitude();
                                item.longitude = localIncident.getLongitude();
                                // These are the same placeholders IncidentReportHandler uses:
                                // version "1" and event code -1.
                                item.version = "1";
                                item.eventCodeInt = -1;
                                item.shortDesc = localIncident.getDescription();
                                item.fullDesc = localIncident.getDescription();

                                // Same type-code mapping as IncidentReportHandler; any other
                                // incident type leaves item.type unset here.
                                switch (localIncident.getIncidentType())
                                {
                                    case Accident:
                                        item.type = 4;
                                        break;
                                    case Police:
                                        item.type = 6;
                                        break;
                                    case Construction:
                                        item.type = 1;
                                        break;
                                    case Hazard:
                                        item.type = 8;
                                        break;
                                    default:
                                        break;
                                }

                                IncidentMapItem incidentItem = createIncidentMapItem(item);
                                if (incidentItem != null)
                                {
                                    incidentItem.setState(getInitialMapItemState());
                                    result.add(incidentItem);
                                }
                            }

                            // With nothing to show or no listener, the raw collection is left as
                            // it was.
                            if (!result.isEmpty() && listener != null)
                            {
                                JalterenDebug.LogD("Populate incidents. Total count: " + result.size());

                                // The raw collection is replaced on this worker thread, before the
                                // listener is notified on the handler's thread.
                                setRawItemsCollection(result);

                                uiHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        listener.onDataReceived(MapItemType.Incident, result);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        JalterenDebug.LogE("requestIncidentsRadius - CsEvent.obj is null for CsEvent.Status.Success");
                    }
                }
            }
        });

        workThread.start();
    }

    @Override
    public MapItemType getMapItemsType()
    {
        return MapItemType.Incident;
    }

    public static final boolean hasIncidentsEnabled()
    {
        // True when at least one of the seven incident kinds is switched on in the preferences.
        return UserPreferences.getShowPoliceFlag() || UserPreferences.getShowConstructionFlag()
                || UserPreferences.getShowEventFlag() || UserPreferences.getShowAccidentFlag()
                || UserPreferences.getShowCongestionFlag() || UserPreferences.getShowRoadClosureFlag()
                || UserPreferences.getShowHazardFlag();
    }

    /**
     * Runs on the thread that called onIncidentResponseComplete; the worker thread posts one for
     * each DeletePending incident.
     */
    final class DeletePendingIncidentRunnable implements Runnable
    {
        final IncidentObject incident;

        public DeletePendingIncidentRunnable(IncidentObject incident)
        {
            this.incident = incident;
        }

        @Override
        public void run()
        {
            // Sends the delete with the incident's id and version, then marks the stored record
            // Deleted. The next reply then skips the incident instead of deleting it again.
            IncidentDeleteOperation.initiateNew(incident.id, incident.version);

            // Mark incident as deleted in the local storage
            
            LocalIncidentInfo localIncidentInfo = localIncidentsManager.get(incident.id);
            // setState returns the record, and that returned object is what gets saved.
            LocalIncidentInfo localIncidentModified = localIncidentInfo.setState(IncidentState.Deleted);

            localIncidentsManager.save(localIncidentModified);
        }
    }

    /**
     * Passes replies from the incidents operation to the controller; the reason argument is not
     * used.
     */
    static final class MultipleIncidentResponseHandler extends MultipleIncidentOperation.EventHandler
    {
        public WeakReference<IncidentsController> dispatcher;

        public MultipleIncidentResponseHandler(final IncidentsController reference)
        {
            this.dispatcher = new WeakReference<IncidentsController>(reference);
        }

        @Override
        public void onComplete(final boolean success, final CsStatus.CsReason reason, final List<IncidentObject> incidentObjList)
        {
            final IncidentsController callback = this.dispatcher.get();
            // If the controller has already been collected, the reply is dropped after a debug
            // log.
            if (callback == null)
            {
                JalterenDebug.LogD("Dispatcher missing");
                return;
            }

            callback.onIncidentResponseComplete(success, incidentObjList);
        }
    }
}
