package com.jalteren.sdk.ui.map.clustering;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;

/**
 * Variant of {@link CenteredCluster} that uses the position of the item
 * closest to the mean of all items as its position. The position
 * of this cluster is always a point within its composed items.
 */
public class ClosestToCenterCluster<T extends ClusterItem> extends CenteredCluster<T> {
    public ClosestToCenterCluster(final Collection<T> children) {
        super(children);
    }

    @Override
    public LatLng computeCenter() {
        final LatLng mean = super.computeCenter();

        // Stays null for an empty collection, so the cluster then has no position.
        LatLng closestPoint = null;
        double minDistance = Double.MAX_VALUE;
        for(final T item : getItems()) {
            final LatLng position = item.getPosition();
            final double distance = SphericalUtil.computeDistanceBetween(mean, position);
            // Strict comparison keeps the first item in iteration order among equal distances.
            if(distance < minDistance) {
                closestPoint = position;
                minDistance = distance;
            }
        }
        return closestPoint;
    }

    @Override
    public boolean equals(Object other) {
        // Only matches this variant; the base check then compares position and items.
        return other instanceof ClosestToCenterCluster
                && super.equals(other);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
