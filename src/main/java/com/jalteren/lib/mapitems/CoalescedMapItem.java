/*
 * Groups map items that share a spot on screen into one item, whose point comes from its first
 * member or from the caller. Members join through the constructor or add, and each takes this
 * group as its parent. sort reorders members by priority, and getSpanInformation derives the
 * bounding span and center of all member points.
 */
package com.jalteren.lib.mapitems;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public abstract class CoalescedMapItem extends MapItem {

	private static Random rand = new Random();
	
	/**
	 * Orders items by descending priority, so an item of priority 7 sorts before one of priority
	 * 0; equal priorities compare as 0.
	 */
	private final class SortComparator implements Comparator<MapItem> {
		@Override
		public int compare(MapItem lhs, MapItem rhs) {
			if (lhs.getPriority() < rhs.getPriority())
				return 1;
			else
				if (lhs.getPriority() > rhs.getPriority())
					return -1;
			return 0;
		}		
	}
	

	private ArrayList<MapItem> mapItems;
	
	public CoalescedMapItem(GeoPoint point) {
		// Without an explicit id, the group gets a random int from the shared generator.
		super(point, rand.nextInt());
		mapItems = new ArrayList<MapItem>();
	}
	
	public CoalescedMapItem(GeoPoint point, int id) {
		super(point, id);
		mapItems = new ArrayList<MapItem>();
	}
	
	public CoalescedMapItem(MapItem mapItem) {
		super(mapItem.getPoint(), rand.nextInt());
		mapItems = new ArrayList<MapItem>();
		mapItem.setParent(this);
		mapItems.add(mapItem);
	}
	
	public final ArrayList<MapItem> getAll() {	
		return mapItems;
	}

	public int size() {
		return mapItems.size();
	}
	
	public MapItem get(int index) {
		return mapItems.get(index);
	}
	
	public void add(MapItem mapItem) {
		mapItem.setParent(this);
		mapItems.add(mapItem);
	}
	
	public void sort() {
		Collections.sort(mapItems, new SortComparator());
	}

    @Override
    public final int getDialogPinDrawableId() {
    	return -1;
    }

	@Override
	public int getMinimizedIncidentDrawableId() {
		return -1;
	}	
	
    @Override
    public int getPagingIncidentDrawableId() {
    	return -1;
    }
    
    /**
     * Needs at least one member, because get(0) throws on an empty list. The bounds start at the
     * first and last members and then widen to the minimum and maximum latitude and longitude of
     * every member.
     */
    public final MapItemsSpanInformation getSpanInformation() {
        int endItem = mapItems.size() - 1;
        int startLat = mapItems.get(0).getPoint().getLatitudeE6();
        int startLon = mapItems.get(0).getPoint().getLongitudeE6();
        int endLat = mapItems.get(endItem).getPoint().getLatitudeE6();
        int endLon = mapItems.get(endItem).getPoint().getLongitudeE6();
		
        for(int i = 0; i < mapItems.size(); i++) {
        	startLat = Math.min(startLat, mapItems.get(i).getPoint().getLatitudeE6());
            startLon = Math.min(startLon, mapItems.get(i).getPoint().getLongitudeE6());

            endLat = Math.max(endLat, mapItems.get(i).getPoint().getLatitudeE6());
            endLon = Math.max(endLon, mapItems.get(i).getPoint().getLongitudeE6());
        }
        
        int latitudeSpanE6 = Math.abs(startLat - endLat);
        int longitudeSpanE6 = Math.abs(startLon - endLon);
        
        // Each bound is halved before adding, so the sum stays within int range; latitudes
        // 52000000 and 52400000 give 26000000 + 26200000 = 52200000.
        int latitudeCenterE6 = startLat/2 + endLat/2;
        int longitudeCenterE6 = startLon/2 + endLon/2;

        GeoPoint center = new GeoPoint(latitudeCenterE6, longitudeCenterE6);

        return new MapItemsSpanInformation(latitudeSpanE6, longitudeSpanE6, center);
    }
}
