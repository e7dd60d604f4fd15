/*
 * Three constants, DEFAULT, CENTER and CLOSEST_TO_CENTER, with no data or behavior.
 */
package com.jalteren.sdk.ui.map;

public enum ClusterPosition
{
    DEFAULT,

    CENTER,

    CLOSEST_TO_CENTER,
}
