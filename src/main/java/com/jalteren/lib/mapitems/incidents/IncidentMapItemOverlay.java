/*
 * Map overlay that loads incidents for the visible rectangle through an IncidentsController backed
 * by a LocalIncidentsManager. It hides incidents, ignores taps and skips loading when
 * ZoomLevelManager disallows incidents at the current zoom. While automatic updates run, a
 * three-minute CountDownTimer repeats the refresh, and every refresh restarts it. Coalescing hands
 * listeners a clone of the raw items, merged by a MapItemsCoalescer below the maximum zoom.
 * Reports, deletions and explicit additions change the raw collection and then recoalesce or
 * repopulate.
 */
package com.jalteren.lib.mapitems.incidents;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.CountDownTimer;

import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.IMapItemsRefreshListener;
import com.jalteren.lib.mapitems.IOnCoalesceCompleteListener;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemCollection;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsCoalescer;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.trafficnews.map.IMapViewFunctionsProvider;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.ZoomLevelManager;

public final class IncidentMapItemOverlay extends MapItemsOverlay {
    /**
     * A value of 0 means no refresh has happened yet, so the first startAutomaticUpdates call
     * always refreshes immediately.
     */
    private long lastUpdateTs = 0L;

    public IncidentMapItemOverlay(Context context, IMapViewFunctionsProvider mapView, IMapItemsRefreshListener listener) {
        super(context, mapView, listener, new IncidentsController(new LocalIncidentsManager(context)));

        coalescer = new MapItemsCoalescer(context);
    }

    private MapItemsCoalescer coalescer;

    @Override
    protected final boolean refreshData(IMapViewFunctionsProvider mapView) {
        return refreshIncidents(mapView);
    }

    @Override
    public void updateZoomLevel(int zoomLevel) {
        super.updateZoomLevel(zoomLevel);
        boolean isVisible = ZoomLevelManager.getIncidentsAllowed(zoomLevel);
        this.mapItemsController.setVisible(isVisible);
    }

    /**
     * No-argument form used by the timer and by startAutomaticUpdates; it routes through
     * refreshData with the overlay's own mapView.
     */
    private final boolean refreshIncidents() {
        return refreshData(mapView);
    }

    private final boolean refreshIncidents(IMapViewFunctionsProvider mapView) {
        boolean result = false;

        // While automatic updates run, every refresh restarts the countdown, so the timed refresh
        // fires only after three minutes without any refresh. The timestamp is set even when no request is sent.
        if (isAutoUpdatesAllowed) {
            this.resetTimer();
        }
        this.lastUpdateTs = System.currentTimeMillis();

        final int zoom = mapView.getCurrentZoomLevel();
        if (ZoomLevelManager.getIncidentsAllowed(zoom)) {
            // Updates lastGeoRect from the current view, so the rectangle check below sees fresh
            // bounds.
            updateLastPosition(mapView);
            // skip requests for a degenerate (empty) rectangle
            if (isValidRect()) {
                this.mapItemsController.requestContent(lastGeoRect);
                result = true;
            }
        }
        return result;
    }

    private boolean isValidRect() {
        // A rectangle with zero width or zero height is rejected. For example, left equal to right
        // gives false whatever top and bottom are. The non-short-circuit & evaluates both
        // comparisons.
        return (lastGeoRect.left != lastGeoRect.right) & (lastGeoRect.top != lastGeoRect.bottom);
    }

    private CountDownTimer timer;

    private final void resetTimer() {
        stopTimer();

        final long threeMinutesInterval = 3 * 60 * 1000;
        // The tick interval equals the total time, so onTick does nothing. onFinish fires after
        // 180000 ms and calls refreshIncidents, which creates a new timer while auto updates are
        // allowed; this keeps the refresh repeating.
        timer = new CountDownTimer(threeMinutesInterval, threeMinutesInterval) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                JalterenDebug.LogD("Update incidents by timeout");
                refreshIncidents();
            }
        };

        timer.start();
    }

    private final void stopTimer() {
        // Cancels the timer and clears the field, so repeated stops are harmless and resetTimer
        // never leaves two timers running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected boolean onTap(int i) {
        boolean result = false;
        // Uses the cached zoom level rather than querying the map view.
        final int zoom = currentZoomLevel;
        if (ZoomLevelManager.getIncidentsAllowed(zoom)) {
            result = super.onTap(i);
        }
        return result;
    }

    @Override
    protected void performCoalesceInternal(final IOnCoalesceCompleteListener listener, final Object projectionO) {
        if (listener != null) {
            final int zoom = mapView.getCurrentZoomLevel();
            // At maximum zoom, or with coalescing off, the listener gets an unmerged clone of the
            // raw collection rather than the collection itself.
            if (zoom == maxZoomLevel || !this.getCoalescingEnabled()) {
                listener.onCoalesceComplete((MapItemCollection) this.mapItemsController.getRawItemsCollection().clone());
            } else {
                listener.onCoalesceComplete(coalescer.coalesce((MapItemCollection) this.mapItemsController.getRawItemsCollection().clone(), MapItemType.Incident, zoom, projectionO));
            }
        }
    }

    public void reportAccident(Location location, Enums.RoadSide roadSide, Address address) {
        IncidentReportOperation.reportAccident(context, incidentEventListener, location, roadSide, address);
    }

    public void reportPolice(Location location, Enums.RoadSide roadSide, Address address) {
        IncidentReportOperation.reportPolice(context, incidentEventListener, location, roadSide, address);
    }

    public void reportConstruction(Location location, Enums.RoadSide roadSide, Address address) {
        IncidentReportOperation.reportConstruction(context, incidentEventListener, location, roadSide, address);
    }

    public void reporthazard(Location location, Enums.RoadSide roadSide, Address address) {
        IncidentReportOperation.reportHazard(context, incidentEventListener, location, roadSide, address);
    }

    /**
     * The item is removed locally at once, without waiting for the delete operation, and the map
     * is then recoalesced.
     */
    public void deleteIncident(int id, String version) {
        IncidentDeleteOperation.initiateNew(id, version);
        this.mapItemsController.removeExplicitRawItem(id);
        recoalesce();
    }

    /**
     * A newly reported incident is added to the raw items and recoalesced, so it appears before
     * the next timed refresh.
     */
    private IncidentReportEventListener incidentEventListener = new IncidentReportEventListener() {

        @Override
        public void onIncidentReported(IncidentMapItem item) {
            mapItemsController.addExplicitRawItem(item);
            recoalesce();
        }
    };

    public MapItem getIncidentById(int incidentId) {
        return mapItemsController.getRawItemsCollection().findById(incidentId);
    }

    @Override
    public void addExplicitItem(MapItem item) {
        // Non-incident items are ignored. An incident is added to both the raw and the displayed
        // collections, then populate redraws the overlay.
        if (MapItemsUtils.isIncident(item)) {
            mapItemsController.addExplicitRawItem(item);
            mapItemsController.addExplicitItem(item);

            populate();
        }
    }

    @Override
    public void stopAutomaticUpdates() {
        super.stopAutomaticUpdates();
        stopTimer();
    }

    @Override
    public void startAutomaticUpdates() {
        super.startAutomaticUpdates();
        this.resetTimer();

        final long now = System.currentTimeMillis();
        // If the last refresh was 200000 ms ago, that exceeds 180000 and a refresh runs now. If it
        // was 100000 ms ago, the restarted timer handles the next refresh instead.
        if ((now - lastUpdateTs) > 3 * 60 * 1000) {
            refreshIncidents();
        }
    }
}
