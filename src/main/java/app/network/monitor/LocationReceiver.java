/*
 * Relays location provider changes, and on API 19+ location mode changes, to a listener. The
 * broadcast content is not inspected, so the listener must re-query the current state itself, for
 * example through SettingsChecker.isLocationEnabled.
 */
package app.network.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

/**
 * {@link BaseStateReceiver} to notify when some location related settings change.
 */
public class LocationReceiver extends BaseStateReceiver {
    public final LocationListener listener;

    public LocationReceiver(Context context, LocationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public IntentFilter createFilter(Context context) {
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // MODE_CHANGED_ACTION exists only from API 19 (KitKat), so older devices listen for
        // provider changes alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored, and every matching broadcast triggers the same callback.
        listener.onLocationStateChanged();
    }

    /**
     * Called when a location related state changed.
     */
    public interface LocationListener {
        void onLocationStateChanged();
    }
}
