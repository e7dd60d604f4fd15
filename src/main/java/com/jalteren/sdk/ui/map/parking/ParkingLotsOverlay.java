/*
 * Clustered map overlay for parking lots. ParkingLotsLoader supplies the lots, each becomes a
 * ClusteredParking, and ParkingLotsRenderer draws them. Selections made before the renderer
 * finishes its first rendering pass are kept in selectedLots. The completion callback marks the
 * renderer ready on the handler thread, replays those selections through selectItem and refreshes
 * the overlay; after that, selections go straight to the renderer. Refresh interval and zoom
 * visibility come from the ParkingManager configuration.
 */
package com.jalteren.sdk.ui.map.parking;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ParkingLotsOverlay extends ClusteringOverlay<ParkingLot, ClusteredParking, ParkingManager> {
    /**
     * Lots selected while rendererReady is false; the rendering callback empties it after
     * replaying them.
     */
    public final Set<ParkingLot> selectedLots = Collections.synchronizedSet(new HashSet<ParkingLot>());
    public final boolean useMiniMarkers;
    /**
     * When true, the renderer gets a 250 metre distance limit; otherwise it gets -1, which the
     * renderer treats as no limit.
     */
    public final boolean limitSelectionRange;
    public ParkingLotsRenderer renderer;
    /**
     * Set only inside the handler runnable of the rendering callback; it decides whether
     * selectItem queues or forwards.
     */
    public boolean rendererReady;

    public ParkingLotsOverlay(final MarkerOverlayFragment fragment, final LoaderManager loaderManager,
                              final ParkingManager manager, final ExecutorService cachedPool,
                              final boolean limitSelectionRange, final boolean useMiniMarkers,
                              final ISearchManager searchManager) {
        super(fragment, loaderManager, manager, cachedPool, searchManager);
        this.limitSelectionRange = limitSelectionRange;
        this.useMiniMarkers = useMiniMarkers;
    }

    @Override
    public long getRefreshInterval() {
        return manager.getConfiguration().getRefreshListInterval();
    }

    @Override
    public int getLoaderId() {
        return ParkingLotsLoader.loaderId;
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(final float zoom) {
        return manager.showParkingLots(zoom);
    }

    @Override
    public ClusteredParking createClusterItem(final ParkingLot item) {
        return new ClusteredParking(item);
    }

    /**
     * Clears both the queued selections and those already applied in the renderer.
     */
    public void resetSelectedItems() {
        selectedLots.clear();
        if (renderer != null) {
            renderer.resetSelectedItems();
        }
    }

    @Override
    public AbstractLoader<ParkingLot, ParkingManager> createLoader(final Context context,
                                                                   final ParkingManager manager,
                                                                   final ExecutorService cachedPool) {
        return new ParkingLotsLoader(context, manager, cachedPool);
    }

    /**
     * Before the renderer is ready the lot is only queued. Afterwards its cluster item is brought
     * to the front and marked selected in the renderer.
     */
    public void selectItem(final ParkingLot item) {
        if (!rendererReady) {
            selectedLots.add(item);
        } else {
            final ClusteredParking clusteredLot = bringToFront(item);
            renderer.selectItem(clusteredLot);
        }
    }

    /**
     * A null listener removes click handling. Otherwise cluster clicks are forwarded with the
     * clicked lots and the click position.
     */
    public void setOnParkingClickListener(final IOnParkingLotClickListener listener) {
        clusterClickListener = listener == null ? null : new ClusteringOverlay.ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<ParkingLot>() {
            @Override
            public boolean onOverlayItemClick(final List<ParkingLot> items, final LatLng position) {
                return listener.onParkingLotClicked(items, position);
            }
        });
    }

    @Override
    public ParkingLotsRenderer createClusterRenderer(final Context context, GoogleMap map,
                                                     com.google.maps.android.clustering.ClusterManager<ClusteredParking> clusterManager) {
        renderer = new ParkingLotsRenderer(context, map, clusterManager, useMiniMarkers,
                limitSelectionRange ? 250 : -1);

        // The listener unregisters itself on the first completion, so queued selections are
        // replayed at most once per renderer. If handler is null the replay is skipped and
        // rendererReady stays false.
        renderer.setOnRenderingCompleteListener(new AbstractRenderer.IOnRenderingComplete() {
            @Override
            public void onRenderingComplete() {
                if (renderer == null) {
                    return;
                }

                renderer.setOnRenderingCompleteListener(null);
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rendererReady = true;
                        // With rendererReady now true, each queued lot takes the forwarding branch
                        // of selectItem. updateOverlay then redraws with those selections, and the
                        // queue is emptied.
                        if (selectedLots.size() > 0) {
                            for (ParkingLot parkingLot : selectedLots) {
                                selectItem(parkingLot);
                            }
                            updateOverlay(items);
                            selectedLots.clear();
                        }
                    }
                });
            }
        });

        return renderer;
    }

    public interface IOnParkingLotClickListener {
        boolean onParkingLotClicked(final List<ParkingLot> parkingLots, final LatLng position);
    }
}
