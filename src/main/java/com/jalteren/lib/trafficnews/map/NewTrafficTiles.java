/*
 * Supplies traffic tile URLs to a Google Maps tile overlay that it adds to the given map when
 * constructed. For each tile the map asks for, getTileUrl checks that traffic tiles are allowed at
 * that zoom, turns x, y and zoom into a quadkey, and builds the request from the current
 * comparative-mode flag and forecast time. Refreshing clears the overlay's tile cache so the map
 * fetches every tile again with those values. setForecastTime and a repeating 90-second
 * CountDownTimer, armed by startAutoUpdates, trigger refreshes. A registered preference listener
 * keeps the comparative-mode flag in step with the stored setting.
 */
package com.jalteren.lib.trafficnews.map;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.tile.traffic.TrafficTileRequestOperation;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.util.ZoomLevelManager;

import java.net.MalformedURLException;
import java.net.URL;

public class NewTrafficTiles  extends UrlTileProvider
        implements  IRefreshable, SharedPreferences.OnSharedPreferenceChangeListener {

    private TileOverlay tileOverlay;
    private GoogleMap map;
    /**
     * 0 means no forecast time; setForecastTime accepts 0 while any other value must not be before
     * the server time.
     */
    private long forecastTime = 0;
    /**
     * Wall-clock time of the last cache clear; starting at 0 makes the first startAutoUpdates
     * refresh at once.
     */
    private long lastUpdateTs = 0;
    private final SharedPreferences preferences;
    private boolean comparativeMode;
    private CountDownTimer refreshTimer;
    /**
     * @param width  The width of the tile in pixels.
     * @param height The height of the tile in pixels.
     */
    public NewTrafficTiles(GoogleMap map, int width, int height) {
        super(width, height);
        this.map = map;
        setUpTilesOverlay();
        preferences = PreferenceManager.getDefaultSharedPreferences(JalterenApplication.getAppContext());
        comparativeMode = preferences.getBoolean("trafficTilesComparativeMode", false);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void setUpTilesOverlay() {
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        // The overlay calls back into getTileUrl of this object for each tile it needs.
        tileOverlayOptions.tileProvider(this);
        tileOverlay = this.map.addTileOverlay(tileOverlayOptions);
    }

    public void setZOrder(int index){
        tileOverlay.setZIndex(index);
    }

    public void setVisible(boolean val){
        tileOverlay.setVisible(val);
    }

    public boolean isVisible(){
        return tileOverlay.isVisible();
    }

    @Override
    public void refreshContent() {
        // Clearing the cache makes the map fetch tiles again with the current forecastTime and
        // comparativeMode. While auto updates run, the timer is re-armed so the next refresh comes
        // a full 90 s after this one.
        if (tileOverlay != null) {
            tileOverlay.clearTileCache();
            if (refreshTimer != null) {
                resetRefreshTimer();
            }
            lastUpdateTs = System.currentTimeMillis();
        }
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        // Rounding an int returns the same value, so z1 always equals z.
        long z1 = Math.round(z);
        if (!ZoomLevelManager.getTrafficTilesAllowed((int)z1)) {
            // A null URL makes the UrlTileProvider report no tile, so nothing is drawn at zooms
            // where traffic is not allowed.
            return null;
        } else {
            String quadKey = tileXYtoQuadKey(x, y, (int) z1);
            URL retVal = null;
            try {

                // The request's URI is turned into a URL; if it is malformed, the stack trace is
                // printed and null is returned, so that tile is skipped.
                retVal = new URL(TrafficTileRequestOperation.getCsRequest((int) z1, quadKey, comparativeMode,
                        forecastTime, true, 1).getUri().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return retVal;
        }
    }

    /**
     * Emits one digit per zoom level, from the highest bit down, each digit being the X bit plus
     * twice the Y bit. Example x=3, y=5, zoom=3: bit 4 gives 0+2 = '2', bit 2 gives 1+0 = '1', bit
     * 1 gives 1+2 = '3', so "213". Zoom 0 yields an empty string.
     */
    private String tileXYtoQuadKey(int tileX, int tileY, int zoom) {
        StringBuilder quadKey = new StringBuilder();
        for (int i = zoom; i > 0; i--) {
            char c = '0';
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                c++; // X bit adds 1
            }
            if ((tileY & mask) != 0) {
                c++; // Y bit adds 2
                c++;
            }
            quadKey.append(c);
        }
        return quadKey.toString();
    }

    public void setForecastTime(long forecastTime){
        // A non-zero time earlier than the server clock is logged and dropped, leaving the
        // previous forecast time and triggering no refresh.
        if(forecastTime != 0 && forecastTime < CsDataStore.getInstance().getServerTimeMs()) {
            JalterenDebug.LogE("Attempt to set time in the past!. What are you doing?");
        } else {
            this.forecastTime = forecastTime;
            refreshContent();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the flag is updated; tiles already cached keep the old mode until the next
        // refreshContent.
        if (key.equalsIgnoreCase("trafficTilesComparativeMode")) {
            comparativeMode = preferences.getBoolean(key, false);
        }
    }

    private void resetRefreshTimer(){
        // Cancels any earlier timer so only one countdown is pending.
        stopRefreshTimer();
        // Countdown and interval are both 90 s. onFinish calls refreshContent, which re-arms the
        // timer because refreshTimer is set, so refreshes repeat every 90 s until stopRefreshTimer
        // clears it.
        refreshTimer = new CountDownTimer(90 * 1000, 90 * 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                refreshContent();
            }
        };
        refreshTimer.start();
    }

    private void stopRefreshTimer(){
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void startAutoUpdates() {
        resetRefreshTimer();
        // Refreshes now only if the last refresh is over 90 s old; otherwise the first refresh
        // waits for the new timer. For example, with the last refresh 30 s ago, the next one comes
        // 90 s after this call.
        if(System.currentTimeMillis() - lastUpdateTs > (90 * 1000)){
            refreshContent();
        }
    }

    public void stopAutoUpdates() {
        stopRefreshTimer();
    }

}
