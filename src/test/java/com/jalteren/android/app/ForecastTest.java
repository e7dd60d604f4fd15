package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.forecast.hourly.ForecastEntry;
import app.ui.injection.ForecastDialogFragment;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.sdk.utils.JalterenDateUtils;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Two future times chosen from the forecast bar each load the traffic tiles for that time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class ForecastTest {

    @Test
    public void twoFutureTimesLoadTheirTiles() throws Exception {
        MainActivity main = MapTab.start();
        MapTab.click(main, "filter_switch");
        MapTab.click(main, "map_filter_forecast_mode_button");
        ForecastDialogFragment forecast = (ForecastDialogFragment) MapDetailsTest.card(main, ForecastDialogFragment.DIALOG_TAG);
        MapTab.waitFor("the dialog's map loads the tiles of now", () -> !tiles(forecast).isEmpty());

        long first = pick(forecast, 2);
        long second = pick(forecast, 3);
        assertNotEquals(first, second);
    }

    /** Taps the forecast bar's item at the position; the map reloads its tiles for that time. */
    static long pick(ForecastDialogFragment forecast, int position) throws Exception {
        forecast.forecastBarFragment.forecastBar.findViewHolderForAdapterPosition(position).itemView.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ForecastEntry entry = forecast.forecastBarFragment.adapter.getItem(position);
        assertTrue(entry.getTimeMillis() > System.currentTimeMillis());
        assertEquals((long) entry.getTimeMillis(), forecast.selectedTime.getTime());
        String when = JalterenDateUtils.getStringFromDateUtc(new Date(entry.getTimeMillis()));
        MapTab.waitFor("tiles for " + when, () -> !tiles(forecast).isEmpty());
        String url = ((UrlTileProvider) overlay(forecast).getTileProvider()).getTileUrl(2625, 5723, 14).toString();
        assertTrue(url, url.contains("starttime=" + android.net.Uri.encode(when)));
        return entry.getTimeMillis();
    }

    static TileOverlay overlay(ForecastDialogFragment forecast) {
        return forecast.mapFragment.map.getTileOverlays().get(0);
    }

    static Map<String, Tile> tiles(ForecastDialogFragment forecast) {
        return forecast.mapFragment.map == null || forecast.mapFragment.map.getTileOverlays().isEmpty() ? Map.of() : overlay(forecast).getTiles();
    }
}
