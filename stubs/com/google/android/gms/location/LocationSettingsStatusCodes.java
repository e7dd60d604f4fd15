// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// status codes of a location settings check (SUCCESS, RESOLUTION_REQUIRED, ... come from CommonStatusCodes).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
