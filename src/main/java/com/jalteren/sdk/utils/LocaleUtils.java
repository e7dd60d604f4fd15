package com.jalteren.sdk.utils;

import java.util.Locale;

/**
 * Locale helpers of the SDK.
 */
public final class LocaleUtils {

    /** Countries whose road distances are in miles. */
    private static final String[] MILES_COUNTRIES = {"US", "GB", "LR", "MM"};

    private LocaleUtils() {
    }

    /** IETF language tag, e.g. "en-US". */
    public static String getLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }

    public static boolean isCountryUnitsMiles(String countryCode) {
        for (String country : MILES_COUNTRIES) {
            if (country.equalsIgnoreCase(countryCode)) {
                return true;
            }
        }
        return false;
    }
}
