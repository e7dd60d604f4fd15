package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;

/**
 * Base renderer for clustered overlay items.
 */
public abstract class AbstractRenderer<TItem extends ClusterItem>
        extends DefaultClusterRenderer<TItem>
        implements GoogleMap.OnCameraIdleListener
{
    @SuppressWarnings("WeakerAccess") public final Context context;
    public CameraPosition cameraPosition;
    /**
     * NaN coordinates mark that no camera position has been cached yet.
     */
    public final LatLng defaultCameraTarget = new LatLng(Double.NaN, Double.NaN);

    public GoogleMap map;

    public IOnRenderingComplete renderingCompleteListener;

    /**
     * Constructor.
     *
     * @param context valid application context.
     * @param map the map to render on.
     * @param clusterManager the cluster manager.
     */
    public AbstractRenderer(Context context, GoogleMap map, ClusterManager<TItem> clusterManager)
    {
        super(context, map, clusterManager);
        this.context = context;
        this.map = map;
    }

    @Override public void onClustersRendered()
    {
        super.onClustersRendered();

        // The listener is read once, so clearing it between the check and the call cannot cause a
        // null dereference.
        IOnRenderingComplete listener = this.renderingCompleteListener;
        if (listener != null)
        {
            listener.onRenderingComplete();
        }
    }

    @Override public void onBeforeClusterItemRendered(TItem item, MarkerOptions markerOptions)
    {
        // The super call runs first, so the icon set here replaces any the base renderer set.
        super.onBeforeClusterItemRendered(item, markerOptions);
        int resourceId = getItemIconResourceId(item, markerOptions);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getItemBitmap(item, markerOptions)));
        markerOptions.title(getResourceName(resourceId));
    }

    /**
     * Gets the icon resource id match the given model.
     *
     * @param item a valid item
     * @param markerOptions valid marker options
     * @return resource id.
     */
    public abstract int getItemIconResourceId(TItem item, MarkerOptions markerOptions);

    /**
     * Gets the bitmap match the given model.
     *
     * @param item a valid item
     * @param markerOptions valid marker options
     * @return a valid bitmap.
     */
    public abstract Bitmap getItemBitmap(TItem item, MarkerOptions markerOptions);

    public String getResourceName(int resId)
    {
        // 0 is never a valid resource id, and getResourceEntryName would throw
        // Resources.NotFoundException for it.
        if (resId == 0)
        {
            return "";
        }

        return this.context.getResources().getResourceEntryName(resId);
    }

    @Override public void onBeforeClusterRendered(Cluster<TItem> cluster, MarkerOptions markerOptions)
    {
        super.onBeforeClusterRendered(cluster, markerOptions);

        int bucket = getBucket(cluster);
        markerOptions.icon(createClusterDescriptor(cluster, markerOptions, bucket));
    }

    public abstract BitmapDescriptor createClusterDescriptor(Cluster<TItem> cluster,
            MarkerOptions markerOptions, int buckets);

    @Override public boolean shouldRenderAsCluster(Cluster<TItem> cluster)
    {
        // Render as a cluster only when it holds more than one item.
        return cluster.getSize() > 1;
    }

    public LatLng getCameraTarget()
    {
        // Before the first onCameraIdle this returns the NaN target.
        return this.cameraPosition == null ? defaultCameraTarget : this.cameraPosition.target;
    }

    public float getCameraZoom()
    {
        // -1 means no camera position has been cached yet.
        return this.cameraPosition == null ? -1 : this.cameraPosition.zoom;
    }

    public void setOnRenderingCompleteListener(IOnRenderingComplete listener)
    {
        this.renderingCompleteListener = listener;
    }

    /**
     * The three maps are cleared together so no marker stays mapped to a cluster that is gone.
     */
    public void clearCaches()
    {
        this.markerCache.clear();
        this.markerToCluster.clear();
        this.clusterToMarker.clear();
    }

    public void removeMarker(TItem item)
    {
        Marker marker = getMarker(item);

        // The cluster is looked up before the marker is removed from the maps below.
        Cluster cluster = markerToCluster.get(marker);

        this.markerCache.remove(marker);
        this.markerToCluster.remove(marker);
        this.clusterToMarker.remove(cluster);
    }

    @Override public void onCameraIdle()
    {
        // update the cached camera position.
        this.cameraPosition = this.map.getCameraPosition();
    }

    /**
     * Rendering complete notifier.
     */
    public interface IOnRenderingComplete
    {
        void onRenderingComplete();
    }
}
