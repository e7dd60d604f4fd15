package com.jalteren.sdk.ui.map.clustering;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.HashSet;
import java.util.Set;

/**
 * Distance based clustering that can be switched off; while off, every item is its own cluster.
 */
public class DefaultClusteringAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {

    public volatile boolean clusteringEnabled = true;

    public void setClusteringEnabled(boolean enabled) {
        this.clusteringEnabled = enabled;
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        if (clusteringEnabled) {
            return super.getClusters(zoom);
        }
        Set<Cluster<T>> clusters = new HashSet<Cluster<T>>();
        for (T item : getItems()) {
            StaticCluster<T> cluster = new StaticCluster<T>(item.getPosition());
            cluster.add(item);
            clusters.add(cluster);
        }
        return clusters;
    }
}
