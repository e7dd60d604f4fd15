/*
 * Shows dangerous slowdowns as a clustered map overlay. It gives the base overlay a slowdown
 * loader, cluster items and a renderer. Visibility per zoom level and the refresh interval both
 * come from the manager. minSeverity is saved and restored with the overlay's state and passed to
 * each loader when that loader is created. Item clicks can be forwarded to a caller after each
 * slowdown's distance from the user has been filled in.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class DangerousSlowdownsOverlay extends ClusteringOverlay<DangerousSlowdown, ClusteredDangerousSlowdowns, DangerousSlowdownsManager> {

	/**
	 * Passed by value to each loader that createLoader builds, so a change affects only loaders
	 * created afterwards.
	 */
	public int minSeverity = 24;

	/**
	 * Prefixed with the class name so the key stays distinct from other entries in the same
	 * Bundle.
	 */
	public static final String SEVERITY_KEY = DangerousSlowdownsOverlay.class.getName() + ":severity";

	public DangerousSlowdownsOverlay(MarkerOverlayFragment fragment, LoaderManager loaderManager, DangerousSlowdownsManager manager, ExecutorService executor, ISearchManager s) {
		super(fragment, loaderManager, manager, executor, s);
	}

	@Override
	public long getRefreshInterval() {
		return manager.getConfiguration().getRefreshListInterval();
	}

	@Override
	public int getLoaderId() {
		// Reuses the loader class's static id, so the overlay and the loader agree on one id.
		return DangerousSlowdownsLoader.loaderId;
	}

	@Override
	public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
		return manager.showDangerousSlowdowns(zoomLevel);
	}

	@Override
	public ClusteredDangerousSlowdowns createClusterItem(DangerousSlowdown item) {
		return new ClusteredDangerousSlowdowns(item);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// Clustering is switched on only after the base class has set up the map.
		setClusteringEnabled(true);
	}

	@Override
	public AbstractLoader<DangerousSlowdown, DangerousSlowdownsManager> createLoader(Context context, DangerousSlowdownsManager manager, ExecutorService executor) {
		return new DangerousSlowdownsLoader(context, manager, executor, minSeverity);
	}

	@Override
	public DangerousSlowdownsRenderer createClusterRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredDangerousSlowdowns> clusterManager) {
		return new DangerousSlowdownsRenderer(context, map, clusterManager);
	}

	@Override
	public void restoreState(Bundle state) {
		super.restoreState(state);
		// Bundle.getInt returns 0 when the key is missing, and a loader given 0 makes no request.
		minSeverity = state.getInt(SEVERITY_KEY);
	}

	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		outState.putInt(SEVERITY_KEY, minSeverity);
	}

	/**
	 * Interface for callback that support for clicked cluster items
	 */
	public interface IOnDangerousSlowdownClickListener {
		boolean onDangerousSlowdownClicked(List<DangerousSlowdown> item, LatLng mapPoin);
	}

	/**
	 * Passing null removes click handling. Otherwise clicks go through a ClusterClickHandler that
	 * wraps the listener.
	 */
	public void setOnDangerousSlowdownsClickListener(final IOnDangerousSlowdownClickListener listener) {
		if (listener == null) {
			clusterClickListener = null;
		} else {
			clusterClickListener = new ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<DangerousSlowdown>() {

				@Override
				public boolean onOverlayItemClick(List<DangerousSlowdown> item, LatLng mapPoin) {
					// Distances are measured from the last known user location and written into
					// each model, so they are already set when the listener receives the list.
					GeoPoint userPoint = GeoPoint.fromLocation(LocationSource.getLastLocation(true));
					for (DangerousSlowdown trafficIncident : item) {
						trafficIncident.setDistance(userPoint);
					}
					// The listener's return value is passed back unchanged as the click result.
					return listener.onDangerousSlowdownClicked(item, mapPoin);
				}
			});
		}
	}
}
