package com.jalteren.sdk.phs;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.geolocation.IGeolocationController;

/**
 * PHS controller interface.
 */
public interface PhsController extends Shutdownable {
	/**
	 * Drains the internal upload queue from all location data samples
	 * and provides that data in a well-serialized string. Or empty string,
	 * if there's no data to send
	 */
	String drainQueryString();

    /**
     * Sets instance of Geolocation provider.
     */
    PhsController withGeolocationController(IGeolocationController phsController);
}
