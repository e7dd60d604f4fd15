/*
 * Base for every map marker, holding its point, integer id, state, rotation, anchor and enabled
 * flag. It links the older overlay item with an optional Google Maps Marker. setState chooses
 * which subclass drawable id getPinDrawableID returns, and setMarker pushes visibility and that
 * icon to the attached Marker. An item may sit under a parent whose rotation then overrides its
 * own. equals and hashCode both rely on the id alone, so two items with the same id are equal
 * whatever their point.
 */
package com.jalteren.lib.mapitems;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.jalteren.lib.R;
import com.jalteren.lib.view.RotateBitmapDrawable;

public abstract class MapItem extends OverlayItem {
	public enum MapItemState {
		ACTIVE,
		MINIMIZED,
		IDLE,
	}
	
	protected final int itemId;
	protected MapItem parent = null;	
	protected boolean isEnabled = true;
	protected float rotateAngle = 0;
	protected MapItemState currentState = MapItemState.IDLE;
	protected float[] anchor = new float[]{0.5f, 0.5f};
	protected Marker googleMarker;
	
	@Override
	public int hashCode() {
		return itemId;
	}
	
	protected MapItem(GeoPoint point, int itemId) {
		super(point, null, null);
		this.itemId = itemId;
	}
	
	public MapItemPopupDialogView getPopupDialogView(Context context) {
		return null;
	}
		
	/**
	 * Stores the angle and rotates the current overlay marker at once, but only if it is a
	 * RotateBitmapDrawable. While the item is disabled, getMarker returns null, so nothing is
	 * rotated here.
	 */
	public void setRotateAngle(float angle) {
		rotateAngle = angle;
		
		Drawable marker = getMarker(0);
		if (marker instanceof RotateBitmapDrawable) {
			((RotateBitmapDrawable)marker).rotateBitmap(angle);
		}		
	}
	
	/**
	 * Walks up the parent chain: any item with a parent reports the parent's angle, so a member of
	 * a rotated group follows the group and ignores its own stored value.
	 */
	public float getRotateAngle() {
		float rotateAngle = this.rotateAngle;
		
		if (getParent() != null) {
			rotateAngle = getParent().getRotateAngle();
		}
		
		return rotateAngle;
	}
	
	public final void setParent(MapItem parent) {
		this.parent = parent;
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return BitmapDescriptorFactory.fromResource(getPinDrawableID());
	}
	
	public final MapItem getParent() {
		return parent;
	}
	
	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
		if (googleMarker != null) {
			googleMarker.setVisible(enabled);
		}		
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public void setAnchor(float[] anchor) {
		this.anchor = anchor;
	}
	
	public float[] getAnchor() {
		return anchor;
	}
	
	/**
	 * Passing null to setMarker refreshes the Google Marker icon for the new state. The existing
	 * overlay drawable stays, because setMarker skips the superclass call on null.
	 */
	public void setState(MapItemState mapItemState) {
		currentState = mapItemState;
		setMarker(null);
	}
	
	public MapItemState getState() {
		return currentState;
	}
	
	public final int getId() {
		return itemId;
	}
	
	protected abstract int getPinDrawableIdIDLE();

	protected int getPinDrawableIdMinimized() {
		return R.drawable.map_icon_incident_minimized;
	}
	
	protected abstract int getPinDrawableIdActive();
	
	public abstract int getDialogPinDrawableId();
	
	public abstract int getMinimizedIncidentDrawableId();
	
	public abstract int getPagingIncidentDrawableId();
	
	/**
	 * Any state other than ACTIVE or MINIMIZED falls through to the idle drawable id.
	 */
	public final int getPinDrawableID() {
		int backgroundDrawableId;
		switch (currentState) {
			case ACTIVE:
				backgroundDrawableId = getPinDrawableIdActive();
				break;
			case IDLE:
			default:
				backgroundDrawableId = getPinDrawableIdIDLE();
				break;
			case MINIMIZED:
				backgroundDrawableId = getPinDrawableIdMinimized();
				break;
		}

		return backgroundDrawableId;
	}
	
	public final Drawable getPinDrawable (Context context) {
		return null;
	}
	
	public final Drawable getPinDrawable (Context context, boolean byCallerRequest) {
		return null;
	}
	
	protected Drawable getPinDrawableIDLE(Context context, boolean byCallerRequest) {
		Drawable backgroundDrawable = context.getResources().getDrawable(getPinDrawableIdIDLE());
		
		return new RotateBitmapDrawable(context.getResources(), backgroundDrawable, rotateAngle, byCallerRequest).setAnchor(getAnchor()[0], getAnchor()[1]);
	};
	
	protected Drawable getPinDrawableMinimized(Context context, boolean byCallerRequest) {
		Drawable backgroundDrawable = context.getResources().getDrawable(getPinDrawableIdMinimized());
		
		return new RotateBitmapDrawable(context.getResources(), backgroundDrawable, rotateAngle, byCallerRequest);
	}
	
	protected Drawable getPinDrawableActive(Context context, boolean byCallerRequest) {
		Drawable backgroundDrawable = context.getResources().getDrawable(getPinDrawableIdActive());
		
		return new RotateBitmapDrawable(context.getResources(), backgroundDrawable, rotateAngle, byCallerRequest).setAnchor(getAnchor()[0], getAnchor()[1]);
	}
	
	public int getPriority() {
		return MapItemPriority.PRIORITY_DEFAULT;
	}
	
	@Override
	public final void setMarker(Drawable marker) {
		if (marker instanceof RotateBitmapDrawable) {
			((RotateBitmapDrawable)marker).rotateBitmap(rotateAngle);
		}
		
		if (googleMarker != null) {
			googleMarker.setVisible(isEnabled);
			googleMarker.setIcon(getBitmapDescriptor());
		}
		
		if (marker != null)
			super.setMarker(marker);
	}
	
	public abstract MapItemType getType();
	
	public void setGoogleMarker(Marker googleMarker) {
		this.googleMarker = googleMarker;
	}
	
	public Marker getGoogleMarker() {
		return googleMarker;
	}
	
	public abstract boolean onTap(MapItemsOverlay overlay);
	
	public abstract MapItem getSelectedItem();
	
	public abstract MapItem cloneItem(GeoPoint point);
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof MapItem) {
			return itemId == ((MapItem) o).getId();
		} else {
			return false;
		}
	}
	
	@Override
	public Drawable getMarker(int stateBitset) {
		if (isEnabled) {
			return super.getMarker(stateBitset);
		} else {
			return null;
		}
	}
}
