/*
 * Supplies the marker images for gas stations on a clustered map. Single stations get the single
 * gas icon, and clusters get a layered background that the inherited icon generator draws cluster
 * markers on.
 */
package com.jalteren.sdk.ui.map.gas_stations;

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

public class GasStationRenderer extends NumberedClusterRenderer<ClusteredGasStation> {

    public GasStationRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredGasStation> clusterManager) {
        super(context, map, clusterManager);
    }

    /**
     * Picks the dual icon only when clusterSize is exactly 2 and the triple icon for any other
     * size, so 5 gives triple. The tinted number badge is layered on top, and the result replaces
     * the generator's background, so it applies to icons generated after this call.
     */
    @Override
    public void styleCluster(Cluster<ClusteredGasStation> cluster, int clusterSize){
        LayerDrawable trafficIconDrawable = new LayerDrawable(new Drawable[]{
                CompatUtils.getDrawable(context, clusterSize == 2 ? R.drawable.ic_map_cluster_gas_dual : R.drawable.ic_map_cluster_gas_triple),
                CompatUtils.getTintedDrawable(context, R.drawable.ic_map_incident_cluster_number, R.color.coalesced_item_text_background)
        });
        clusterIconGenerator.setBackground(trafficIconDrawable);
    }

    @Override
    public int getItemIconResourceId(ClusteredGasStation item, MarkerOptions markerOptions){
        return R.drawable.ic_map_cluster_gas_single;
    }

    /**
     * Decodes the same resource that getItemIconResourceId returns and yields a new bitmap on each
     * call.
     */
    @Override
    public Bitmap getItemBitmap(ClusteredGasStation item, MarkerOptions markerOptions){
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_map_cluster_gas_single);
    }

}
