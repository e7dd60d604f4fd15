package com.jalteren.sdk.phs;

/**
 * PhsManager passes its vehicleId field unchanged, so it may be null.
 */
public interface PhsUploadTarget {
	/**
	 * Uploads entire internal queue for supplied vehicle
	 */
	void upload(String vehicleId);
}
