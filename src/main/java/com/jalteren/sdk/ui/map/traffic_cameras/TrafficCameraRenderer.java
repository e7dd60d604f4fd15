/*
 * Supplies camera icons to the numbered cluster renderer: a single camera always gets the
 * single-camera drawable, and a cluster gets a two- or three-camera icon under a tinted number
 * badge.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.ui.map.NumberedClusterRenderer;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.CompatUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;

public class TrafficCameraRenderer extends NumberedClusterRenderer<ClusteredCamera> {
    public TrafficCameraRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredCamera> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    public void styleCluster(Cluster<ClusteredCamera> cluster, int size) {
        // A size of exactly 2 picks the dual icon and every other size picks the triple icon;
        // LayerDrawable draws later layers above earlier ones, so the tinted number badge sits on
        // top of the camera icon.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{CompatUtils.getDrawable(this.context, size == 2 ? R.drawable.ic_map_cluster_camera_dual : R.drawable.ic_map_cluster_camera_triple), CompatUtils.getTintedDrawable(this.context, R.drawable.ic_map_incident_cluster_number, R.color.coalesced_item_text_background)});
        this.clusterIconGenerator.setBackground(layerDrawable);
    }

    @Override
    public Bitmap getItemBitmap(ClusteredCamera clusteredCamera, MarkerOptions markerOptions) {
        // Decodes the resource on every call, so each item marker gets its own Bitmap.
        return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_map_cluster_camera_single);
    }

    @Override
    public int getItemIconResourceId(ClusteredCamera clusteredCamera, MarkerOptions markerOptions) {
        return R.drawable.ic_map_cluster_camera_single;
    }
}
