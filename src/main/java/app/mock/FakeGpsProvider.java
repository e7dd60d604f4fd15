/*
 * Drives an external location-simulation app through explicit service intents. startMock starts
 * that app's service with a target coordinate and stopMock stops it. Both first check that the app
 * is installed and do nothing if it is not.
 */
package app.mock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalteren.sdk.model.GeoPoint;

public class FakeGpsProvider implements MockLocationControl {

    private final Context context;

    public FakeGpsProvider(Context context) {
        this.context = context;
    }

    @Override
    public void startMock(GeoPoint location) {
        if (!isFakeGpsInstalled()) {
            return;
        }

        Intent intent = new Intent("com.lexa.fakegps.START");

        // Setting package and class makes the intent explicit, so it is addressed to that one
        // service.
        intent.setClassName("com.lexa.fakegps", "com.lexa.fakegps.FakeGPSService");

        // The coordinates go as separate extras under the keys lat and long.
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("long", location.getLongitude());

        context.startService(intent);
    }

    @Override
    public void stopMock() {
        if (!isFakeGpsInstalled()) {
            return;
        }

        Intent intent = new Intent("com.lexa.fakegps.STOP");

        intent.setClassName("com.lexa.fakegps", "com.lexa.fakegps.FakeGPSService");

        context.stopService(intent);
    }

    /**
     * A missing package surfaces as NameNotFoundException, which maps to false.
     */
    public boolean isFakeGpsInstalled() {
        PackageManager packageManager = context.getPackageManager();

        boolean result;

        try {
            PackageInfo packageInfo =
                packageManager.getPackageInfo("com.lexa.fakegps", PackageManager.GET_RECEIVERS);

            result = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

}
