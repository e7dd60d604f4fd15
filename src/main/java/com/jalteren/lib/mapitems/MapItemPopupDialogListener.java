package com.jalteren.lib.mapitems;

/**
 * Events a popup dialog view reports back to whoever shows it.
 */
public interface MapItemPopupDialogListener {
	
	void onPopupContentViewClick();
	
	void onPopupDeleteClick(MapItem mapItem);
	
	void onPopupFindClick();
	
	void onActiveItemChanged(MapItem mapItem);
}
