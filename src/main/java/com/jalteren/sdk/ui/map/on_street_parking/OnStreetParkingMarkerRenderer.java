/*
 * Picks the icon and anchor for each on-street parking marker and tracks which markers are
 * selected. An item's look is decided in a fixed order: selection first, then whether the
 * truncated camera zoom is at or below the configured max cluster zoom, then either the mini-only
 * flag or distance from the camera target, and finally availability. Clusters are never drawn as
 * clusters, so every block gets its own marker. Selecting an item removes its current marker so
 * that its icon is chosen again. Each bottom-offset anchor is computed once, when the renderer is
 * built.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.maps.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.SphericalUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OnStreetParkingMarkerRenderer extends
        AbstractRenderer<ClusteredOnStreetParking> {

    public static final int markerAvailable = R.drawable.ic_map_poi_on_street_parking;
    public static final int markerUnavailable = R.drawable.ic_map_poi_on_street_parking_unavailable;
    public static final int markerMini = R.drawable.ic_map_poi_on_street_parking_mini;
    public static final int markerSelected = R.drawable.ic_map_poi_on_street_parking_selected;

    // Vertical anchor that puts the marker's bottom offset on the map position
    public static float computeBottomOffset(Context context, int resId, int offsetId) {
        int barOffset = context.getResources().getDimensionPixelSize(offsetId);
        if (barOffset == 0) {
            return 1f;
        }
        int bitmapHeight = getBitmapHeight(context, resId);
        return 1f - (float)barOffset / bitmapHeight;
    }

    /**
     * With inJustDecodeBounds set, decodeResource reads only the image size and allocates no
     * pixels, so measuring the icon stays cheap.
     */
    public static int getBitmapHeight(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), resId, options);

        return options.outHeight;
    }

    public final Set<ClusteredOnStreetParking> displayedParking = Collections
            .synchronizedSet(new HashSet<ClusteredOnStreetParking>());

    public final Set<ClusteredOnStreetParking> selectedParking = Collections
            .synchronizedSet(new HashSet<ClusteredOnStreetParking>());

    public final ParkingConfig configuration;

    public final boolean miniOnly;

    /**
     * Distance in meters, since it is compared with SphericalUtil.computeDistanceBetween. Zero or
     * a negative value turns off both the distance-based mini icons and the cache clearing in
     * onClustersChanged.
     */
    public final int miniDistance;

    /**
     * Each value is the vertical anchor for the matching icon, precomputed so that picking an icon
     * never has to decode a bitmap just to place it.
     */
    public final float availableOffset;
    public final float unavailableOffset;
    public final float miniOffset;
    public final float selectedOffset;

    public OnStreetParkingMarkerRenderer(Context context, GoogleMap map,
            com.google.maps.android.clustering.ClusterManager<ClusteredOnStreetParking> clusterer, boolean miniOnly, int miniDistance) {
        super(context, map, clusterer);
        this.configuration = JalterenCore.getParkingManager().getConfiguration();
        this.miniOnly = miniOnly;
        this.miniDistance = miniDistance;
        availableOffset = computeBottomOffset(context, markerAvailable, R.dimen.on_street_parking_marker_available_bottom_offset);
        unavailableOffset = computeBottomOffset(context, markerUnavailable, R.dimen.on_street_parking_marker_unavailable_bottom_offset);
        miniOffset = computeBottomOffset(context, markerMini, R.dimen.on_street_parking_marker_mini_bottom_offset);
        selectedOffset = computeBottomOffset(context, markerSelected, R.dimen.on_street_parking_marker_selected_bottom_offset);
    }

    @Override
    public BitmapDescriptor createClusterDescriptor(
            com.google.maps.android.clustering.Cluster<ClusteredOnStreetParking> cluster,
            MarkerOptions markerOptions, int clusterSize) {
        return BitmapDescriptorFactory.fromResource(markerMini);
    }

    /**
     * Always false, so each item is drawn as its own marker however many items the clusterer
     * groups together.
     */
    @Override
    public boolean shouldRenderAsCluster(
            com.google.maps.android.clustering.Cluster<ClusteredOnStreetParking> cluster) {
        return false;
    }

    @Override
    public void onClustersChanged(
            Set<? extends com.google.maps.android.clustering.Cluster<ClusteredOnStreetParking>> collection) {
        // When distance decides the icon, the right icon changes as the camera target moves. Above
        // the max cluster zoom the caches are cleared. At or below it, the displayed markers are
        // removed instead.
        if (miniDistance > 0) {
            if ((int) getCameraZoom() > configuration
                    .getMaxClusterZoomLevel()) {
                clearCaches();
            } else {
                clearDisplayed();
            }
        }
        super.onClustersChanged(collection);
    }

    @Override
    public void onRemove() {
        clearDisplayed();
        super.onRemove();
    }

    public void resetSelectedItems() {
        // Each selected item's marker is removed before the set is emptied, so it can be drawn
        // again without the selected icon.
        for (ClusteredOnStreetParking item : selectedParking) {
            removeMarker(item);
        }
        selectedParking.clear();
    }

    public void selectItem(ClusteredOnStreetParking item) {
        selectedParking.add(item);
        removeMarker(item);
    }

    /**
     * Example: a zoom of 15.7 truncates to 15. With a max cluster zoom of 15, the low-zoom branch
     * runs. With miniDistance 250, an item 300 m from the camera target at a higher zoom gets the
     * mini icon.
     */
    @Override
    public int getItemIconResourceId(ClusteredOnStreetParking item,
            MarkerOptions markerOptions) {
        if (selectedParking.contains(item)) {
            markerOptions.anchor(0.5f, selectedOffset);
            return markerSelected;
        }

        ParkingBlock parkingBlock = item.getModel();
        if ((int) getCameraZoom() <= configuration.getMaxClusterZoomLevel()) {
            if (miniOnly) {
                markerOptions.anchor(0.5f, miniOffset);
                return markerMini;
            }
            if (parkingBlock.isParkingAvailable()) {
                markerOptions.anchor(0.5f, availableOffset);
                return markerAvailable;
            } else {
                markerOptions.anchor(0.5f, unavailableOffset);
                return markerUnavailable;
            }
        } else {
            // items far from the camera target are shown as mini markers
            if (miniDistance > 0 && SphericalUtil.computeDistanceBetween(getCameraTarget(), item.getPosition()) > miniDistance) {
                markerOptions.anchor(0.5f, miniOffset);
                return markerMini;
            }

            if (parkingBlock.isParkingAvailable()) {
                markerOptions.anchor(0.5f, availableOffset);
                return markerAvailable;
            } else {
                markerOptions.anchor(0.5f, unavailableOffset);
                return markerUnavailable;
            }
        }
    }

    /**
     * Makes the same icon and anchor choice as getItemIconResourceId, but returns a freshly
     * decoded bitmap on each call. Both methods must change together, or the icon and the bitmap
     * will disagree.
     */
    @Override
    public Bitmap getItemBitmap(ClusteredOnStreetParking item,
            MarkerOptions markerOptions) {

        if (selectedParking.contains(item)) {
            markerOptions.anchor(0.5f, selectedOffset);
            return BitmapFactory.decodeResource(context.getResources(),
                    markerSelected);
        }

        ParkingBlock parkingBlock = item.getModel();

        if ((int) getCameraZoom() <= configuration.getMaxClusterZoomLevel()) {
            if (miniOnly) {
                markerOptions.anchor(0.5f, miniOffset);
                return BitmapFactory.decodeResource(context.getResources(),
                        markerMini);
            }
            if (parkingBlock.isParkingAvailable()) {
                markerOptions.anchor(0.5f, availableOffset);
                return BitmapFactory.decodeResource(context.getResources(),
                        markerAvailable);
            } else {
                markerOptions.anchor(0.5f, unavailableOffset);
                return BitmapFactory.decodeResource(context.getResources(),
                        markerUnavailable);
            }
        } else {
            if (miniDistance > 0 && SphericalUtil.computeDistanceBetween(getCameraTarget(), item.getPosition()) > miniDistance) {
                markerOptions.anchor(0.5f, miniOffset);
                return BitmapFactory.decodeResource(context.getResources(),
                        markerMini);
            }
            if (parkingBlock.isParkingAvailable()) {
                markerOptions.anchor(0.5f, availableOffset);
                return BitmapFactory.decodeResource(context.getResources(),
                        markerAvailable);
            } else {
                markerOptions.anchor(0.5f, unavailableOffset);
                return BitmapFactory.decodeResource(context.getResources(),
                        markerUnavailable);
            }
        }
    }

    /**
     * Removes each tracked marker from the map and then forgets all of them.
     */
    public final void clearDisplayed() {
        for (ClusteredOnStreetParking marker : displayedParking) {
            removeMarker(marker);
        }
        displayedParking.clear();
    }

}
