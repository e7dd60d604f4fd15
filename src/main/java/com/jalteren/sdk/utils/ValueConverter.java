/*
 * Turns strings into Boolean, Double, Float, Integer or Long values, returning null instead of
 * throwing when the text is null, empty or unparsable. The overloads that take a default value
 * call the nullable parsers and substitute the default for that null.
 */
package com.jalteren.sdk.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Class used to convert the {@link String} values to {@link Double}, {@link Float}, {@link Integer}, {@link Boolean} and {@link Long}.
 * The default values are set in case of any error; the method will not raise any exception or throw any error.
 */
public final class ValueConverter
{
    public static final Set<String> TRUE_VALUES;
    public static final Set<String> FALSE_VALUES;
    static
    {
        // Entries are lower-case only, because tryParseBoolean lower-cases its input before the
        // lookup.
        TRUE_VALUES = new HashSet<String>(Arrays.asList("1", "true", "yes"));
        FALSE_VALUES = new HashSet<String>(Arrays.asList("0", "false", "no"));
    }

    public static Boolean tryParseBoolean(String toParse)
    {
        if (TextUtils.isEmpty(toParse))
        {
            return null;
        }
        // Lower-casing with a fixed locale makes "TRUE" and "Yes" match like "true" and "yes" on
        // any device; surrounding spaces are not trimmed, so " true" gives null.
        toParse = toParse.toLowerCase(Locale.US);
        if (TRUE_VALUES.contains(toParse))
        {
            return Boolean.valueOf(true);
        }
        else if (FALSE_VALUES.contains(toParse))
        {
            return Boolean.valueOf(false);
        }
        else
        {
            return null;
        }
    }

    public static Double tryParseDouble(String toParse)
    {
        if (TextUtils.isEmpty(toParse))
        {
            return null;
        }
        try
        {
            // Double.parseDouble ignores leading and trailing whitespace and accepts forms such as
            // "1e3" or "NaN", so " 1.5 " yields 1.5.
            return Double.parseDouble(toParse);
        } catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static Float tryParseFloat(String toParse)
    {
        if (TextUtils.isEmpty(toParse))
        {
            return null;
        }
        try
        {
            return Float.parseFloat(toParse);
        } catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static Integer tryParseInt(String toParse)
    {
        if (TextUtils.isEmpty(toParse))
        {
            return null;
        }
        try
        {
            // Integer.parseInt does not trim, so " 7" gives null, and values beyond the int range,
            // such as "2147483648", throw and give null.
            return Integer.parseInt(toParse);
        } catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static Long tryParseLong(String toParse)
    {
        if (TextUtils.isEmpty(toParse))
        {
            return null;
        }
        try
        {
            return Long.parseLong(toParse);
        } catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static Float tryParseFloat(String string, float defaultValue)
    {
        Float parsed = tryParseFloat(string);
        // The result is boxed again, so a supplied default comes back as a non-null Float.
        return parsed != null ? parsed.floatValue() : defaultValue;
    }

    public static int tryParseInt(String string, int defaultValue)
    {
        Integer parsed = tryParseInt(string);
        return parsed != null ? parsed.intValue() : defaultValue;
    }

    public static long tryParseLong(String string, long defaultValue)
    {
        Long parsed = tryParseLong(string);
        return parsed != null ? parsed.longValue() : defaultValue;
    }
}
