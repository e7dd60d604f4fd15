package com.jalteren.sdk.ui.map.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The maps-utils cluster renderer with the SDK's additions: the rendered markers are tracked in
 * caches the subclasses can clear, and {@link #onClustersRendered()} is called after each change
 * of clusters has been handed to the renderer.
 */
public class DefaultClusterRenderer<T extends ClusterItem>
        extends com.google.maps.android.clustering.view.DefaultClusterRenderer<T> {

    /** Rendered item markers and their items. */
    public final Map<Marker, T> markerCache = new HashMap<Marker, T>();
    public final Map<Marker, Cluster<T>> markerToCluster = new HashMap<Marker, Cluster<T>>();
    public final Map<Cluster<T>, Marker> clusterToMarker = new HashMap<Cluster<T>, Marker>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onClusterItemRendered(T clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        markerCache.put(marker, clusterItem);
    }

    @Override
    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        markerToCluster.put(marker, cluster);
        clusterToMarker.put(cluster, marker);
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        super.onClustersChanged(clusters);
        onClustersRendered();
    }

    /** Called once the changed clusters have been handed to the renderer. */
    public void onClustersRendered() {
    }
}
