package com.jalteren.lib.location;

import android.text.TextUtils;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SavedLocation;

import java.util.List;

public class LocationUtils
{
	/**
	 * Converts <see cref="Location"/> to the <see cref="LocationEntity"/> instance.
	 * @param location A <see cref="Location"/> object.
	 * @return A <see cref="LocationEntity"/> object.
	 */
	public static LocationEntity convertLocation(final SavedLocation location)
	{
		final LocationEntity locationEntity = new LocationEntity();

		locationEntity.setAddress(location.getAddress());
		// The SDK id is cast from long to int. Ids above Integer.MAX_VALUE lose their high bits,
		// e.g. 4294967297 becomes 1.
		locationEntity.setLocationId((int) ParseUtils.parseLongSafe(location.getId(), 0L));
		// getGeoPoint() must not be null.
		locationEntity.setLatitude(location.getGeoPoint().getLatitude());
		locationEntity.setLongitude(location.getGeoPoint().getLongitude());
		locationEntity.setLocationName(location.getName());
		// Custom data becomes favorite info only when it is non-empty, the same rule as the local
		// database.
		if (!TextUtils.isEmpty(location.customData))
		{
			final LocationFavoriteInfo favoriteInfo = new LocationFavoriteInfo(location.customData);
			locationEntity.setFavoriteInfo(favoriteInfo);
		}

		final SavedLocation.LocationType locationType = location.getType();

		locationEntity.setPlaceType(convertLocationType(locationType));
		return locationEntity;
	}

	/**
	 * The SDK location for a place: name, type, address, position, id (when it has one) and the
	 * favorite info as custom data.
	 */
	public static SavedLocation convertLocationEntity(final LocationEntity entity)
	{
		final SavedLocation location = new SavedLocation(entity.getLocationName(), convertPlaceType(entity.getPlaceType()),
				entity.getAddress(), new GeoPoint(entity.getLatitude(), entity.getLongitude()));
		if (entity.getLocationId() != LocationEntity.INVALID_ID)
		{
			location.locationId = String.valueOf(entity.getLocationId());
		}
		location.customData = entity.getFavoriteInfo() != null
				? entity.getFavoriteInfo().serialize() : LocationFavoriteInfo.getEmptySerialize();
		return location;
	}

	/**
	 * Converts <see cref="com.jalteren.sdk.model.SavedLocation.LocationType"/> to the <see cref="com.jalteren.lib.util.Enums.PlaceType"/> object.
	 * @param type A <see cref="com.jalteren.sdk.model.SavedLocation.LocationType"/> object.
	 * @return A <see cref="com.jalteren.lib.util.Enums.PlaceType"/> object.
	 */
	public static Enums.PlaceType convertLocationType(SavedLocation.LocationType type)
	{
		// Only HOME and WORK have their own place type. Every other SDK type becomes Other, so
		// converting back with convertPlaceType gives OTHER.
		Enums.PlaceType placeType;

		switch (type)
		{
			case HOME:
			{
				placeType = Enums.PlaceType.Home;
				break;
			}

			case WORK:
			{
				placeType = Enums.PlaceType.Work;
				break;
			}

			default:
			{
				placeType = Enums.PlaceType.Other;
			}
		}

		return placeType;
	}

	public static SavedLocation.LocationType convertPlaceType(final Enums.PlaceType type)
	{
		SavedLocation.LocationType locationType;
		switch (type)
		{
			case Home:
			{
				locationType = SavedLocation.LocationType.HOME;
				break;
			}

			case Work:
			{
				locationType = SavedLocation.LocationType.WORK;
				break;
			}

			default:
			{
				// Every PlaceType other than Home and Work maps to OTHER, so this mapping and
				// convertLocationType give back the same value only for Home, Work and Other.
				locationType = SavedLocation.LocationType.OTHER;
				break;
			}
		}
		return locationType;
	}

	/**
	 * A callback that handles all data methods.
	 */
	public interface LocationRequestCallback
	{
		/**
		 * Is called on data changes.
		 * @param locations A list of <see cref="LocationEntity"/> objects.
		 */
		void onLocationsReceived(final List<LocationEntity> locations);

		/**
		 * Is called when an error is occurred.
		 * @param lastKnowLocations A list of <see cref="LocationEntity"/> objects.
		 * @param status A <see cref="CsStatus"/> status.
		 */
		void onError(final List<LocationEntity> lastKnowLocations, final CsStatus status);
	}

	/**
	 * A listener that informs about location operation results.
	 */
	public interface LocationOperationListener
	{
		/**
		 * Is called when operation compeleted successfully.
		 * @param locationEntity A sored <see cref="LocationEntity"/>.
		 */
		void onComplete(final LocationEntity locationEntity);

		/**
		 * Is called when an error is occurred.
		 * @param locationEntity A sored <see cref="LocationEntity"/>.
		 */
		void onError(final LocationEntity locationEntity, CsStatus csStatus);
	}
}
