/*
 * Builds a layered background for a cluster: up to three slowdown icons stacked under a number
 * badge. The cluster's items are sorted first. The first item gets the severity pin, and each
 * later item gets the empty icon. Each later icon is drawn further back and shifted right.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.CompatUtils;

import androidx.core.content.ContextCompat;

import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.Collections;

public class DSlowdownCoalescedIconGenerator {
	public final Context context;
	public final int paddingFirst;// padding for the layer directly under the top icon
	public final int paddingLast;// padding for last layer

	public DSlowdownCoalescedIconGenerator(Context context) {
		this.context = context;
		// Both paddings are read once, as pixel sizes from dimension resources.
		paddingFirst = context.getResources().getDimensionPixelSize(R.dimen.coalesced_icon_layer_padding_first);
		paddingLast = context.getResources().getDimensionPixelSize(R.dimen.coalesced_icon_layer_padding_last);
	}

	/**
	 * Returns the same pin for every item and does not use the argument.
	 */
	public final int getSeverityIconRes(DangerousSlowdown item) {
		// we have only one severity icon, for the last one
		return R.drawable.ic_pin_slowdown_sev_3;
	}

	public final int getEmptyIconRes(DangerousSlowdown item) {
		// for all slowdowns, which aren't the last in the list, we have the same icon
		return R.drawable.ic_map_incident_cluster_construction_empty;
	}

	public Drawable buildCoalescedIconBackground(Cluster<ClusteredDangerousSlowdowns> cluster) {
		final int icons = 3;
		// A cluster of three or more items is capped at three icon layers and gets two inset
		// steps.
		boolean bigClas = cluster.getSize() >= icons;

		// The cluster's own list is sorted in place, and because the comparator ranks all items
		// equal, the order is kept.
		ArrayList<ClusteredDangerousSlowdowns> items = ((ArrayList<ClusteredDangerousSlowdowns>) cluster.getItems());
		Collections.sort(items, new ClusteredSlowdownComparator());
		int size = bigClas ? icons : cluster.getSize();
		int curItemIndex = 0;

		ClusteredDangerousSlowdowns lastItem = items.get(curItemIndex++);
		// LayerDrawable draws index 0 first, so the last slot, the number badge, sits on top. For
		// a cluster of 5, size is 3, giving 4 layers: the badge at 3, the severity icon at 2, and
		// empty icons at 1 and 0.
		Drawable[] layers = new Drawable[size + 1];// +1 for number view
		layers[layers.length - 1] = CompatUtils.getTintedDrawable(context, R.drawable.ic_map_incident_cluster_number, R.color.coalesced_item_text_background);
		layers[layers.length - 2] = ContextCompat.getDrawable(context, getSeverityIconRes(lastItem.getModel()));

		// fill the rest of the icons
		for (int index = layers.length - 3; index >= 0; index--) {
			// Walks down from just under the severity icon and takes the next item for each layer.
			// A two-item cluster runs this once, and a one-item cluster not at all.
			ClusteredDangerousSlowdowns nextItem = items.get(curItemIndex++);
			layers[index] = ContextCompat.getDrawable(context, getEmptyIconRes(nextItem.getModel()));
		}

		LayerDrawable result = new LayerDrawable(layers);
		if (bigClas) {
			// An equal positive left inset and negative right inset keep a layer's width and shift
			// it right by the padding. Deeper layers therefore stick out more: layer 1 by
			// paddingFirst, layer 0 by paddingLast.
			result.setLayerInset(1, paddingFirst, 0, -paddingFirst, 0);
			result.setLayerInset(0, paddingLast, 0, -paddingLast, 0);
		} else {
			// With fewer than three items only layer 0 is shifted, by paddingFirst. In a two-item
			// cluster that layer is the single empty icon.
			result.setLayerInset(0, paddingFirst, 0, -paddingFirst, 0);
		}
		return result;
	}
}
