/*
 * Builds incident map items from incident data, with a road-closure event-code check taking
 * precedence over the incident type code. It also classifies map items as incidents and maps a
 * numeric priority to a marker background drawable.
 */
package com.jalteren.lib.mapitems;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.incidents.IncidentAccidentMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentCongestionMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentConstructionMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentEventMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentHazardMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentPoliceMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentRoadClosureMapItem;

import java.util.HashSet;

public class MapItemsUtils {
	
	/**
	 * Event codes whose incidents are drawn as road closures; the repeated 240 adds nothing,
	 * because a HashSet keeps one copy.
	 */
	private static HashSet<Integer> roadClosureEventCodes = new HashSet<Integer>();
	static{
		roadClosureEventCodes.add(16);
		roadClosureEventCodes.add(24);
		roadClosureEventCodes.add(25);
		
		roadClosureEventCodes.add(240);
		roadClosureEventCodes.add(240);
		roadClosureEventCodes.add(246);
		roadClosureEventCodes.add(401);
		roadClosureEventCodes.add(735);
		roadClosureEventCodes.add(947);
		roadClosureEventCodes.add(957);
	}

    /**
     * Returns null for a type code outside the switch, after logging a warning and a debug
     * message, so callers must handle null; only created items get the distance-to-incident flag.
     */
    public static IncidentMapItem createIncidentMapItem(IncidentObject incident){
	
		IncidentMapItem mi = null;
		
		// A road-closure event code overrides the type code, so an accident with such a code still
		// becomes an IncidentRoadClosureMapItem.
		if (isRoadClosure(incident.eventCodeInt))
			mi = new IncidentRoadClosureMapItem(incident);
		else	
			switch(incident.getTypeCode()) {
			case 4: 
				mi = new IncidentAccidentMapItem(incident); 
				break;
			case 3: 
				mi = new IncidentCongestionMapItem(incident); 
				break;
			case 1: 
				mi = new IncidentConstructionMapItem(incident); 
				break;
			case 8:
				mi = new IncidentHazardMapItem(incident);
				break;
			case 6: 
				mi = new IncidentPoliceMapItem(incident); 
				break;
			case 2: 
				mi = new IncidentEventMapItem(incident); 
				break;
			default:
				JalterenDebug.LogW("Unknown type of incident requested: " + incident.getTypeCode());
				break;
			}
		
		if (mi == null) // If map item is null then the incident has an unknown type code
		{
			JalterenDebug.LogD("Skip MapItem with code: " + incident.getTypeCode());
		}
		else
			mi.setShowDistanceToIncident(true);
			
		return mi;
	}
	
	/**
	 * Takes a boxed Integer so that a missing event code counts as not a road closure instead of
	 * failing on unboxing.
	 */
	public static boolean isRoadClosure(Integer eventCode ){
		
		if (eventCode == null) 
			return false;
		
		return roadClosureEventCodes.contains(eventCode);
	}

	/**
	 * Treats the generic Incident type and all six specific incident types as incidents; every
	 * other MapItemType returns false.
	 */
	public static boolean isIncident(MapItem item) {
		MapItemType itemType = item.getType();
		switch (itemType) {
			case Police:
			case Accident:
			case Event:
			case Construction:
			case RoadClosure:
			case Congestion:
			case Hazard:
			case Incident: return true;
			default: return false;
		}
	}

	/**
	 * Priorities 1 to 2 give map_poi_org and 3 to 7 give map_poi_red; anything else, including 0,
	 * negatives and 8 or more, falls back to map_poi_gray. For example, 5 gives red and 9 gives
	 * gray.
	 */
	public final static int getBackgroundResourceFromPriority(int priority) {
		int resValue;
		
		switch(priority){
			case 1:
			case 2:
				resValue = R.drawable.map_poi_org; 
				break;
			case 3:
			case 4:	
			case 5:	
			case 6:	
			case 7:	
				resValue = R.drawable.map_poi_red;
				break;
			default:
				resValue = R.drawable.map_poi_gray;
				break;
		}
		
		return resValue;
	}

}
