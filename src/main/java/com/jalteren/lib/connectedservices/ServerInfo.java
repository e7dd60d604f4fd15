package com.jalteren.lib.connectedservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.debug.JalterenDebug;

import java.util.List;

/**
 * The Connected Services server the app talks to: the CS server URL (plain and secure), the
 * vendor id and token that sign the requests, and the Azure/MOSI URL. The values are settings of
 * the app, read when first asked for from the default shared preferences or, when not set there,
 * from the manifest meta-data, under the keys com.jalteren.lib.csServer,
 * com.jalteren.lib.csSecureServer (defaults to csServer), com.jalteren.lib.azureUrl, com.jalteren.lib.vendorId and com.jalteren.lib.vendorToken,
 * and com.jalteren.lib.placesServer (the Places search host, empty for the built-in one).
 * The server chosen in the settings (selectedServer, see setServer) reads the same keys with
 * ".&lt;id&gt;" appended, falling back to the plain keys. A missing value is empty.
 */
public final class ServerInfo {

    public static final String META_CS_SERVER = "com.jalteren.lib.csServer";
    public static final String META_CS_SECURE_SERVER = "com.jalteren.lib.csSecureServer";
    public static final String META_AZURE_URL = "com.jalteren.lib.azureUrl";
    public static final String META_PLACES_SERVER = "com.jalteren.lib.placesServer";
    public static final String META_VENDOR_ID = "com.jalteren.lib.vendorId";
    public static final String META_VENDOR_TOKEN = "com.jalteren.lib.vendorToken";

    private static ServerInfo currentServerInfo;

    private final int id;
    private final String server;
    private final String secureServer;
    private final String vendorId;
    private final String vendorToken;
    private final String azureUrl;
    private final AzureServerInfoItem azureInfo;
    private final String placesServer;

    private ServerInfo(int id, SharedPreferences preferences, Bundle metaData) {
        this.id = id;
        this.server = read(preferences, metaData, META_CS_SERVER, id);
        String secure = read(preferences, metaData, META_CS_SECURE_SERVER, id);
        this.secureServer = TextUtils.isEmpty(secure) ? server : secure;
        this.vendorId = read(preferences, metaData, META_VENDOR_ID, id);
        this.vendorToken = read(preferences, metaData, META_VENDOR_TOKEN, id);
        this.azureUrl = read(preferences, metaData, META_AZURE_URL, id);
        this.azureInfo = createAzureInfo(azureUrl);
        this.placesServer = read(preferences, metaData, META_PLACES_SERVER, id);
    }

    public static synchronized ServerInfo getCurrentServerInfo() {
        if (currentServerInfo == null) {
            Context context = JalterenApplication.getAppContext();
            Bundle metaData = null;
            SharedPreferences preferences = null;
            int id = 0;
            if (context != null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
                try {
                    ApplicationInfo info = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    metaData = info.metaData;
                } catch (PackageManager.NameNotFoundException e) {
                    JalterenDebug.LogE("ServerInfo: no package info: " + e.getMessage());
                }
                id = UserPreferences.getSelectedServer(0);
            }
            currentServerInfo = new ServerInfo(id, preferences, metaData);
        }
        return currentServerInfo;
    }

    /** Selects the server with the given id; it takes effect when the server info is next read. */
    public static synchronized void setServer(int id) {
        UserPreferences.setSelectedServer(id);
        currentServerInfo = null;
    }

    public int getId() {
        return id;
    }

    public String getServer() {
        return server;
    }

    public String getServer(boolean secure) {
        return secure ? secureServer : server;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getVendorToken() {
        return vendorToken;
    }

    public AzureServerInfoItem getAzureInfo() {
        return azureInfo;
    }

    public String getPlacesServer() {
        return placesServer;
    }

    public boolean useAzureApi() {
        return !TextUtils.isEmpty(azureUrl);
    }

    private static String read(SharedPreferences preferences, Bundle metaData, String key, int id) {
        Object value = null;
        for (String name : new String[] { key + "." + id, key }) {
            if (value == null && preferences != null) {
                value = preferences.getString(name, null);
            }
            if (value == null && metaData != null) {
                value = metaData.get(name);
            }
        }
        return value == null ? "" : value.toString();
    }

    /** Splits scheme://host/path/version into the parts AzureServerInfoItem joins again. */
    private static AzureServerInfoItem createAzureInfo(String url) {
        AzureServerInfoItem item = new AzureServerInfoItem();
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        item.setProtocol(uri.getScheme());
        item.setInfoBaseAzureProductionUrl(uri.getEncodedAuthority());
        item.setInfoPath(segments.size() > 1 ? TextUtils.join("/", segments.subList(0, segments.size() - 1)) : "");
        item.setInfoAzureVersion(segments.isEmpty() ? "" : segments.get(segments.size() - 1));
        return item;
    }

    @Override
    public String toString() {
        return "ServerInfo " + id + ": " + server + ", " + azureUrl;
    }
}
