/*
 * Callback that hands over the collection produced by a coalesce pass.
 */
package com.jalteren.lib.mapitems;

public interface IOnCoalesceCompleteListener {

	void onCoalesceComplete(MapItemCollection<? extends MapItem> result);

}
