package com.jalteren.lib.mapitems;

/**
 * Kinds of map item, in a fixed order that valueOf relies on.
 */
public enum MapItemType {
	Incident,
	Accident,
	Event,
	Camera,
	Place,
	Police,
	Construction,
	Congestion,
	CoalescedIncident,
	CoalescedCamera,
	GasStation,
	CoalescedGasStation,
	RoadClosure,
	Hazard,
	Unknown;
	
	/**
	 * Maps an ordinal to its constant: 3 gives Camera, while -1 or 15 gives Unknown. Reordering
	 * the constants changes every mapping.
	 */
	public static MapItemType valueOf(int ordinal ) {
		MapItemType[] allTypes = MapItemType.values();
		return (ordinal >= 0 && ordinal < allTypes.length ? allTypes[ordinal] : Unknown);
	}	
}
