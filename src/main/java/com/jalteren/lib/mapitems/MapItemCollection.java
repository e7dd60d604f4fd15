/*
 * Typed list of map items with a linear search that returns the first item with a given id, or
 * null.
 */
package com.jalteren.lib.mapitems;

import java.util.ArrayList;

public final class MapItemCollection<T extends MapItem> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public final T findById(int id) {
		T result = null;
		
		for (T mapItem : this) {
			if (mapItem.getId() == id) {
				result = mapItem;
				break;
			}
		}
		
		return result;
	}
}
