/*
 * Relays Wi-Fi state broadcasts and general connectivity-change broadcasts to a listener as one
 * content-free callback. Registration goes through BaseStateReceiver.register, which uses the
 * filter built here.
 */
package app.network.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * {@link BaseStateReceiver} to notify when some connectivity related settings change.
 */
public class WifiConnectivityReceiver extends BaseStateReceiver {
    public final ConnectivityListener listener;

    public WifiConnectivityReceiver(Context context, ConnectivityListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public IntentFilter createFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The connectivity action is given as its literal string, not as a constant.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so the listener cannot tell which of the two actions fired.
        listener.onConnectivityChanged();
    }

    /**
     * Called when the Wi-Fi state or the connectivity changed.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged();
    }
}
