/*
 * Single callback delivering a new Android Location for the headunit.
 */
package com.jalteren.autolink;

import android.location.Location;

public interface IHeadunitLocationChangedListener {

    void onHeadunitLocationChanged(Location location);

}
