/*
 * Draws each search result as its own marker. An unselected item shows the marker background with
 * a number drawn on it, and a selected item shows a separate selected icon. The selectedItems set
 * decides which of the two getItemBitmap returns, and markSelected and resetSelectedItems swap the
 * icons of markers already on the map to match.
 */
package g.h.a.a.search.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.ClusteredSearchResult;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.DisplayUtils;

import com.google.android.gms.maps.model.Marker;

import jalteren.android.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SearchResultsRenderer extends AbstractRenderer<ClusteredSearchResult>
{
    public float textSize;
    public int textColor;
    public Bitmap markerBackground;
    public final Set<ClusteredSearchResult> selectedItems = Collections.synchronizedSet(new HashSet<ClusteredSearchResult>());


    public SearchResultsRenderer(Context context, com.google.android.gms.maps.GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredSearchResult> clusterManager)
    {
        super(context, map, clusterManager);
        // app drawable resource id of the marker background
        this.markerBackground = BitmapFactory.decodeResource(context.getResources(), 2131231115);
        // The text color and size are read once here and reused for every label.
        this.textColor = CompatUtils.getColor(context, R.color.search_result_poi);
        this.textSize = context.getResources().getDimension(R.dimen.search_result_map_icon_text_size);
    }



    @Override public boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster<ClusteredSearchResult> cluster)
    {
        return false;
    }

    @Override
    public Bitmap getItemBitmap(ClusteredSearchResult item, MarkerOptions markerOptions)
    {
        if(this.selectedItems.contains(item))
        {
            return createSelectedIcon();
        }
        // Items that are not in the selected set get a new label bitmap on each call.
        return createLabelBitmap(item.getModel());
    }

    @Override
    public int getItemIconResourceId(ClusteredSearchResult item, MarkerOptions markerOptions)
    {
        return 0;
    }

    @Override
    public com.google.android.gms.maps.model.BitmapDescriptor createClusterDescriptor(com.google.maps.android.clustering.Cluster<ClusteredSearchResult> cluster, MarkerOptions markerOptions, int bucket)
    {
        return null;
    }

    public void markSelected(ClusteredSearchResult item)
    {
        // The item is added before the marker lookup, so if its marker does not exist yet,
        // getItemBitmap picks the selected icon when the marker is created.
        this.selectedItems.add(item);
        Marker marker = getMarker(item);
        if(marker != null)
        {
            final Bitmap selectedIcon = createSelectedIcon();
            marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(selectedIcon));
            marker.showInfoWindow();
        }
    }

    public void resetSelectedItems()
    {
        // Each selected item that still has a marker on the map gets its label icon back before
        // the set is emptied; items without a marker are only dropped from the set.
        for(ClusteredSearchResult selectedItem: this.selectedItems)
        {
            Marker marker = getMarker(selectedItem);
            if(marker != null)
            {
                marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(createLabelBitmap(selectedItem.getModel())));
            }
        }
        this.selectedItems.clear();
    }

    /**
     * The label is the result's getType plus one, so a result of type 0 shows "1" and a result of
     * type 4 shows "5".
     */
    public Bitmap createLabelBitmap(SearchResult result)
    {
        return DisplayUtils.drawTextToBitmap(
                this.markerBackground,
                this.textColor,
                this.textSize,
                String.valueOf(result.getType() + 1)
        );
    }

    /**
     * Decodes a new bitmap on every call rather than reusing one.
     */
    public Bitmap createSelectedIcon()
    {
        // app drawable resource id of the selected marker
        return BitmapFactory.decodeResource(context.getResources(), 2131231116);
    }

    /**
     * Called from SearchResultsOverlay.recycle. Labels are drawn on markerBackground, so no label
     * should be created after this.
     */
    public void releaseBitmap()
    {
        this.markerBackground.recycle();
    }


}
