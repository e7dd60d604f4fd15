package com.jalteren.lib.route.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.route.JalterenRoute;

public class DynamicRoute extends JalterenRoute {

	public DynamicRoute(RouteEntity routeEntity) {
		super(routeEntity);
	}

	/**
	 * No fields are added beyond JalterenRoute, so the parcel layout is the superclass's. Any new
	 * field must be written here and read back in the same order in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<DynamicRoute> CREATOR = new Parcelable.Creator<DynamicRoute>() {
		public DynamicRoute createFromParcel(Parcel in) {
			return new DynamicRoute(in);
		}

		public DynamicRoute[] newArray(int size) {
			return new DynamicRoute[size];
		}
	};

	public DynamicRoute(Parcel in) {
		super(in);
	}
}
