/*
 * Shows a group of incident map items as one pin labelled with the number of children. Both
 * constructors go through init, which builds an IconGenerator with a square text view, padding,
 * text style and pin background. getBitmapDescriptor draws the current child count with that
 * generator, while getPinDrawableIDLE draws the same count through BitmapUtils with rotation and
 * anchor applied. A tap queues the group on the map's popup manager, whose dialog marks one child
 * ACTIVE; getPinDrawableIdActive and getSelectedItem read that child back.
 */
package com.jalteren.lib.mapitems.incidents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.maps.GeoPoint;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.CoalescedMapItem;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.util.BitmapUtils;

public class CoalescedIncidentMapItem extends CoalescedMapItem {
	
	/**
	 * Built once per instance in init and reused for every badge render, so the padding, text
	 * style and background set there apply to each icon.
	 */
	IconGenerator coalescedIconsGenerator;

	public CoalescedIncidentMapItem(GeoPoint location) {
		super(location);
		
		init();
	}

	public CoalescedIncidentMapItem(MapItem child) {
		super(child);
		init();
	}

	private void init() {
		// Anchor the pin at its bottom centre
        this.anchor = new float[] { 0.5f, 1.0f };

		// The background is whatever getPinDrawableID() returns while init runs; nothing in this
		// class sets it on the generator again.
		final Context context = JalterenApplication.getAppContext();
		coalescedIconsGenerator = new IconGenerator(context);
		coalescedIconsGenerator.setContentView(makeSquareTextView(context));
		coalescedIconsGenerator.setContentPadding(
			context.getResources().getDimensionPixelSize(R.dimen.coallesced_icon_padding_left),
			context.getResources().getDimensionPixelSize(R.dimen.coallesced_icon_padding_top),
			context.getResources().getDimensionPixelSize(R.dimen.coallesced_icon_padding_right),
			context.getResources().getDimensionPixelSize(R.dimen.coallesced_icon_padding_bottom));
		coalescedIconsGenerator.setTextAppearance(R.style.CoallescedIcon_TextAppearance);
		coalescedIconsGenerator.setBackground(context.getResources().getDrawable(getPinDrawableID()));
	}

	/**
	 * Sized to wrap its content and given the id R.id.text; makeIcon later writes the count into
	 * this view.
	 */
	private SquareTextView makeSquareTextView(final Context context) {
		SquareTextView squareTextView = new SquareTextView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		squareTextView.setLayoutParams(layoutParams);
		squareTextView.setId(R.id.text);
	    return squareTextView;
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.MapItem#getType()
	 */
	public MapItemType getType() {
		return MapItemType.CoalescedIncident;
	}

	@Override
	public int getPinDrawableIdIDLE() {
		return R.drawable.map_icon_pin_coalesced;
	}
	
	@Override
	public int getPinDrawableIdActive() {
		// Returns the pin of the first child found in ACTIVE state, so the group pin takes on the
		// selected incident's look; with no active child it falls back to getPinDrawableID().
		for (MapItem child: getAll()) {
			if (child.getState() == MapItem.MapItemState.ACTIVE) {
				return child.getPinDrawableID();
			}
		}
		return this.getPinDrawableID();
	}

	@Override
	public int getMinimizedIncidentDrawableId() {
		// NOT REQUIRED FOR COALESCED ITEM
		return 0;
	}

	@Override
	public BitmapDescriptor getBitmapDescriptor() {
		// Renders the child count as text, e.g. a group of three children gets the badge "3", then
		// wraps the bitmap for the map marker.
		Bitmap bitmap = coalescedIconsGenerator.makeIcon(String.valueOf(getAll().size()));
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
	
	/* (non-Javadoc)
	 * @see com.jalteren.lib.mapitems.CoalescedMapItem#getPinDrawableIDLE(android.content.Context, boolean)
	 */
	@Override
	public final Drawable getPinDrawableIDLE(Context context, boolean isAtmEnabled) {
		// Same count-on-pin idea as getBitmapDescriptor, but drawn by BitmapUtils from the idle
		// pin with the item's rotation angle and anchor applied.
		String txt = String.valueOf(this.size());
		int resId = getPinDrawableIdIDLE();
		
		return BitmapUtils.generateCoalescedDrawable(context, resId, txt, rotateAngle, anchor, isAtmEnabled);
	}

	
	@Override
	public final Drawable getPinDrawableActive(Context context, boolean isAtmEnabled) {
		return null;
	}
	
	@Override
	public MapItem cloneItem(GeoPoint location) {
		// Each child is cloned to the same new location and re-parented to the new group before
		// being added, and the rotation angle is copied, so the result is a separate group at
		// location with its own children.
		CoalescedIncidentMapItem result = new CoalescedIncidentMapItem(location);
		for (MapItem child: this.getAll()) {
			MapItem clonedChild = child.cloneItem(location);
			clonedChild.setParent(result);
			result.add(clonedChild);
		}
		result.setRotateAngle(this.getRotateAngle());
		return result;
	}
	
	@Override
	public MapItemPopupDialogView getPopupDialogView(Context context) {
		return new CoalescedIncidentMapItemPopupDialogView(context);
	}
	
	@Override
	public boolean onTap(MapItemsOverlay overlay) {
		
		// A disabled group declines the tap by returning false and queues nothing.
		if (!isEnabled()) {
			return false;
		}
		
		// Queues the group itself, not one of its children, with high priority on the map view's
		// popup manager.
		overlay.getMapView().getPopupManager().enqueueHighExternal(this);
		
		return true;
	}
	
	@Override
	public MapItem getSelectedItem() {
		// Only a group that is itself ACTIVE reports a selection: its first ACTIVE child, or null
		// if no child is active or the group is idle.
		if (getState() == MapItem.MapItemState.ACTIVE) {
			for (MapItem child: getAll()) {
				if (child.getState() == MapItem.MapItemState.ACTIVE) {
					return child;
				}
			}
		}
		return null;
	}
}
