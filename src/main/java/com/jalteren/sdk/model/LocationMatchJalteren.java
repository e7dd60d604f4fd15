/*
 * Holds one place-lookup result that Gson fills from JSON (place id, name, formatted address, a
 * geometry holding latitude and longitude, and typed address components) and exposes it through
 * the LocationMatch getters. The nested AddressComponent, GeoLocation and Geometry types are each
 * Parcelable, and the outer class writes and reads them in one fixed field order so an instance
 * can cross Android process boundaries. Equality is field by field with null-safe comparisons,
 * arrays are compared element by element, and each hashCode uses only fields that equals also
 * compares, so equal objects always hash alike.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * Location match results.
 * <p>
 * Location match provides a subset of the location match data.
 * This class is mainly composed of fields used within the sdk.
 * </p>
 */
public class LocationMatchJalteren extends LocationMatch {
	/**
	 * Android rebuilds instances through this creator, which delegates to the Parcel constructor
	 * below.
	 */
	public static final Parcelable.Creator<LocationMatchJalteren>
		CREATOR = new Parcelable.Creator<LocationMatchJalteren>() {
		@Override
		public LocationMatchJalteren createFromParcel(final Parcel in) {
			return new LocationMatchJalteren(in);
		}

		@Override
		public LocationMatchJalteren[] newArray(final int size) {
			return new LocationMatchJalteren[size];
		}
	};

	@SerializedName("place_id")
	public String placeId;

	@SerializedName("name")
	public String locationName;

	@SerializedName("formatted_address")
	public String formattedAddress;

	/**
	 * Mostly match location point in degrees (Accurate point)
	 */
	@SerializedName("geometry")
	public Geometry geometry;

	/**
	 * Address, city, state, country
	 */
	@SerializedName("address_components")
	public AddressComponent[] addressComponents;

	/**
	 * Leaves every field null so that Gson or a caller can fill them in afterwards.
	 */
	public LocationMatchJalteren() {
	}

	/**
	 * The exact class must match, so an instance of a subclass is never equal to an instance of
	 * this class, and vice versa.
	 */
	@Override
	public boolean equals(final Object o) {
		// self check
		if (this == o) {
			return true;
		}

		// null check
		if (o == null) {
			return false;
		}

		// type check and cast
		if (LocationMatchJalteren.class != o.getClass()) {
			return false;
		}

		final LocationMatchJalteren that = (LocationMatchJalteren) o;

		if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) {
			return false;
		}

		if (formattedAddress != null ? !formattedAddress.equals(that.formattedAddress) : that.formattedAddress != null) {
			return false;
		}

		if (locationName != null ? !locationName.equals(that.locationName) : that.locationName != null) {
			return false;
		}

		if (geometry != null ? !geometry.equals(that.geometry) : that.geometry != null) {
			return false;
		}

		// If either array is null, the two are equal only when both are null, so a null array and
		// an empty array count as different.
		if (addressComponents == null || that.addressComponents == null) {
			return addressComponents == that.addressComponents;
		}

		if (addressComponents.length != that.addressComponents.length) {
			return false;
		}

