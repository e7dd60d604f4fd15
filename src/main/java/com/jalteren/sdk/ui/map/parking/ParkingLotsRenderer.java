/*
 * Cluster renderer for parking lots that chooses marker icons and anchors from selection, camera
 * zoom and, optionally, distance from the camera target. At or below the configured maximum
 * cluster zoom, groups of two or more lots render as clusters and single lots use the cluster or
 * mini icon. Above that zoom, lots farther than clusterDistanceLimit metres get the mini icon.
 * Full-icon singles above cluster zoom are tracked in visibleSingles, and removeMarker is called
 * for them when clusters change or the renderer is removed. getItemIconResourceId and
 * getItemBitmap apply the same rules.
 */
package com.jalteren.sdk.ui.map.parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.maps.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ParkingLotsRenderer extends AbstractRenderer<ClusteredParking> {

    public final static int markerClusterIcon = R.drawable.ic_map_cluster_parking_single;
    public final static int markerMiniIcon = R.drawable.ic_map_poi_parking_lot_mini;
    public final static int markerSelectedIcon = R.drawable.ic_map_cluster_parking_single_selected;
    /**
     * Vertical anchor fractions for each icon, computed by computeBottomOffset.
     */
    public final float markerOffset;
    public final float miniMarkerOffset;
    public final float selectedMarkerOffset;
    public final Set<ClusteredParking> visibleSingles = Collections.synchronizedSet(new HashSet<ClusteredParking>());
    /**
     * Metres from the camera target beyond which single lots switch to the mini icon; zero or
     * negative disables the check.
     */
    public final int clusterDistanceLimit;
    public final ParkingConfig parkingConfig;
    public final boolean useMiniMarkers;
    public final Set<ClusteredParking> selectedParkings = Collections.synchronizedSet(new HashSet<ClusteredParking>());

    public ParkingLotsRenderer(final Context context, final GoogleMap map,
                               final com.google.maps.android.clustering.ClusterManager<ClusteredParking> manager,
                               final boolean useMiniMarkers, final int clusterDistanceLimit) {
        super(context, map, manager);

        final ParkingManager parkingManager = JalterenCore.getParkingManager();
        parkingConfig = parkingManager.getConfiguration();
        this.useMiniMarkers = useMiniMarkers;
        this.clusterDistanceLimit = clusterDistanceLimit;
        markerOffset = computeBottomOffset(context, markerClusterIcon, R.dimen.parking_lot_marker_bottom_offset);
        miniMarkerOffset = computeBottomOffset(context, markerMiniIcon, R.dimen.parking_lot_marker_mini_bottom_offset);
        selectedMarkerOffset = computeBottomOffset(context, markerSelectedIcon, R.dimen.parking_lot_marker_selected_bottom_offset);
    }

    /**
     * Turns a bottom padding in pixels into a vertical anchor fraction, so the marker point sits
     * above the padding. A 48 px tall icon with 6 px padding gives 1 - 6/48 = 0.875. A padding of
     * zero returns 1, the bottom edge, without decoding the icon.
     */
    public static float computeBottomOffset(final Context context, final int drawableId, final int dimenId) {
        final int offsetHeight = context.getResources().getDimensionPixelSize(dimenId);
        if (offsetHeight == 0) {
            return 1;
        }
        final int height = getBitmapHeight(context, drawableId);
        return 1 - ((float) offsetHeight / height);
    }

    public static int getBitmapHeight(final Context context, final int drawableId) {
        // decode only the bounds to read the height
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        // With inJustDecodeBounds set, decodeResource returns no bitmap and the height comes back
        // in outHeight.
        return options.outHeight;
    }

    @Override
    public boolean shouldRenderAsCluster(final Cluster<ClusteredParking> cluster) {
        // Camera zoom is truncated, so 14.9 counts as 14. A group with a single item never renders
        // as a cluster.
        final int cameraZoom = (int) getCameraZoom();
        return cameraZoom <= parkingConfig.getMaxClusterZoomLevel() && cluster.getSize() > 1;
    }

    @Override
    public com.google.android.gms.maps.model.BitmapDescriptor createClusterDescriptor(final Cluster<ClusteredParking> cluster, final MarkerOptions options,
                                        final int bucket) {
        if (useMiniMarkers) {
            options.anchor(0.5f, miniMarkerOffset);
            return BitmapDescriptorFactory.fromResource(markerMiniIcon);
        }
        options.anchor(0.5f, markerOffset);
        return BitmapDescriptorFactory.fromResource(markerClusterIcon);
    }

    @Override
    public void onClustersChanged(final Set<? extends Cluster<ClusteredParking>> clusters) {
        // With a distance limit, icons depend on camera position. Above cluster zoom the
        // superclass caches are cleared; otherwise removeMarker is called for the tracked
        // full-icon singles. Either way this happens before the superclass handles the new
        // clusters.
        if (clusterDistanceLimit > 0) {
            if ((int) getCameraZoom() > parkingConfig.getMaxClusterZoomLevel()) {
                clearCaches();
            } else {
                clearVisibleSingles();
            }
        }
        super.onClustersChanged(clusters);
    }

    @Override
    public void onRemove() {
        // Tracked single markers are dropped before the superclass handles the rest of the
        // removal.
        clearVisibleSingles();
        super.onRemove();
    }

    @Override
    public int getItemIconResourceId(final ClusteredParking parking, final MarkerOptions options) {
        // Decision order: the selected icon first. Then, at or below cluster zoom, the mini or
        // full icon depending on useMiniMarkers. Then the mini icon when the lot is farther from
        // the camera target than the limit, for example 300 m with a 250 m limit. Otherwise the
        // full icon, recorded in visibleSingles so onClustersChanged can drop it later.
        if (selectedParkings.contains(parking)) {
            options.anchor(0.5f, selectedMarkerOffset);
            return markerSelectedIcon;
        } else {
            final int cameraZoom = (int) getCameraZoom();
            if (cameraZoom <= parkingConfig.getMaxClusterZoomLevel()) {
                if (useMiniMarkers) {
                    options.anchor(0.5f, miniMarkerOffset);
                    return markerMiniIcon;
                }
                options.anchor(0.5f, markerOffset);
                return markerClusterIcon;
            }

            if (clusterDistanceLimit > 0) {
                // Great-circle distance in metres between the camera target and the lot.
                final double r = SphericalUtil.computeDistanceBetween(getCameraTarget(), parking.getPosition());
                if (r > clusterDistanceLimit) {
                    options.anchor(0.5f, miniMarkerOffset);
                    return markerMiniIcon;
                }
            }

            visibleSingles.add(parking);
            options.anchor(0.5f, markerOffset);
            return markerClusterIcon;
        }
    }

    @Override
    public Bitmap getItemBitmap(final ClusteredParking item, final MarkerOptions options) {
        // Follows the same decisions as getItemIconResourceId but returns a freshly decoded bitmap
        // instead of a resource id, so the two methods must stay in step.
        if (selectedParkings.contains(item)) {
            options.anchor(0.5f, selectedMarkerOffset);
            return BitmapFactory.decodeResource(context.getResources(), markerSelectedIcon);
        } else {
            final int cameraZoom = (int) getCameraZoom();
            if (cameraZoom <= parkingConfig.getMaxClusterZoomLevel()) {
                if (useMiniMarkers) {
                    options.anchor(0.5f, miniMarkerOffset);
                    return BitmapFactory.decodeResource(context.getResources(), markerMiniIcon);
                }
                options.anchor(0.5f, markerOffset);
                return BitmapFactory.decodeResource(context.getResources(), markerClusterIcon);
            }

            if (clusterDistanceLimit > 0) {
                final double r = SphericalUtil.computeDistanceBetween(getCameraTarget(), item.getPosition());
                if (r > clusterDistanceLimit) {
                    options.anchor(0.5f, miniMarkerOffset);
                    return BitmapFactory.decodeResource(context.getResources(), markerMiniIcon);
                }
            }

            visibleSingles.add(item);
            options.anchor(0.5f, markerOffset);
            return BitmapFactory.decodeResource(context.getResources(), markerClusterIcon);
        }
    }

    public void resetSelectedItems() {
        // Calls removeMarker for every selected item and forgets the selection, so those lots get
        // their unselected icon when next drawn.
        for (final ClusteredParking selectedParking : selectedParkings) {
            removeMarker(selectedParking);
        }
        selectedParkings.clear();
    }

    public void selectItem(final ClusteredParking item) {
        // The item is recorded as selected before removeMarker is called, so any redraw of it
        // picks markerSelectedIcon.
        selectedParkings.add(item);
        removeMarker(item);
    }

    public final void clearVisibleSingles() {
        // Calls removeMarker for every tracked full-icon single and then empties the set.
        for (final ClusteredParking parking : visibleSingles) {
            removeMarker(parking);
        }
        visibleSingles.clear();
    }
}
