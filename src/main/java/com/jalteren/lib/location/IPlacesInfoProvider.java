/*
 * Looks up location entities by integer id, checks ids, reports last update time.
 */
package com.jalteren.lib.location;

import com.jalteren.lib.connectedservices.entities.LocationEntity;

public interface IPlacesInfoProvider
{
	LocationEntity findLocationEntity(int id);
	
	boolean isLocationIdPresent(int id);

	long getLastUpdateTime();
}
