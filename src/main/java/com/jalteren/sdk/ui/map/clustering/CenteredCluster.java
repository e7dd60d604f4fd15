/*
 * Groups map items into one cluster whose position is the mean of their coordinates. The position
 * is computed on the first getPosition call and then cached in center. equals, hashCode and
 * toString all read getPosition, so any of them can trigger that computation.
 */
package com.jalteren.sdk.ui.map.clustering;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;

/**
 * Encapsulates the collection of {@link ClusterItem}s
 * grouped together as a single {@link Cluster}. The position of this
 * cluster is the arithmetic mean of all composed points' coordinates.
 */
public class CenteredCluster<T extends ClusterItem> implements Cluster<T> {
    public final Collection<T> items;
    public LatLng center;

    public CenteredCluster(final Collection<T> items) {
        this.items = items;
    }

    /**
     * Averages latitude and longitude separately, so items at (10, 20) and (30, 40) give (20, 30);
     * subclasses override this to pick a different position.
     */
    public LatLng computeCenter() {
        double latitude = 0;
        double longitude = 0;
        for(final T item : items) {
            final LatLng position = item.getPosition();
            latitude  += position.latitude;
            longitude += position.longitude;
        }
        return new LatLng(latitude / items.size(), longitude / items.size());
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof CenteredCluster) {
            final CenteredCluster c = (CenteredCluster)other;
            // Two clusters are equal only when both their positions and their item collections
            // match.
            return c.getPosition().equals(this.getPosition())
                    && c.getItems().equals(this.getItems());
        }
        return false;
    }

    @Override
    public Collection<T> getItems() {
        return this.items;
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getPosition() {
        // Once center is set it is returned as is, so later changes to items do not move the
        // position.
        if(center != null) {
            return center;
        }

        center = computeCenter();
        return center;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public int hashCode() {
        return this.getPosition().hashCode() + this.getItems().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "position=" + this.getPosition() +
                ", size=" + this.getSize() + "}";
    }
}
