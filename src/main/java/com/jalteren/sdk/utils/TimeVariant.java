/*
 * Clock behind the ITimeVariant interface: callers share INSTANCE through get(), and whenever the
 * static override is set every method delegates to it, so the reported time can be substituted.
 */
package com.jalteren.sdk.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeVariant implements ITimeVariant {

    public static final ITimeVariant INSTANCE = new TimeVariant();

    public static ITimeVariant get() {
        return INSTANCE;
    }


    public static ITimeVariant override;

    @Override
    public long getCurrentTimeMillis() {
        return (override != null ? override.getCurrentTimeMillis() : System.currentTimeMillis());
    }

    @Override
    public Date getCurrentDate() {
        return (override != null ? override.getCurrentDate() : new Date());
    }

    @Override
    public long getCurrentTimeMillisUtc() {
        // A Calendar's epoch milliseconds do not depend on its time zone, so this matches
        // System.currentTimeMillis at the same moment.
        return (override != null ? override.getCurrentTimeMillisUtc() : Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
    }
}
