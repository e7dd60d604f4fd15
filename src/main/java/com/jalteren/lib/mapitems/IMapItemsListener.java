/*
 * Callback that delivers received items together with their item type.
 */
package com.jalteren.lib.mapitems;

import java.util.Collection;

public interface IMapItemsListener {
	void onDataReceived(MapItemType mapItemType, Collection<? extends MapItem> items);
}
