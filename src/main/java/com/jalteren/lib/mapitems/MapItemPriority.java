/*
 * Priority levels read by CoalescedMapItem.sort, where higher values come first. Camera, gas
 * station and construction share 1, so a stable sort keeps their insertion order.
 */
package com.jalteren.lib.mapitems;

public class MapItemPriority {
	public static final int PRIORITY_DEFAULT = 0;
	public static final int PRIORITY_CAMERA = 1;
	public static final int PRIORITY_GAS_STATION = 1;	
	public static final int PRIORITY_CONSTRUCTION = 1;
	public static final int PRIORITY_EVENT = 2;
	public static final int PRIORITY_CONGESTION = 3;
	public static final int PRIORITY_POLICE = 4;
	public static final int PRIORITY_ACCIDENT = 5;
	public static final int PRIORITY_ROAD_CLOSURE = 6;
	public static final int PRIORITY_HAZARD = 7;
}
