/*
 * Holds one slowdowns manager in a final public field; the geolocation argument is accepted but
 * not stored.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.geolocation.IGeolocationController;

public class DangerousSlowdownsHolder {

	public final DangerousSlowdownsManager                 slowdownsManager;

	public DangerousSlowdownsHolder(
			 DangerousSlowdownsManager slowdownsManager,
			 IGeolocationController geolocationProvider) {
		this.slowdownsManager = slowdownsManager;
	}

}
