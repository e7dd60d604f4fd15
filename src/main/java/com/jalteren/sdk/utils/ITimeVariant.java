package com.jalteren.sdk.utils;

import java.util.Date;

/**
 * The current time; replaceable so that time can be controlled.
 */
public interface ITimeVariant {
    long getCurrentTimeMillis();

    Date getCurrentDate();

    long getCurrentTimeMillisUtc();
}
