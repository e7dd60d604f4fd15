/*
 * Hands out a GoogleMap through a single getter.
 */
package com.jalteren.lib.route.custom;

import com.google.android.gms.maps.GoogleMap;

public interface IMapObjectProvider {

    GoogleMap getMap();
}
