/*
 * Callback with no arguments, signalling that map items should refresh.
 */
package com.jalteren.lib.mapitems;

public interface IMapItemsRefreshListener {
	void onMapItemsRefresh();
}
