/*
 * Chooses marker icons for saved locations by type (HOME, WORK or OTHER) and switches one marker
 * between its normal and large icon to mark a selection. Normal icons have a small or regular
 * variant picked by smallIcons, supplied as a resource ID or as a decoded Bitmap. Large icons come
 * from getLargeIcon. enlargeClusterPlace and resetClusterPlace share enlargedPlace, which tracks
 * the single marker currently shown large. Cluster descriptors are not built here.
 */
package com.jalteren.sdk.ui.map.places;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.maps.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlacesRenderer extends AbstractRenderer<ClusteredPlace> {

    public static final Logger LOG = LoggerFactory.getLogger(PlacesRenderer.class);

    public final boolean smallIcons;

    /**
     * Null when no marker is enlarged; set only after a marker for the place was actually found.
     */
    public ClusteredPlace enlargedPlace;

    public PlacesRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredPlace> clusterManager,
                          boolean smallIcons) {
        super(context, map, clusterManager);
        this.smallIcons = smallIcons;
    }

    @Override
    public BitmapDescriptor createClusterDescriptor(com.google.maps.android.clustering.Cluster<ClusteredPlace> cluster, MarkerOptions markerOptions, int adapterPosition) {
        return null; // Place markers icon is not created from cluster bitmap - it's taken directly from resources
    }

    /**
     * If no marker exists for the place, nothing changes and any earlier enlargedPlace stays
     * recorded.
     */
    public void enlargeClusterPlace(final ClusteredPlace placeMarker) {
        final Marker marker = getMarker(placeMarker);
        if (marker != null) {
            marker.setIcon(getLargeIcon(placeMarker.getModel()));
            enlargedPlace = placeMarker;
        }
    }

    /**
     * Decodes the resource on every call; types other than the three handled yield null.
     */
    public Bitmap getIcon(final SavedLocation savedLocation) {
        switch (savedLocation.getType()) {
            case HOME:
                return BitmapFactory.decodeResource(context.getResources(), smallIcons ?
                        R.drawable.ic_map_poi_home_small : R.drawable.ic_map_poi_home);

            case WORK:
                return BitmapFactory.decodeResource(context.getResources(), smallIcons ?
                        R.drawable.ic_map_poi_work_small : R.drawable.ic_map_poi_work);

            case OTHER:
                return BitmapFactory.decodeResource(context.getResources(), smallIcons ?
                        R.drawable.ic_map_poi_place_small : R.drawable.ic_map_poi_place);

            default:
                LOG.debug("Cannot find icon for location type: {}", savedLocation.getType());
                return null;
        }
    }

    /**
     * Has a single large variant per type and ignores smallIcons.
     */
    public BitmapDescriptor getLargeIcon(final SavedLocation savedLocation) {
        switch (savedLocation.getType()) {
            case HOME:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_poi_home_large);

            case WORK:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_poi_work_large);

            case OTHER:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_poi_place_large);

            default:
                LOG.debug("Cannot find icon for location type: {}", savedLocation.getType());
                return null;
        }
    }

    /**
     * Restores the enlarged marker to its normal icon from getIcon, so the small or regular choice
     * matches the other markers.
     */
    public void resetClusterPlace() {
        if (enlargedPlace == null) {
            return;
        }
        final Marker shrinkedMarker = getMarker(enlargedPlace);

        if (shrinkedMarker != null) {
            shrinkedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getIcon(enlargedPlace.getModel())));
            // Cleared only when the marker was found; otherwise the place stays recorded and the
            // next reset tries again.
            enlargedPlace = null;
        }
    }

    @Override
    public int getItemIconResourceId(ClusteredPlace item, MarkerOptions markerOptions) {
        // Mirrors getIcon's type-to-drawable choice, but returns a resource ID; unknown types give
        // 0.
        switch (item.getModel().getType()) {
            case HOME:
                return smallIcons ? R.drawable.ic_map_poi_home_small : R.drawable.ic_map_poi_home;

            case WORK:
                return smallIcons ? R.drawable.ic_map_poi_work_small : R.drawable.ic_map_poi_work;

            case OTHER:
                return smallIcons ? R.drawable.ic_map_poi_place_small : R.drawable.ic_map_poi_place;

            default:
                LOG.debug("Cannot find icon for location type: {}", item.getModel().getType());
                return 0;
        }
    }

    @Override
    public Bitmap getItemBitmap(ClusteredPlace item, MarkerOptions markerOptions) {
        return getIcon(item.getModel());
    }
}
