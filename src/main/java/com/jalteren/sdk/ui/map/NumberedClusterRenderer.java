/*
 * Draws cluster icons as a count on a square text view, picking text style and padding by whether
 * the count is below 10. Subclasses add their own styling through styleCluster, which runs after
 * the size-based settings and before the bitmap is made. One icon generator is reused for every
 * cluster, so each call sets again the style it needs.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.DisplayUtils;

public abstract class NumberedClusterRenderer<TItem extends ClusterItem> extends AbstractRenderer<TItem> {

    /**
     * Shared by all clusters; its content view, text style and padding carry over from one call to
     * the next.
     */
    public final IconGenerator clusterIconGenerator = new IconGenerator(context);

    public NumberedClusterRenderer(Context context, GoogleMap map, ClusterManager<TItem> clusterManager) {
        super(context, map, clusterManager);
        clusterIconGenerator.setContentView(DisplayUtils.makeSquareTextView(this.context));
    }

    @Override
    public int getBucket(Cluster<TItem> cluster) {
        // Buckets are capped at 10: sizes 3 and 3 share a bucket, and sizes 12 and 40 both give
        // 10.
        return Math.min(cluster.getSize(), 10);
    }

    @Override
    public BitmapDescriptor createClusterDescriptor(Cluster<TItem> cluster, MarkerOptions markerOptions, int count) {
        // The else branch takes 10 and above, so a count of exactly 10 gets the gt_10 text style
        // and padding.
        if (count < 10) {
            clusterIconGenerator.setTextAppearance(context, R.style.CoalescedIcon_TextAppearance_WhiteBackground_lt10);
            clusterIconGenerator.setContentPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_left_lt_10),
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_top_lt_10),
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_right_lt_10),
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_bottom_lt_10)
            );
        } else {
            clusterIconGenerator.setTextAppearance(context, R.style.CoalescedIcon_TextAppearance_WhiteBackground_gt10);
            clusterIconGenerator.setContentPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_left_gt_10),
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_top_gt_10),
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_right_gt_10),
                    context.getResources().getDimensionPixelSize(R.dimen.coalesced_poi_padding_bottom_gt_10)
            );
        }

        // Runs after the size-based defaults so a subclass can override text appearance or padding
        // for this cluster before the bitmap is made.
        styleCluster(cluster, count);

        // makeIcon renders the generator's current view and style, with the text from
        // getClusterText, into the bitmap used as the marker icon.
        return BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(getClusterText(count)));
    }

    /**
     * Called once per icon with the generator already set up for the count; changes made here
     * persist to later clusters unless the next call resets them.
     */
    public abstract void styleCluster(Cluster<TItem> cluster, int count);
}
