/*
 * Fetches incidents inside the loader's current bounds and delivers them after dropping those near
 * a kept weather incident. onForceLoad checks canLoad and then picks the regular or XD request,
 * which runs as a NetworkTask through executeTask. Both requests end in onResult or onError here,
 * which clear pendingRequest and deliver either the filtered list or null.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.location.Location;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class IncidentsLoader extends AbstractLoader<Incident, IncidentsManager>
        implements IncidentsManager.IIncidentsResponseListener {

    /**
     * Identifies this loader to the LoaderManager; IncidentsOverlay returns it from getLoaderId.
     */
    public static final int LOADER_ID = IncidentsLoader.class.hashCode();
    public boolean useXdIncidents;
    public int incidentType;

    public IncidentsLoader(Context context, IncidentsManager incidentsManager, ExecutorService executorService,
                           int incidentType, boolean useXdIncidents) {
        super(context, incidentsManager, executorService);
        this.useXdIncidents = useXdIncidents;
        this.incidentType = incidentType;
    }

    @Override public void onReset() {
        super.onReset();
    }

    public final void loadIncidentsInBox() {
        // The box corners come from opposite extremes of bounds, (maxY, minX) and (minY, maxX),
        // and incidentType is sent as the request's type filter.
        final IncidentsManager.IncidentBoxOptions options = new IncidentsManager.IncidentBoxOptions(
                new GeoPoint(this.bounds.maxY, this.bounds.minX), new GeoPoint(this.bounds.minY, this.bounds.maxX)
        );
        options.setIncidentType(incidentType);

        executeTask(new NetworkTask() {
            @Override
            public ICancellable runTask() {
                return manager.getIncidentsInBox(options, IncidentsLoader.this);
            }
        });
    }

    public final void loadXdIncidentsInBox() {
        final IncidentsManager.XDIncidentOptionsInBox options = new IncidentsManager.XDIncidentOptionsInBox(
                new GeoPoint(this.bounds.maxY, this.bounds.minX), new GeoPoint(this.bounds.minY, this.bounds.maxX)
        );
        options.setIncidentTypes(incidentType);

        executeTask(new NetworkTask() {
            @Override
            public ICancellable runTask() {
                return manager.getXDIncidentsInBox(options, new IncidentsManager.IXDIncidentResponseListener() {
                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        IncidentsLoader.this.onError(error);
                    }

                    @Override
                    public void onResult(List<XDIncident> result) {
                        // XD results are copied into a list typed as Incident, so they go through
                        // the same filtering and delivery as regular results.
                        IncidentsLoader.this.onResult((List<Incident>) new ArrayList(result));
                    }
                });
            }
        });
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();

        // Nothing is requested when canLoad returns false, though the superclass has already
        // handled the forced load.
        if (!canLoad()) {
            return;
        }

        if (useXdIncidents) {
            loadXdIncidentsInBox();
        } else {
            loadIncidentsInBox();
        }

    }

    @Override public void onResult(List<Incident> result) {
        logger.debug("Incidents load succeeded: " + result.size());
        this.pendingRequest = null;
        deliverResult(filterRedundantIncidents(result));
    }

    /**
     * Keeps incidents in input order but skips one when an already kept WEATHER incident with a
     * different id lies less than 10,000 m away; the skipped incident may be of any type. Example:
     * weather W is kept, then an accident 5 km from W is dropped while one 12 km away is kept.
     * Incidents before the first weather incident are never skipped, and each check scans all kept
     * items.
     */
    public final List<Incident> filterRedundantIncidents(List<Incident> incidents) {
        final List<Incident> outputIncidents = new ArrayList<Incident>();

        for (Incident incident : incidents) {
            boolean repetitive = false;
            for (Incident comparison : outputIncidents) {
                if (comparison.getType() == Incident.IncidentType.WEATHER && comparison.getId() != incident.getId()) {
                    // assume repeting icons which are close
                    Location loc1 = incident.getLocation().toLocation("");
                    Location loc2 = comparison.getLocation().toLocation("");

                    if (loc2.distanceTo(loc1) < 10000f) { // 10 kilometers
                        repetitive = true;
                        break;
                    }
                }
            }

            if (!repetitive) {
                outputIncidents.add(incident);
            }
        }

        return outputIncidents;
    }

    @Override public void onError(com.jalteren.sdk.Error error) {
        logger.error("Unable to load incidents: " + error.getErrorMessage());
        this.pendingRequest = null;
        // On failure null is delivered rather than an empty list, so a failed load can be told
        // apart from an empty result.
        deliverResult(null);
    }
}
