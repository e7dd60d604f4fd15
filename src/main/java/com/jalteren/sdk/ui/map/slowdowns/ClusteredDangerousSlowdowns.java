/*
 * Wraps one dangerous slowdown as a map cluster item placed at its location, and rebuilds it from
 * a Parcel through CREATOR. Neither a title nor a snippet is supplied, so both return null.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredDangerousSlowdowns extends ClusteredMapItem<DangerousSlowdown> {

	public ClusteredDangerousSlowdowns(DangerousSlowdown item) {
		// The model's GeoPoint is turned into a LatLng here, so the item's position is fixed when
		// the item is built.
		super(item, GeoUtils.geoPointToLatLng(item.getLocation()));
	}

	public ClusteredDangerousSlowdowns(Parcel in) {
		super(in);
		// Parcel reads are positional, so the model is read only after the superclass constructor
		// has consumed its own fields.
		model = ParcelableUtils.readParcelable(in, DangerousSlowdown.class.getClassLoader());
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getSnippet() {
		return null;
	}

	public static final Parcelable.Creator<ClusteredDangerousSlowdowns> CREATOR = new Parcelable.Creator<ClusteredDangerousSlowdowns>() {
		@Override
		public ClusteredDangerousSlowdowns createFromParcel(Parcel in) {
			return new ClusteredDangerousSlowdowns(in);
		}

		@Override
		public ClusteredDangerousSlowdowns[] newArray(int size) {
			return new ClusteredDangerousSlowdowns[size];
		}
	};
}
