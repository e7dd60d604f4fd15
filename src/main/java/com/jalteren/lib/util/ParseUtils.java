/*
 * Parses decimal int and long strings and returns the caller's default instead of throwing.
 * parseInt and parseLong reject null, empty, out-of-range and non-numeric text with
 * NumberFormatException, so each of these cases gives the default.
 */
package com.jalteren.lib.util;

public class ParseUtils {

    public static int parseIntSafe(final String intString, final int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(intString);
        } catch (final NumberFormatException ex) {

        }

        return value;
    }

    public static long parseLongSafe(final String longString, final long defaultValue) {
        long value = defaultValue;
        try {
            value = Long.parseLong(longString);
        } catch (final NumberFormatException ex) {

        }

        return value;
    }
}
