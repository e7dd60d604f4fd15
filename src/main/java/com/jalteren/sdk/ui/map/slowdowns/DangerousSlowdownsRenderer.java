/*
 * Draws slowdowns on the map. A cluster gets the layered background from
 * DSlowdownCoalescedIconGenerator behind its numbered icon. A single item always gets the same
 * slowdown pin, both as a resource id and as a decoded bitmap.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.ui.map.NumberedClusterRenderer;
import com.jalteren.sdk.ui.maps.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;

public class DangerousSlowdownsRenderer extends NumberedClusterRenderer<ClusteredDangerousSlowdowns> {
	public final DSlowdownCoalescedIconGenerator coalescedIconGenerator;

	public DangerousSlowdownsRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredDangerousSlowdowns> clusterManager) {
		super(context, map, clusterManager);
		// Each renderer has one generator, so its paddings are read from resources only once.
		coalescedIconGenerator = new DSlowdownCoalescedIconGenerator(context);
	}

	@Override
	public void styleCluster(Cluster<ClusteredDangerousSlowdowns> cluster, int maxClusterLength) {
		// maxClusterLength is not consulted; the background depends only on the cluster's items
		// and size.
		clusterIconGenerator.setBackground(coalescedIconGenerator.buildCoalescedIconBackground(cluster));
	}

	@Override
	public int getItemIconResourceId(ClusteredDangerousSlowdowns item, MarkerOptions markerOptions) {
		return R.drawable.ic_pin_slowdown_sev_3;
	}

	@Override
	public Bitmap getItemBitmap(ClusteredDangerousSlowdowns item, MarkerOptions markerOptions) {
		// Decodes the resource again on every call, and neither the item nor the options change
		// the result.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_slowdown_sev_3);
	}
}
