/*
 * Merges items whose screen positions lie close together into group items for cameras, incidents
 * and gas stations. coalesce takes each remaining item as a seed, projects it and the others to
 * pixels with either the older Maps projection or the Google Maps projection, and groups every
 * item whose margin rectangle overlaps the seed's. The margins are read once from dimension
 * resources in the constructor. The source collection is emptied as a side effect, and a group of
 * one is returned as the plain item.
 */
package com.jalteren.lib.mapitems;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.Projection;
import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.cameras.CoalescedCameraMapItem;
import com.jalteren.lib.mapitems.gasstations.CoalescedGasStationMapItem;
import com.jalteren.lib.mapitems.incidents.CoalescedIncidentMapItem;

public class MapItemsCoalescer {
	private final int leftMargin;
	private final int topMargin;
	private final int rightMargin;
	private final int bottomMargin;
	
	public MapItemsCoalescer(Context context) {
		// Dimensions are read in pixels and cut to int.
		leftMargin = (int)context.getResources().getDimension(R.dimen.map_item_coalescer_margin_left);
		topMargin = (int)context.getResources().getDimension(R.dimen.map_item_coalescer_margin_top);
		rightMargin = (int)context.getResources().getDimension(R.dimen.map_item_coalescer_margin_right);
		bottomMargin = (int)context.getResources().getDimension(R.dimen.map_item_coalescer_margin_bottom);
	}
	
	/**
	 * When the input is null or empty, or the projection is null, the input object itself is
	 * returned, so a null input yields null.
	 */
	public MapItemCollection<? extends MapItem> coalesce(MapItemCollection<? extends MapItem> mapItemCollection, MapItemType type, int currentZoomLevel, Object projection) {
		MapItemCollection<MapItem> resultCollection = new MapItemCollection<MapItem>();
		
		if (mapItemCollection != null && !mapItemCollection.isEmpty() && projection != null) {
			// Combine points
			for (int i = 0; i < mapItemCollection.size();) {
				/* Each pass takes the item at index i and removes it, together with every item
				 * overlapping it, from the source collection, so index i stays the same */
				mapItemCollection.get(i).setParent(null);
				// The new group takes the seed as its first member and becomes its parent.
				CoalescedMapItem overlappingMapItem = getNewCoalescedItem(mapItemCollection.get(i), type);
				mapItemCollection.remove(i);
				for (int j = 0; j < mapItemCollection.size(); j++) {
					// Items are tested only against the seed, not the whole group. If B overlaps
					// seed A and C overlaps B but not A, C stays outside A's group.
					if (isIntersect(overlappingMapItem.get(0), mapItemCollection.get(j), projection)) {
						overlappingMapItem.add(mapItemCollection.get(j));
						// Decrementing j after the removal makes the loop revisit the item that
						// shifted into slot j.
						mapItemCollection.remove(j--);
					}
				}
				
				if (overlappingMapItem.size() > 1) {
					resultCollection.add(overlappingMapItem);
				} else {
					// The seed's parent, set by the group constructor, is cleared, because a lone
					// item is returned without its group.
					resultCollection.add(overlappingMapItem.get(0));
					overlappingMapItem.get(0).setParent(null);
				}
				
				// Sorting after the add still counts, because the result holds this same group
				// object.
				overlappingMapItem.sort();
			}
		} else {
			resultCollection = (MapItemCollection<MapItem>)mapItemCollection;
		}
		
		return resultCollection;
	}
	
	/**
	 * Logs and returns null for any type other than Camera, Incident or GasStation.
	 */
	private CoalescedMapItem getNewCoalescedItem(MapItem mapItem, MapItemType type) {
		CoalescedMapItem newMapItem = null;
		switch (type) {
			case Camera:
				newMapItem = new CoalescedCameraMapItem(mapItem);
				break;
			case Incident:
				newMapItem = new CoalescedIncidentMapItem(mapItem);				
				break;
			case GasStation:
				newMapItem = new CoalescedGasStationMapItem(mapItem);
				break;
			default:
				JalterenDebug.LogE("Unknown type in coalesce request: " + type);
				break;
		}
		
		return newMapItem;
	}
	
	private boolean isIntersect(MapItem item1, MapItem item2, Object projection) {
		// Dispatches on the projection's class; any other object returns false, so no items are
		// grouped.
		if (projection instanceof Projection) {
			return isIntersect(item1, item2, (Projection) projection);
		} else if (projection instanceof com.google.android.gms.maps.Projection) {
			return isIntersect(item1, item2, (com.google.android.gms.maps.Projection) projection);
		}
		return false;
	}

	private boolean isIntersect(MapItem item1, MapItem item2, Projection projection) {
		Point item1Point = projection.toPixels(item1.getPoint(), null);
		Point item2Point = projection.toPixels(item2.getPoint(), null);

		// Both boxes reach left/top/right/bottom margins around their point. With 20 px margins,
		// points 30 px apart on one row overlap, and points 60 px apart do not; boxes that only
		// touch do not count. Rect.intersect also shrinks firstItemRect.
		Rect firstItemRect = new Rect(item1Point.x - leftMargin, item1Point.y - topMargin,
				item1Point.x + rightMargin, item1Point.y + bottomMargin);
		Rect secondItemRect = new Rect(item2Point.x - leftMargin, item2Point.y - topMargin,
				item2Point.x + rightMargin, item2Point.y + bottomMargin);

		return firstItemRect.intersect(secondItemRect);
	}

	private boolean isIntersect(MapItem item1, MapItem item2, com.google.android.gms.maps.Projection projection) {
		// E6 integers become degrees, so 52370216 becomes 52.370216.
		Point item1Point = projection.toScreenLocation(new LatLng(item1.getPoint().getLatitudeE6() / 1E6, item1.getPoint().getLongitudeE6() / 1E6));
		Point item2Point = projection.toScreenLocation(new LatLng(item2.getPoint().getLatitudeE6() / 1E6, item2.getPoint().getLongitudeE6() / 1E6));

		Rect firstItemRect = new Rect(item1Point.x - leftMargin, item1Point.y - topMargin,
				item1Point.x + rightMargin, item1Point.y + bottomMargin);
		Rect secondItemRect = new Rect(item2Point.x - leftMargin, item2Point.y - topMargin,
				item2Point.x + rightMargin, item2Point.y + bottomMargin);

		return firstItemRect.intersect(secondItemRect);
	}
}
