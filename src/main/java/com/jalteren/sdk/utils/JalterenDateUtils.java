package com.jalteren.sdk.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text as the services use it: ISO 8601 "yyyy-MM-dd'T'HH:mm:ss", in UTC with a trailing 'Z'
 * or in local time without it, optionally with milliseconds.
 */
public final class JalterenDateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private JalterenDateUtils() {
    }

    private static SimpleDateFormat format(boolean withMillis, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(withMillis ? DATE_FORMAT_MILLIS : DATE_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    /** Parses UTC text (trailing 'Z') or local text, with or without milliseconds. */
    public static Date getDateFromString(String text) throws ParseException {
        if (text == null || text.length() == 0) {
            return null;
        }
        boolean utc = text.endsWith("Z") || text.endsWith("z");
        String value = utc ? text.substring(0, text.length() - 1) : text;
        return format(value.indexOf('.') >= 0, utc ? UTC : TimeZone.getDefault()).parse(value);
    }

    /** Parses text of the given kind; {@code withMillis} is a hint, both kinds are accepted. */
    public static Date getDateFromString(String text, boolean withMillis) throws ParseException {
        return getDateFromString(text);
    }

    /** Local time, without zone. */
    public static String getStringFromDate(Date date) {
        return date == null ? null : format(false, TimeZone.getDefault()).format(date);
    }

    /** UTC time with a trailing 'Z'. */
    public static String getStringFromDateUtc(Date date) {
        return getStringFromDateUtc(date, false);
    }

    public static String getStringFromDateUtc(Date date, boolean withMillis) {
        return date == null ? null : format(withMillis, UTC).format(date) + 'Z';
    }

    /** Connected Services time text (UTC) for epoch milliseconds. */
    public static String getCSTimeFormatFromMS(long timeMs) {
        return getStringFromDateUtc(new Date(timeMs));
    }

    public static Calendar getNowAsUtc() {
        return Calendar.getInstance(UTC);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Rounds down to a whole multiple of {@code minutes} in the hour, dropping seconds. */
    public static Date roundDown(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / minutes * minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Rounds up to the next whole multiple of {@code minutes}; an exact multiple stays. */
    public static Date roundUp(Date date, int minutes) {
        Date down = roundDown(date, minutes);
        return down.equals(date) ? down : new Date(down.getTime() + minutes * DateUtils.MINUTE_IN_MILLIS);
    }
}
