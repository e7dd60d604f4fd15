/*
 * Renders incident clusters and single incidents on a Google map. For clusters, styleCluster
 * replaces the background of the inherited cluster icon generator with the stacked icon from
 * IncidentsCoalescedIconGenerator. Single items get a per-type pin, either as a drawable id or as
 * a decoded bitmap. The pin mapping matches getPinIconResource, but types not listed here give 0
 * or null instead of a fallback icon.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.NumberedClusterRenderer;
import com.jalteren.sdk.ui.maps.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;

public class IncidentsRenderer extends NumberedClusterRenderer<ClusteredIncident> {

    /**
     * Created once per renderer and used for every cluster it styles.
     */
    public final IncidentsCoalescedIconGenerator iconGenerator;

    public IncidentsRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredIncident> clusterManager) {
        super(context, map, clusterManager);
        this.iconGenerator = new IncidentsCoalescedIconGenerator(context);
    }

    @Override
    public void styleCluster(Cluster<ClusteredIncident> cluster, int mapZoom) {
        // The generator's background is replaced on each call, so it holds the last styled
        // cluster's icon. buildCoalescedIconBackground also sorts that cluster's item list in
        // place.
        this.clusterIconGenerator.setBackground(iconGenerator.buildCoalescedIconBackground(cluster));
    }

    public final Bitmap getIncidentBitmap(final Incident item) {
        // Decodes the pin resource again on every call, with no caching. The switch has no
        // default, so unlisted types fall through to null.
        switch (item.getType()) {
            case ROAD_CLOSURE:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_road_closure);
            case LANE_CLOSURE:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_lane_closure);
            case CONSTRUCTION:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_construction);
            case CONGESTION:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_congestion);
            case HAZARD:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_hazard);
            case ACCIDENT:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_accident);
            case POLICE:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_police);
            case EVENT:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_event);
            case WEATHER:
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin_weather);

        }
        return null;
    }

    @Override
    public int getItemIconResourceId(ClusteredIncident item, MarkerOptions markerOptions) {
        final Incident model = item.getModel();
        switch (model.getType()) {
            case ROAD_CLOSURE:
                return R.drawable.ic_pin_road_closure;
            case LANE_CLOSURE:
                return R.drawable.ic_pin_lane_closure;
            case CONSTRUCTION:
                return R.drawable.ic_pin_construction;
            case CONGESTION:
                return R.drawable.ic_pin_congestion;
            case HAZARD:
                return R.drawable.ic_pin_hazard;
            case ACCIDENT:
                return R.drawable.ic_pin_accident;
            case POLICE:
                return R.drawable.ic_pin_police;
            case EVENT:
                return R.drawable.ic_pin_event;
            case WEATHER:
                return R.drawable.ic_pin_weather;
        }
        // 0 is returned for types the switch does not list.
        return 0;
    }

    @Override
    public Bitmap getItemBitmap(ClusteredIncident item, MarkerOptions markerOptions) {
        // Delegates to getIncidentBitmap, so unlisted types give a null bitmap.
        return getIncidentBitmap(item.getModel());
    }

}
