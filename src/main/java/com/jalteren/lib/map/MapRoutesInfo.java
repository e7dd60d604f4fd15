/*
 * Parcelable bundle of a custom route, a location entity and a selected-route index, passed
 * between Android components through a Parcel.
 */
package com.jalteren.lib.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.route.custom.CustomRoute;

/**
 * Parcel class that stores all the info needed for proper displaying of Custom
 * or regular STRoute on Map widget.
 * 
 */
public class MapRoutesInfo implements Parcelable {
	private CustomRoute customRoute = null;
	private LocationEntity locationEntity = null;
	private int selectedRoute = 0; 

	public MapRoutesInfo(Parcel inparcel) {
		// Reads the fields in the order writeToParcel writes them (route, entity, then index);
		// changing only one side corrupts unparcelling.
		customRoute = inparcel.readParcelable(CustomRoute.class.getClassLoader());
		locationEntity = inparcel.readParcelable(LocationEntity.class.getClassLoader());
		// Taken as written, without the clamping that setSelectedRoute applies.
		selectedRoute = inparcel.readInt();
	};

	/**
	 * Sets only the entity; the route stays null and the index stays 0.
	 */
	public MapRoutesInfo(LocationEntity entity) {
		setLocationEntity(entity);
	};

	public CustomRoute getCustomRoute() {
		return customRoute;
	}

	public void setCustomRoute(CustomRoute customRoute) {
		this.customRoute = customRoute;
	}

	public LocationEntity getLocationEntity() {
		return locationEntity;
	}

	public void setLocationEntity(LocationEntity locationEntity) {
		this.locationEntity = locationEntity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outparcel, int flags) {
		// A null route or entity is also written and reads back as null.
		outparcel.writeParcelable(customRoute, flags);
		outparcel.writeParcelable(locationEntity, flags);
		outparcel.writeInt(selectedRoute);
	}

	// need to implement Creator for unparcelizing
	public static final Parcelable.Creator<MapRoutesInfo> CREATOR = new Parcelable.Creator<MapRoutesInfo>() {
		@Override
		public MapRoutesInfo createFromParcel(Parcel in) {
			return new MapRoutesInfo(in);
		}

		@Override
		public MapRoutesInfo[] newArray(int size) {
			return new MapRoutesInfo[size];
		}

	};

	public int getSelectedRoute() {
		return selectedRoute;
	}

	public void setSelectedRoute(int selectedRoute) {
		// Negative indexes are clamped to zero, so setSelectedRoute(-3) stores 0.
		this.selectedRoute = selectedRoute < 0 ? 0 : selectedRoute;
	}

}
