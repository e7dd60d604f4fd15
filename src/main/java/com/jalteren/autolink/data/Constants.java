/*
 * Keys and labels shared inside the data package: the saved-locations cache key, plus the source
 * and type names for the connect analytics event.
 */
package com.jalteren.autolink.data;

final class Constants
{
    private static final String CACHE_PREFFIX = "autolink";

    public final static String CACHE_LOCATIONS_KEY = CACHE_PREFFIX + ".locations";

    public static final String REPORT_DATA_SOURCE = "Autolink-Android";

    public static final String REPORT_DATA_TYPE_CONNECT = "Connect";
}
