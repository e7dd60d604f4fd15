/*
 * Shows an explicit list of map items on a legacy MapView as an ItemizedOverlay, without grouping
 * them. Each change to the list is followed by populate, which makes ItemizedOverlay read size and
 * createItem again. Items come back ACTIVE, can be rotated together, and are drawn without a
 * shadow pass.
 */
package com.jalteren.lib.mapitems;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.jalteren.lib.R;

import java.util.ArrayList;

public class UncoalescedItemsOverlay extends ItemizedOverlay<MapItem> implements IContentRotate {
	
	/**
	 * Backing list that size and createItem read; after any change, populate must be called so the
	 * overlay sees it.
	 */
	ArrayList<MapItem> items = new ArrayList<MapItem>();

	public UncoalescedItemsOverlay(Context context) {
		// The null_image drawable is the overlay's default marker, used for items that supply no
		// marker of their own.
		super(context.getResources().getDrawable(R.drawable.null_image));
		
		// Populating the empty list right away leaves the overlay valid to draw before any items
		// are added.
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected MapItem createItem(int i) {
		
		MapItem mi = items.get(i);
		// Every item handed to the overlay is switched to ACTIVE at that moment, so populate
		// changes item state as a side effect.
		mi.setState(MapItem.MapItemState.ACTIVE);
		return mi;
	}
	
	@Override
	public void rotateItems(float angle) {
		
		for(MapItem mi : items)
			mi.setRotateAngle(angle);
			
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// Only the non-shadow pass is drawn, so markers get no shadow.
		if (!shadow)
			super.draw(canvas, mapView, shadow);
	}

	public void addExplicitItem(MapItem mi){
		items.add(mi);
		populate();
	}

	@Override
	public int size() {
		return items.size();
	}

	public void release(){
		items.clear();
		// The focus index is reset together with the emptied list, so no focus remains on an item
		// that no longer exists.
		setLastFocusedIndex(-1);
		populate();
	}
}
