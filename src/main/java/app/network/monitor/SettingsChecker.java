package app.network.monitor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Class to check whether some Android system settings are enabled.
 */
public class SettingsChecker {
    /**
     * Checks whether some network (Wi-Fi, Bluetooth or mobile data) is enabled.
     *
     * @param context Context used to get required services.
     * @return TRUE if network state can be used.
     */
    public static boolean isNetworkEnabled(Context context) {
        boolean isAirplaneModeOn;
        boolean isWifiSettingOn;
        boolean isBluetoothSettingOn;
        boolean isMobileNetworkOn;

        ContentResolver contentResolver = context.getContentResolver();
        // From API 17 (JELLY_BEAN_MR1) these settings are read from Settings.Global; older
        // releases keep them in System and Secure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplaneModeOn = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            isWifiSettingOn = Settings.Global.getInt(contentResolver, Settings.Global.WIFI_ON, 0) != 0;
            isBluetoothSettingOn = Settings.Global.getInt(contentResolver, Settings.Global.BLUETOOTH_ON, 0) != 0;
            // "mobile_data" has no public constant. Its default of 1 counts a missing value as
            // enabled, unlike the other settings, which default to off.
            isMobileNetworkOn = Settings.Global.getInt(contentResolver, "mobile_data", 1) != 0;
        } else {
            isAirplaneModeOn = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            isWifiSettingOn = Settings.System.getInt(contentResolver, Settings.System.WIFI_ON, 0) != 0;
            isBluetoothSettingOn = Settings.System.getInt(contentResolver, Settings.System.BLUETOOTH_ON, 0) != 0;
            isMobileNetworkOn = Settings.Secure.getInt(contentResolver, "mobile_data", 1) != 0;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi counts only when both the manager and the setting report it on; a null manager
        // counts as off.
        boolean wifiEnabled = (wifiManager != null && wifiManager.isWifiEnabled()) & isWifiSettingOn;

        if (isAirplaneModeOn) {
            // In airplane mode only Wi-Fi counts as an available network
            return wifiEnabled;
        }

        // Outside airplane mode any one source is enough. For example, with Wi-Fi and Bluetooth
        // off and "mobile_data" absent, this returns true.
        return wifiEnabled || isBluetoothSettingOn || isMobileNetworkOn;
    }

    /**
     * Checks whether location services (GPS, Network, etc.) are enabled in Settings.
     *
     * @param context Context used to get required services.
     * @return TRUE is some location service is available.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean hasGeolocation;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below API 19 (KitKat), check the allowed location providers
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            // A null or empty provider list means no provider is allowed.
            hasGeolocation = !TextUtils.isEmpty(locationProviders);
        } else {
            // From API 19 (KitKat), check the location mode
            int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, -1);

            // The default of -1 used when LOCATION_MODE is missing differs from LOCATION_MODE_OFF
            // (0), so a missing value counts as enabled.
            hasGeolocation = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }

        return hasGeolocation;
    }
}