		// Components are compared by position, so the same components in a different order make
		// the two matches unequal.
		for (int i = 0; i < addressComponents.length; i++) {
			if (addressComponents[i] != null ?
				!addressComponents[i].equals(that.addressComponents[i]) :
				that.addressComponents[i] != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets the address component.
	 * @param type The type of address component
	 * @param longName Return long or short form?
	 * @return Returns the appropriate address component.
	 */
	public String getAddressComponent(final String type, final boolean longName) {
		// Returns the long or short name of the first component whose types contain the given type
		// by exact, case-sensitive match, and returns "" when there are no components or none
		// match. Components with null types are skipped. For example, with components
		// [{types:["locality"]}, {types:["country"], shortName:"NL"}], type "country" and longName
		// false, the first component is passed over and "NL" is returned.
		if (addressComponents == null) {
			return "";
		}
		for (final AddressComponent component : addressComponents) {
			final String[] types = AddressComponent.getTypes(component);
			if (types == null) {
				continue;
			}
			for (final String type2 : types) {
				if (type2.equals(type)) {
					return longName ? component.getLongName() : component.getShortName();
				}
			}
		}

		return "";
	}

	@Override
	public String getCountryCode() {
		// Takes the short form of the "country" component, and is "" when that component is
		// absent.
		return getAddressComponent("country", false);
	}

	@Override
	public String getFormattedAddress() {
		return formattedAddress;
	}

	@Override
	public GeoPoint getLocation() {
		// Returns null when either the geometry or its location is missing, and otherwise builds a
		// new GeoPoint on each call.
		return geometry != null && geometry.getGeoLocation() != null ? geometry.getGeoLocation().getPoint() : null;
	}

	@Override
	public String getLocationName() {
		return locationName;
	}

	@Override
	public String getPlaceId() {
		return placeId;
	}

	@Override
	public int hashCode() {
		// Only the first address component is hashed. This stays consistent with equals, because
		// equal objects have equal first elements.
		int result = placeId != null ? placeId.hashCode() : 0;
		result = 31 * result + (formattedAddress != null ? formattedAddress.hashCode() : 0);
		result = 31 * result + (locationName != null ? locationName.hashCode() : 0);
		result = 31 * result + (geometry != null ? geometry.hashCode() : 0);
		result = 31 * result + (addressComponents != null && addressComponents.length > 0 && addressComponents[0] != null ?
			addressComponents[0].hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return LocationMatchJalteren.class.getSimpleName() + "= {" + "placeId='" +
			placeId + '\'' + ", formattedAddress='" + formattedAddress +
			'\'' + ", name=" + locationName + ", point=" + geometry +
			", addressComponents=" + addressComponents + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Writes placeId, formattedAddress, locationName, geometry and then the components. The
		// Parcel constructor reads them back in this same order, so a change to one method must be
		// mirrored in the other.
		dest.writeString(placeId);
		dest.writeString(formattedAddress);
		dest.writeString(locationName);
		ParcelableUtils.writeParcelable(dest, flags, geometry);
		ParcelableUtils.writeParcelableArray(dest, flags, addressComponents);
	}

	public LocationMatchJalteren(final Parcel in) {
		placeId = in.readString();
		formattedAddress = in.readString();
		locationName = in.readString();
		// These helper reads pair with the writeParcelable and writeParcelableArray calls in
		// writeToParcel.
		geometry = ParcelableUtils.readParcelable(in, Geometry.class.getClassLoader());
		addressComponents = ParcelableUtils.readParcelableArray(in, AddressComponent.CREATOR);
	}

	/**
	 * One named part of an address in a long and a short form, tagged with the types it
	 * represents.
	 */
	public static class AddressComponent implements Parcelable {
		public static final Parcelable.Creator<AddressComponent> CREATOR = new Parcelable.Creator<AddressComponent>() {
			@Override
			public AddressComponent createFromParcel(final Parcel in) {
				return new AddressComponent(in);
			}

			@Override
			public AddressComponent[] newArray(final int size) {
				return new AddressComponent[size];
			}
		};
		@SerializedName("long_name")
		public String longName;
		@SerializedName("short_name")
		public String shortName;
		@SerializedName("types")
		public String[] types;

		public AddressComponent() {}

		/**
		 * The argument is dereferenced directly, so callers must pass a non-null component.
		 */
		public static String[] getTypes(final AddressComponent addressComponent) {
			return addressComponent.types;
		}

		@Override
		public final boolean equals(final Object o) {
			// self check
			if (this == o) {
				return true;
			}

			// null check
			if (o == null) {
				return false;
			}

			// type check and cast
			if (AddressComponent.class != o.getClass()) {
				return false;
			}

			final AddressComponent that = (AddressComponent) o;

			if (longName != null ? !longName.equals(that.longName) : that.longName != null) {
				return false;
			}

			if (shortName != null ? !shortName.equals(that.shortName) : that.shortName != null) {
				return false;
			}

			// As in the outer equals, a null types array equals only another null types array, and
			// elements are compared by position.
			if (types == null || that.types == null) {
				return types == that.types;
			}

			if (types.length != that.types.length) {
				return false;
			}

			for (int i = 0; i < types.length; i++) {
				if (types[i] != null ? !types[i].equals(that.types[i]) : that.types[i] != null) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Gets the long name.
		 * @return Returns the long name.
		 */
		public String getLongName() {
			return longName;
		}

		/**
		 * Gets the short name.
		 * @return Returns the short name.
		 */
		public String getShortName() {
			return shortName;
		}

		@Override
		public final int hashCode() {
			int result = longName != null ? longName.hashCode() : 0;
			result = 31 * result + (shortName != null ? shortName.hashCode() : 0);
			// Hashes only the first type, which is consistent with equals comparing every element.
			result = 31 * result + (types != null && types.length > 0 && types[0] != null ? types[0].hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return "{addressLine1='" + longName + '\'' + ", addressLine2='" + shortName + '\'' + ", city='" + types + '\'' +
				'}';
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(final Parcel dest, final int flags) {
			// Parcel's writeStringArray and createStringArray are a matching pair that also carry
			// a null array, and the Parcel constructor reads the fields in this same order.
			dest.writeString(longName);
			dest.writeString(shortName);
			dest.writeStringArray(types);
		}

		public AddressComponent(final Parcel in) {
			longName = in.readString();
			shortName = in.readString();
			types = in.createStringArray();
		}
	}

	/**
	 * A latitude and longitude pair in degrees.
	 */
	public static class GeoLocation implements Parcelable {
		public static final Parcelable.Creator<GeoLocation> CREATOR = new Parcelable.Creator<GeoLocation>() {
			@Override
			public GeoLocation createFromParcel(final Parcel in) {
				return new GeoLocation(in);
			}

			@Override
			public GeoLocation[] newArray(final int size) {
				return new GeoLocation[size];
			}
		};
		@SerializedName("lat")
		public double lat;
		@SerializedName("lng")
		public double lng;

		public GeoLocation() {}

		@Override
		public boolean equals(final Object o) {
			// self check
			if (this == o) {
				return true;
			}

			// null check
			if (o == null) {
				return false;
			}

			// type check and cast
			if (GeoLocation.class != o.getClass()) {
				return false;
			}

			final GeoLocation that = (GeoLocation) o;

			// Uses exact double comparison with no tolerance, so points that differ in the last
			// digit are unequal.
			if (lat != that.lat) {
				return false;
			}
			return lng == that.lng;
		}

		/**
		 * @return Returns location in degrees.
		 */
		public GeoPoint getPoint() {
			return new GeoPoint(lat, lng);
		}

		@Override
		public int hashCode() {
			// Combines the two coordinates and truncates the result. For example, lat 52.5 and lng
			// 13.4 give 52.5*31 + 13.4 = 1640.9, which becomes 1640. Nearby points can share a
			// hash; equals tells them apart.
			double result = lat * 31;
			result += lng;
			return new Double(result).intValue();
		}

		@Override
		public String toString() {
			return "{latitude='" + lat + "', longtitude='" + lng + "'}";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// The order is latitude then longitude, matching the Parcel constructor.
			dest.writeDouble(lat);
			dest.writeDouble(lng);
		}

		public GeoLocation(final Parcel in) {
			lat = in.readDouble();
			lng = in.readDouble();
		}
	}

	/**
	 * A wrapper around an optional GeoLocation, mapped from the JSON "geometry" object.
	 */
	public static class Geometry implements Parcelable {
		public static final Parcelable.Creator<Geometry> CREATOR = new Parcelable.Creator<Geometry>() {
			@Override
			public Geometry createFromParcel(final Parcel in) {
				return new Geometry(in);
			}

			@Override
			public Geometry[] newArray(final int size) {
				return new Geometry[size];
			}
		};
		@SerializedName("location")
		public GeoLocation geoLocation;

		public Geometry() {}

		@Override
		public boolean equals(final Object o) {
			// self check
			if (this == o) {
				return true;
			}

			// null check
			if (o == null) {
				return false;
			}

			// type check and cast
			if (Geometry.class != o.getClass()) {
				return false;
			}

			final Geometry geometry = (Geometry) o;
			// Two geometries are equal when both locations are null or when the locations are
			// equal.
			return geoLocation != null ? geoLocation.equals(geometry.geoLocation) : geometry.geoLocation == null;
		}

		/**
		 * @return Returns the GeoLocation.
		 */
		public GeoLocation getGeoLocation() {
			return geoLocation;
		}

		@Override
		public int hashCode() {
			return geoLocation != null ? geoLocation.hashCode() : 0;
		}

		@Override
		public String toString() {
			return "{location='" + geoLocation + "'}";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// Writes the single location through the helper, and the Parcel constructor reads it
			// back through the matching helper.
			ParcelableUtils.writeParcelable(dest, flags, geoLocation);
		}

		public Geometry(final Parcel in) {
			geoLocation = ParcelableUtils.readParcelable(in, GeoLocation.class.getClassLoader());
		}
	}
}
