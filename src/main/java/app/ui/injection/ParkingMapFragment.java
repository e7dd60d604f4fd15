/*
 * Draws parking lots and on-street parking blocks as two overlays, created in onViewCreated over a
 * cached thread pool and torn down with that pool in onDestroyView. showResults replaces both
 * overlays' contents; when cameToScreen is set, it also fits the camera to every lot position and
 * every block endpoint. fitMapToPoints cannot run until the map exists and the view is measured,
 * so it parks its points in pendingPoints; onMapReady or a one-shot pre-draw listener replays
 * them. A tap on either overlay selects one item across both overlays and posts
 * ParkingSelectedEvent. onStart and onStop post MapVisibilityEvent on the same bus.
 */
package app.ui.injection;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import app.data.PlacesSearchManager;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.parking.ParkingInfoCache;
import app.util.CancellableRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.on_street_parking.OnStreetParkingOverlay;
import com.jalteren.sdk.ui.map.parking.ParkingLotsOverlay;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import jalteren.android.ui.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * Map showing parking lots and on-street parking blocks
 */
public class ParkingMapFragment extends MarkerOverlayFragment implements OnStreetParkingOverlay.IOnParkingBlockClickListener, ParkingLotsOverlay.IOnParkingLotClickListener
{
    /**
     * All injected fields are filled in onCreate and stay null until then.
     */
    @Inject
    public ParkingManager parkingManager;
    @Inject
    public ParkingInfoCache parkingInfoCache;
    @Inject
    public CancellableRegistry cancellableRegistry;
    @Inject
    public PlacesSearchManager placesSearchManager;
    @Inject
    public Listener eventBus;

    /**
     * Created fresh in each onViewCreated, and shut down and set to null in onDestroyView. Both
     * overlays are built with it, so they must be created after it is assigned.
     */
    public ExecutorService executor;
    public ParkingLotsOverlay lotsOverlay;
    public OnStreetParkingOverlay blocksOverlay;
    /**
     * Holds the latest fit request that could not run yet. A newer deferred request replaces an
     * older one, and the value is cleared once replayed.
     */
    public List<LatLng> pendingPoints;

    public static ParkingMapFragment newInstance()
    {
        ParkingMapFragment fragment = new ParkingMapFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void addBlocksOverlay()
    {
        // Reads executor, so this must only run after onViewCreated has created it. Block taps
        // come back through onParkingBlockClicked.
        blocksOverlay = new OnStreetParkingOverlay(this, getLoaderManager(), parkingManager, executor, false, false, placesSearchManager);
        addOverlay(blocksOverlay);
        blocksOverlay.setRefreshAllowed(false);
        blocksOverlay.setShownOnAllZoomLevels(true);
        blocksOverlay.setOnClickListener(this);
    }

    public void addLotsOverlay()
    {
        // Reads executor, so this must only run after onViewCreated has created it. Lot taps come
        // back through onParkingLotClicked.
        lotsOverlay = new ParkingLotsOverlay(this, getLoaderManager(), parkingManager, executor, false, false, placesSearchManager);
        addOverlay(lotsOverlay);
        lotsOverlay.setRefreshAllowed(false);
        lotsOverlay.setShownOnAllZoomLevels(true);
        lotsOverlay.setOnParkingClickListener(this);
    }

    public void clearSelection()
    {
        // Both overlays must already exist, which holds only after onViewCreated.
        lotsOverlay.resetSelectedItems();
        blocksOverlay.resetSelectedItems();
    }

    public void selectBlock(final ParkingBlock block)
    {
        // Clearing both overlays first means selecting a block also deselects any lot, so at most
        // one item stays selected.
        clearSelection();
        blocksOverlay.selectItem(block);
    }

    public void selectLot(final ParkingLot lot)
    {
        clearSelection();
        // Clearing both overlays first means selecting a lot also deselects any block.
        lotsOverlay.selectItem(lot);
    }

    /**
     * For example, two lots and one block give four points: two lot positions plus the block's
     * from and to points.
     */
    public void showResults(List<ParkingLot> lots, List<ParkingBlock> blocks, boolean cameToScreen) {
        lotsOverlay.updateOverlay(lots);
        blocksOverlay.updateOverlay(blocks);

        // Without cameToScreen the overlays still update, but the camera stays where it is.
        if (!cameToScreen) return;

        List<LatLng> pointsList = CollectionUtils.map(lots, new CollectionUtils.IFunction<ParkingLot, LatLng>() {
            @Override
            public LatLng apply(ParkingLot o) {
                return GeoUtils.geoPointToLatLng(o.getGeoPoint());
            }
        });

        // Each block contributes both of its endpoints, so the fitted area covers the whole block
        // segment.
        pointsList.addAll(CollectionUtils.flatMap(blocks, new CollectionUtils.IFunction<ParkingBlock, List<LatLng>>() {
            @Override
            public List<LatLng> apply(ParkingBlock o) {
                return Arrays.asList(GeoUtils.geoPointToLatLng(o.getFromPoint())
                    ,GeoUtils.geoPointToLatLng(o.getToPoint()));
            }
        }));

        fitMapToPoints(pointsList, true);
    }

    public synchronized void fitMapToPoints(List<LatLng> points, boolean animate)
    {
        // Returns without touching pendingPoints, so an empty request never cancels a deferred
        // one.
        if (points == null || points.isEmpty())
        {
            return;
        }

        if (map == null || getView() == null)
        {
            // Deferred until onMapReady, which reads and clears pendingPoints.
            pendingPoints = points;
            return;
        }

        int width = getView().getMeasuredWidth();
        int height = getView().getMeasuredHeight();
        // Deferral applies only when both sizes are zero, meaning the view is not measured yet; a
        // view with one non-zero side goes ahead.
        if (width == 0 && height == 0)
        {
            pendingPoints = points;

            final View view = getView();
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it one-shot; otherwise every later frame
                    // would refit the camera.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Replays whatever pendingPoints holds at draw time, without animation, so a
                    // newer deferred request wins over this one.
                    fitMapToPoints(pendingPoints, false);
                    pendingPoints = null;
                    // Returning true lets the pending draw continue.
                    return true;
                }
            });

