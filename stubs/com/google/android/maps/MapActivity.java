// Stand-in for the Google Maps Android API v1 add-on (com.google.android.maps, not served):
// the Activity that hosts a MapView; a plain Activity here.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
