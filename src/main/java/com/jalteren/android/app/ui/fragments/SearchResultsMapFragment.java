/*
 * Shows search results and saved places as two overlays on a map, supplies the results list to the
 * marker overlay, and forwards marker or place taps to a ResultSelectedListener. onCreate injects
 * dependencies. onViewCreated creates the executor, both overlays and the pin-size decode options,
 * then registers on the event bus. onDestroyView reverses this. updateResults replaces the list,
 * refreshes the marker overlay and fits the camera to the results, enlarging the bounds by the
 * pin's size. A map visibility event removes the overlays while the parking map is visible and
 * rebuilds them when it is hidden.
 */
package com.jalteren.android.app.ui.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.android.app.search.SavedPlaceSearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.SearchResultsLoader;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.places.PlacesOverlay;
import com.jalteren.sdk.ui.util.DisplayUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.di.AppComponentHolder;
import app.data.PlacesSearchManager;
import app.model.Listener;
import app.places.SavedLocationsManager;
import app.ui.injection.ParkingMapFragment;
import app.ui.settings.MapPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.maps.android.SphericalUtil;
import g.h.a.a.search.map.SearchResultsOverlay;
import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

public class SearchResultsMapFragment extends MarkerOverlayFragment implements
        SearchResultsLoader.ResultSupplier,
        SearchResultsOverlay.OnResultClickListener,
        PlacesOverlay.IOnPlaceClicked
{
    @Inject
    @Named("remote")
    public MapPreferences remoteSettings;
    @Inject
    public SavedLocationsManager placesDataSource;
    @Inject
    public Listener eventBus;
    @Inject
    public PlacesSearchManager placesSearchManager;

    /**
     * moveToResult and updateResults use this without a null check, so they need onViewCreated to
     * have run first.
     */
    public SearchResultsOverlay markerOverlay;
    public PlacesOverlay placesOverlay;
    /**
     * Shared by both overlays for background work. It is created in onViewCreated and set to null
     * in onDestroyView.
     */
    public ExecutorService executor;
    /**
     * Read back by the marker overlay through getSearchResults.
     */
    public List<SearchResult> results;
    /**
     * Holds only outWidth and outHeight of the pin drawable, which fitBoundsToResults uses to make
     * room for markers.
     */
    public BitmapFactory.Options decodeOptions;
    public ResultSelectedListener resultListener;

    /**
     * During onViewCreated this is called with false. When the map already exists, passing true
     * hands it to the overlay at once through onMapReady.
     */
    public void addPlacesOverlay(boolean updateGoogleMap) {
        placesOverlay = new PlacesOverlay(this, getLoaderManager(), placesDataSource,
                executor, true, placesSearchManager);
        addOverlay(placesOverlay);
        // Visibility follows the remote preference as read at the moment the overlay is built.
        placesOverlay.setEnabled(remoteSettings.isPlacesShown());
        placesOverlay.setOnPlaceClickedListener(this);
        placesOverlay.setRefreshAllowed(true);
        placesOverlay.setClickable(true);
        if (updateGoogleMap) {
            placesOverlay.onMapReady(map);
        }
    }

    public final void addMarkerOverlay(boolean updateGoogleMap) {
        markerOverlay = new SearchResultsOverlay(this, getLoaderManager(), this, executor);
        addOverlay(markerOverlay);
        markerOverlay.setClickListener(this);
        markerOverlay.setClickable(true);
        markerOverlay.setRefreshAllowed(true);
        if (updateGoogleMap) {
            markerOverlay.onMapReady(map);
        }
    }

    /**
     * Any selection is cleared first, so passing null only deselects. The camera pans only when
     * the point lies outside the visible region after it is adjusted for map padding. A point
     * already in view leaves the camera still.
     */
    public void moveToResult(SearchResult searchResult) {
        markerOverlay.resetSelectedItems();
        markerOverlay.selectResult(searchResult);
        if (searchResult != null && searchResult.getRoutePoint() != null && getView() != null) {
            final LatLngBounds mapBounds = map.getProjection().getVisibleRegion().latLngBounds;

            LatLngBounds fittingBound = GeoUtils.adjustBoundsForMapPadding(mapBounds, getView().getWidth(),
                    getView().getHeight(), getMapPadding());
            LatLng routePoint = searchResult.getRoutePoint();
            if (!fittingBound.contains(routePoint)) {
                map.animateCamera(CameraUpdateFactory.newLatLng(routePoint));
            }
        }
    }

    public void updateResults(List<SearchResult> searchResults, SearchResult selectedResult) {
        this.results = searchResults;
        markerOverlay.refresh(true);
        markerOverlay.resetSelectedItems();
        markerOverlay.selectResult(selectedResult);
        fitBoundsToResults(results);
    }

    public void setResultListener(ResultSelectedListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The empty check reads the stored results while the loop reads the argument. updateResults
     * passes the stored list, so in that path both are the same.
     */
    public final void fitBoundsToResults(List<SearchResult> searchResults) {
        if (isFragmentInactive() || getView() == null) {
            return;
        }
        if (this.results == null || this.results.isEmpty()) {
            return;
        }
        int points = 0;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < searchResults.size(); i++) {
            // Points that are null or have NaN coordinates are skipped. If none remain, the method
            // returns and the camera is left unchanged.
            if (searchResults.get(i).getRoutePoint() != null
                    && !Double.isNaN(searchResults.get(i).getRoutePoint().latitude)
                    && !Double.isNaN(searchResults.get(i).getRoutePoint().longitude)) {
                boundsBuilder.include(searchResults.get(i).getRoutePoint());
                points++;
            }
        }
        if (points == 0){
            return;
        }
        final LatLngBounds bounds = boundsBuilder.build();

        // A fresh builder starts from two points 100 m from the centre, at headings 45° and 225°.
        // Even a single result, whose bounds have zero area, therefore yields a box of about 141 m
        // by 141 m.
        boundsBuilder = new LatLngBounds.Builder();
        final LatLng boundsCenter = bounds.getCenter();
        final LatLng northEast = SphericalUtil.computeOffset(boundsCenter, 100D, 45.0);
        final LatLng southWest = SphericalUtil.computeOffset(boundsCenter, 100D, 225.0);
        boundsBuilder.include(northEast);
        boundsBuilder.include(southWest);
        final int mapWidth = getView().getMeasuredWidth();
        final int mapHeight = getView().getMeasuredHeight();

        // Adds the points that the pin bitmap covers when drawn at the south-west and north-east
        // corners, measured against the view's pixel size. This keeps pins at the edges inside the
        // fitted area.
        for (LatLng point : DisplayUtils.getBoundingPointsForMarker(decodeOptions.outWidth,
                decodeOptions.outHeight, bounds.southwest, bounds, 1.5, 0.5, 1, 1, mapWidth, mapHeight)) {
            boundsBuilder.include(point);
        }

        for (LatLng point : DisplayUtils.getBoundingPointsForMarker(decodeOptions.outWidth,
                decodeOptions.outHeight, bounds.northeast, bounds, 1.5, 0.5, 1, 1, mapWidth, mapHeight)) {
            boundsBuilder.include(point);
        }

        // The combined box goes through adjustBoundsForMapPadding with the view size and map
        // padding. The camera then animates to it with a further 50-pixel margin.
        LatLngBounds mapBounds = GeoUtils.adjustBoundsForMapPadding(boundsBuilder.build(), mapWidth, mapHeight, getMapPadding());
        int padding = 50;

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, padding));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection must happen before onViewCreated registers on eventBus.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public void onDestroyView(){
        // shutdownNow returns the tasks that never started. Only those implementing ICancellable
        // get cancel(); the rest are simply dropped.
        List<Runnable> pendingTasks = executor.shutdownNow();
        for (Runnable task: pendingTasks) {
            if(task instanceof ICancellable) {
                ((ICancellable)task).cancel();
            }
        }
        executor = null;
        // Clearing the listener stops taps from reaching the host after the view is gone.
        resultListener = null;
        removeAllOverlays();
        setOnMapClickListener(null);
        setMapInteractionListener(null);
        // Pairs with the register call in onViewCreated, so each view lifetime registers exactly
        // once.
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onParkingMapVisibilityEvent(ParkingMapFragment.MapVisibilityEvent event){
        // While the parking map is visible, both overlays are removed. When it is hidden, they are
        // rebuilt and handed the map immediately.
        if(event.isVisible()) {
            removeAllOverlays();
        } else {
            addPlacesOverlay(true);
            addMarkerOverlay(true);
            if (map != null) {
                // Zooming in and then out leaves the zoom level unchanged while issuing two camera
                // moves.
                map.moveCamera(CameraUpdateFactory.zoomIn());
                map.moveCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    @Override
    public boolean onPlaceClicked(List<SavedLocation> list, LatLng latLng) {
        // Only the first saved location at the tapped spot is reported, wrapped as a search
        // result. The marker selection is then cleared through moveToResult(null).
        if (resultListener != null && !list.isEmpty()) {
            resultListener.onResultSelected(new SavedPlaceSearchResult(list.get(0)));
        }
        moveToResult(null);
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        executor = Executors.newCachedThreadPool();
        addMarkerOverlay(false);
        addPlacesOverlay(false);
        // Only the marker bitmap's dimensions are needed, not its pixels
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decoding fills in outWidth and outHeight, and the returned
        // bitmap is null and ignored.
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_search_list_pin, decodeOptions);
        // Each view registers, as onDestroyView unregisters.
        eventBus.register(this);
    }

    @Override
    public List<SearchResult> getSearchResults() {
        return this.results;
    }

    @Override
    public boolean onMarkerClick(List<SearchResult> list, LatLng latLng) {
        // As with places, only the first result under the tapped marker is reported.
        if (resultListener != null && !list.isEmpty()) {
            resultListener.onResultSelected(list.get(0));
        }
        return false;
    }

    public interface ResultSelectedListener {
        void onResultSelected(SearchResult result);
    }
}
