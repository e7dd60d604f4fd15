package com.jalteren.sdk.stats;

/**
 * Constants and default values used by stats module.
 */
public class Constants {
	/**
	 * Both unknown markers are the same empty string, so they cannot be told apart by value.
	 */
	public static final String UNKNOWN = "";
	public static final String SOURCE_NAME = "sdk";
	public static final String SOURCE_TYPE = "cellSignal";
	public static final String DEVICE_TYPE_UNKNOWN = "";
	public static final String DEVICE_TYPE_GSM = "gsm";
	public static final String DEVICE_TYPE_CDMA = "cdma";
}
