/*
 * Connects incidents to the clustering overlay: it creates IncidentsLoader instances with the
 * current type filter and XD flag, wraps each Incident in a ClusteredIncident, and draws them with
 * IncidentsRenderer. The refresh interval and per-zoom visibility come from the IncidentsManager.
 * The type filter is kept across saveState and restoreState under INCIDENT_TYPE_STATE_KEY, and
 * click handling sets the user's distance on clicked incidents before forwarding them.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class IncidentsOverlay
        extends ClusteringOverlay<Incident, ClusteredIncident, IncidentsManager> {

    public final static String INCIDENT_TYPE_STATE_KEY = IncidentsOverlay.class.getSimpleName() + ":incident_type";
    /**
     * Type filter handed to each new loader. The loader copies it when created, so a change
     * through setAllowedIncidentType reaches only loaders created afterwards.
     */
    public int allowedIncidentType = 65535;

    public final boolean useXdIncidents;

    public IncidentsOverlay(MarkerOverlayFragment parent, LoaderManager supportLoaderManager, IncidentsManager incidentsManager,
                            ExecutorService executorService, boolean useXdIncidents, ISearchManager searchManager) {
        super(parent, supportLoaderManager, incidentsManager, executorService, searchManager);
        this.useXdIncidents = useXdIncidents;
    }

    @Override
    public long getRefreshInterval() {
        return this.manager.getConfiguration().getRefreshListInterval();
    }

    @Override
    public int getLoaderId() {
        return IncidentsLoader.LOADER_ID;
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        return this.manager.showIncidents(zoomLevel);
    }

    @Override
    public ClusteredIncident createClusterItem(Incident item) {
        return new ClusteredIncident(item);
    }

    @Override
    public AbstractLoader<Incident, IncidentsManager> createLoader(Context context, IncidentsManager manager, ExecutorService executorService) {
        return new IncidentsLoader(context, manager, executorService, allowedIncidentType, useXdIncidents);
    }

    @Override
    public IncidentsRenderer createClusterRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredIncident> clusterManager) {
        return new IncidentsRenderer(context, map, clusterManager);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // If the bundle lacks the key, Bundle.getInt returns 0, which replaces the default filter.
        allowedIncidentType = savedInstanceState.getInt(INCIDENT_TYPE_STATE_KEY);

    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        super.saveState(savedInstanceState);

        savedInstanceState.putInt(INCIDENT_TYPE_STATE_KEY, allowedIncidentType);
    }

    public void setAllowedIncidentType(final int incidentType) {
        this.allowedIncidentType = incidentType;
    }

    public void setOnIncidentClickListener(final IOnIncidentClickListener listener) {
        // Passing null clears the click handler; otherwise clicked items go to a
        // ClusterClickHandler that calls the wrapped listener below.
        this.clusterClickListener = listener == null ? null : new ClusteringOverlay.ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<Incident>() {
            @Override
            public boolean onOverlayItemClick(List<Incident> clickedItems, LatLng position) {
                // Each clicked incident gets its distance from the last known location set on the
                // model itself, so any other holder of the same objects sees the change.
                GeoPoint userLocation = GeoPoint.fromLocation(LocationSource.getLastLocation(true));

                for (final Incident item : clickedItems) {
                    item.setDistance(userLocation);
                }
                // The listener's return value is passed back as the click result.
                return listener.onIncidentClicked(clickedItems, position);
            }
        });
    }

    /**
     * Callback for incident clicks; the incidents arrive with their distance to the user already
     * set.
     */
    public interface IOnIncidentClickListener {
        /**
         * Called when user clicks incidents on the map
         *
         * @param incidents     the clicked incidents
         * @param clickLocation the map location of the clicked incidents
         */
        boolean onIncidentClicked(final List<Incident> incidents, final LatLng clickLocation);
    }

}