            return;
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boolean hasPoints = false;
        for (LatLng point : points)
        {
            // Null points are skipped. If every point is null, hasPoints stays false and the
            // camera does not move.
            if (point == null)
            {
                continue;
            }

            hasPoints = true;
            boundsBuilder.include(point);
        }

        if (!hasPoints)
        {
            return;
        }

        LatLngBounds bounds = boundsBuilder.build();
        boundsBuilder = new LatLngBounds.Builder();

        boundsBuilder.include(bounds.northeast);
        boundsBuilder.include(bounds.southwest);

        // Include points 100 m around the center so the bounds never collapse to a single point
        LatLng center = bounds.getCenter();
        int radius = 100;
        // Headings 45 and 225 place points 100 m to the north-east and south-west of the center. A
        // single point therefore yields bounds about 141 m wide and 141 m tall (about 200 m corner
        // to corner), and larger bounds are unchanged.
        LatLng northeast = com.google.maps.android.SphericalUtil.computeOffset(center, radius, 45);
        LatLng southwest = com.google.maps.android.SphericalUtil.computeOffset(center, radius, 225);

        boundsBuilder.include(northeast);
        boundsBuilder.include(southwest);

        bounds = boundsBuilder.build();
        // Relies on the measured width and height, which is why unmeasured views were deferred
        // above.
        bounds = GeoUtils.adjustBoundsForMapPadding(bounds, width, height, getMapPadding());

        // The padding is read as pixels from a dimension resource and applied on every side by
        // newLatLngBounds.
        int padding = getResources().getDimensionPixelSize(R.dimen.map_fit_bounds_padding);
        com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, padding);

        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    public void fitToAllMarkers(boolean animate)
    {
        // Fits to the current position of each entry in markerHandles. An empty list makes
        // fitMapToPoints return at once.
        List<LatLng> points = CollectionUtils.map(markerHandles, new CollectionUtils.IFunction<com.google.android.gms.maps.model.Marker, LatLng>() {
            @Override
            public LatLng apply(com.google.android.gms.maps.model.Marker o) {
                return o.getPosition();
            }
        });

        fitMapToPoints(points, animate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public void onDestroyView()
    {
        // shutdownNow interrupts running tasks and returns the queued tasks that never started.
        // The queued ones that implement ICancellable get cancel() so they are not left pending.
        List<Runnable> orphanedTasks = executor.shutdownNow();
        for(Runnable task : orphanedTasks)
        {
            if(task instanceof ICancellable)
            {
                ((ICancellable)task).cancel();
            }
        }
        // Nulled so a later onViewCreated builds a fresh pool instead of reusing a shut-down one.
        executor = null;

        removeAllOverlays();

        setOnMapClickListener(null);
        setMapInteractionListener(null);

        cancellableRegistry.cancelAll();

        // Own teardown runs before super.onDestroyView, while the overlays and the map are still
        // reachable.
        super.onDestroyView();
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Uses the overlays created in onViewCreated.
        lotsOverlay.setClusteringEnabled(false);
        blocksOverlay.setClusteringEnabled(false);

        // The field is read and cleared before fitting, so a fit that defers again inside
        // fitMapToPoints can store its points anew.
        List<LatLng> pendingPoints = this.pendingPoints;
        this.pendingPoints = null;
        if(pendingPoints != null && !pendingPoints.isEmpty())
        {
            fitMapToPoints(pendingPoints, false);
        }
        else
        {
            // With nothing pending, the camera frames the markers already on the map.
            fitToAllMarkers(false);
        }
    }

    @Override
    public boolean onParkingBlockClicked(List<ParkingBlock> list, LatLng latLng) {
        // Only the first item of the tapped list is used; an empty list would throw.
        ParkingBlock block = list.get(0);
        selectBlock(block);
        eventBus.post(new ParkingSelectedEvent(block));
        return true;
    }

    @Override
    public boolean onParkingLotClicked(List<ParkingLot> list, LatLng latLng) {
        // Only the first item of the tapped list is used; an empty list would throw.
        ParkingLot lot = list.get(0);
        selectLot(lot);
        eventBus.post(new ParkingSelectedEvent(lot));
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        executor = Executors.newCachedThreadPool();
        addLotsOverlay();
        addBlocksOverlay();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visible is posted after super.onStart.
        eventBus.post(new MapVisibilityEvent(true));
    }

    @Override
    public void onStop() {
        // Not-visible is posted before super.onStop, while the fragment is still started.
        eventBus.post(new MapVisibilityEvent(false));
        super.onStop();
    }

    public static class MapVisibilityEvent {
        public MapVisibilityEvent(boolean visible) {
            this.visible = visible;
        }

        public final boolean visible;

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * The lot constructor leaves block null and the block constructor leaves lot null, so isLot
     * tells which one a subscriber got.
     */
    public static class ParkingSelectedEvent {
        public ParkingSelectedEvent(ParkingLot lot) {
            this.lot = lot;
            this.block = null;
        }

        public ParkingSelectedEvent(ParkingBlock block) {
            this.block = block;
            this.lot = null;
        }

        public final ParkingLot lot;
        public final ParkingBlock block;

        public ParkingBlock getBlock() {
            return block;
        }

        public ParkingLot getLot() {
            return lot;
        }

        public boolean isLot() {
            return lot != null;
        }
    }
}
