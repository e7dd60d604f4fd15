/*
 * Builds map drawables for incident clusters from a per-type pin, per-type stacked cluster icons
 * and a number badge, which buildCoalescedIconBackground combines into one LayerDrawable. The two
 * paddings are read from dimension resources once in the constructor and used as sideways offsets
 * so the stacked icons fan out. Cluster items are sorted with ClusteredIncidentComparator first,
 * so the first item after sorting supplies the pin.
 */
package com.jalteren.sdk.ui.map.incidents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.CompatUtils;

import androidx.core.content.ContextCompat;

import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentsCoalescedIconGenerator {

    public static final Logger logger = LoggerFactory.getLogger(IncidentsCoalescedIconGenerator.class);
    /**
     * Sideways shift in pixels for the layer just below the pin; lastLayerPadding shifts the
     * bottom layer when three icons are stacked.
     */
    public final int firstLayerPadding;
    public final int lastLayerPadding;
    public final Context context;

    public IncidentsCoalescedIconGenerator(Context context) {
        this.context = context;
        this.firstLayerPadding = context.getResources().getDimensionPixelSize(R.dimen.coalesced_icon_layer_padding_first);
        this.lastLayerPadding = context.getResources().getDimensionPixelSize(R.dimen.coalesced_icon_layer_padding_last);
    }

    /**
     * Maps an incident type to the stacked background icon drawn beneath the pin. Several types
     * share a drawable, and unlisted types fall back to the accident icon.
     */
    public final int getClusterIconResource(Incident incident) {
        switch (incident.getType()) {
            case ACCIDENT:
                return R.drawable.ic_map_incident_cluster_accident_empty;
            case CONGESTION:
            case HAZARD:
                return R.drawable.ic_map_incident_cluster_hazard_empty;
            case CONSTRUCTION:
            case EVENT:
                return R.drawable.ic_map_incident_cluster_construction_empty;
            case POLICE:
                return R.drawable.ic_map_incident_cluster_police_empty;
            case ROAD_CLOSURE:
            case LANE_CLOSURE:
                return R.drawable.ic_map_incident_cluster_accident_empty;
            default:
                return R.drawable.ic_map_incident_cluster_accident_empty;
        }
    }

    public final int getPinIconResource(Incident incident) {
        switch (incident.getType()) {
            case ACCIDENT:
                return R.drawable.ic_pin_accident;
            case CONGESTION:
                return R.drawable.ic_pin_congestion;
            case HAZARD:
                return R.drawable.ic_pin_hazard;
            case CONSTRUCTION:
                return R.drawable.ic_pin_construction;
            case EVENT:
                return R.drawable.ic_pin_event;
            case POLICE:
                return R.drawable.ic_pin_police;
            case ROAD_CLOSURE:
                return R.drawable.ic_pin_road_closure;
            case LANE_CLOSURE:
                return R.drawable.ic_pin_lane_closure;
            case WEATHER:
                return R.drawable.ic_pin_weather;
            default:
                // Unlisted types are logged and get the accident cluster icon instead of a pin.
                logger.debug("Cannot find icon for incident: {}", incident.getType());
                return R.drawable.ic_map_incident_cluster_accident_empty;
        }
    }

    public Drawable buildCoalescedIconBackground(Cluster<ClusteredIncident> cluster) {
        Drawable coalescedBackground = null;
        int size = cluster.getSize();
        // At most three incident icons are stacked; larger clusters still show only three.
        boolean showMaxLayers = size >= 3;
        // the cluster's own item list is sorted in place
        ArrayList<ClusteredIncident> sortedList = (ArrayList<ClusteredIncident>) cluster.getItems();
        Collections.sort(sortedList, new ClusteredIncidentComparator());

        int layerCount;
        if (!showMaxLayers) {
            layerCount = cluster.getSize();
        } else {
            layerCount = 3;
        }

        Iterator<ClusteredIncident> iterator = sortedList.iterator();
        ClusteredIncident incident = iterator.next();
        // One extra slot holds the number badge at the highest index, which LayerDrawable draws
        // last, so it sits on top, with the pin just below it. For a cluster of 5, layers has 4
        // entries: [3] is the badge, [2] the pin of the first sorted incident, and [1] and [0] the
        // cluster icons of the next two.
        Drawable[] layers = new Drawable[layerCount + 1];
        int counter = layers.length - 1;
        layers[counter] = CompatUtils.getTintedDrawable(context, R.drawable.ic_map_incident_cluster_number, R.color.coalesced_item_text_background);
        --counter;
        layers[counter] = ContextCompat.getDrawable(context, getPinIconResource(incident.getModel()));

        // The iterator cannot run out because layerCount never exceeds the cluster size. For a
        // one-item cluster the loop does not run, and layers holds only the pin and the badge.
        while (--counter >= 0) {
            incident = iterator.next();
            layers[counter] = ContextCompat.getDrawable(context, getClusterIconResource(incident.getModel()));
        }

        coalescedBackground = new LayerDrawable(layers);
        // A positive left inset with an equal negative right inset moves a layer sideways without
        // resizing it. With three icons, layer 1 moves by firstLayerPadding and layer 0 by
        // lastLayerPadding; otherwise only layer 0 moves, which for one item is the pin itself.
        if (showMaxLayers) {
            ((LayerDrawable) coalescedBackground).setLayerInset(1, firstLayerPadding, 0, -firstLayerPadding, 0);
            ((LayerDrawable) coalescedBackground).setLayerInset(0, lastLayerPadding, 0, -lastLayerPadding, 0);
        } else {
            ((LayerDrawable) coalescedBackground).setLayerInset(0, firstLayerPadding, 0, -firstLayerPadding, 0);
        }

        return coalescedBackground;

    }


}
