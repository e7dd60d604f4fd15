package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.android.app.ui.fragments.RouteForecastFragment;
import com.jalteren.android.app.ui.fragments.ZenModeFragment;
import com.jalteren.sdk.ui.widget.TravelTimeBarDrawable;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A destination's routes with drive times and alternatives, its forecast and zen mode; a destination where the device is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class RoutePlanTest {
    static RouteOnMapActivity route(Activity main, double lat, double lon, String name) throws Exception {
        RouteOnMapActivity.startWithOriginAndDestination(main, null, new LatLng(lat, lon), name, name + ", WA");
        RouteOnMapActivity route = (RouteOnMapActivity) Launcher.follow(main);
        Launcher.frames(route, Duration.ofSeconds(2));
        return route;
    }

    static String page(RouteOnMapActivity route, int index, String idName) {
        View page = ((ViewGroup) route.routeSelectorPager).getChildAt(index);
        return ((TextView) page.findViewById(route.getResources().getIdentifier(idName, "id", route.getPackageName()))).getText().toString();
    }

    @Test
    public void aShortTravelTimeBarStillShowsItsMinutesInside() {
        // a 5 minute trip beside a 60 minute one: the number's baseline stays inside the 100 px bar
        TravelTimeBarDrawable bar = new TravelTimeBarDrawable(RuntimeEnvironment.getApplication(), 5, 0, 60, 0);
        bar.setBounds(0, 0, 40, 100);
        assertTrue(bar.barTop + bar.horizontalPadding + bar.textBounds.height() <= 100);
    }

    @Test
    public void twoDestinationsGiveTheirOwnRoutesWithForecastAndZenMode() throws Exception {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
        Activity main = AppStartTest.firstRun();

        // a destination where the device already is: "you are here", no route asked for
        RouteOnMapActivity here = route(main, 47.6063, -122.3322, "Here");
        assertNull(here.routes);
        assertEquals(View.VISIBLE, here.arrivalIndicator.getVisibility());
        here.finish();

        RouteOnMapActivity bellevue = route(main, 47.6101, -122.2015, "Bellevue");
        assertEquals("Bellevue", bellevue.toolbar.getTitle().toString());
        assertEquals(2, bellevue.routes.size());
        assertEquals("Fastest route", page(bellevue, 0, "routeSelectorDescription"));
        assertEquals(bellevue.routes.get(0).getTravelTimeMinutes() + " min", page(bellevue, 0, "routeSelectorTravelTime"));
        assertTrue(page(bellevue, 1, "routeSelectorDistance").matches("\\d+\\.?\\d* .+"));
        double toBellevue = bellevue.routes.get(0).getTotalDistance();

        // the forecast: travel times over the coming hours
        Launcher.click(bellevue, "route_forecast_indicator");
        Thread.sleep(2000);
        Launcher.frames(bellevue, Duration.ofSeconds(2));
        RouteForecastFragment forecast = (RouteForecastFragment) bellevue.getSupportFragmentManager()
                .findFragmentByTag("dialog_" + RouteForecastFragment.class.getName());
        assertTrue(forecast.forecastAdapter.getItemCount() > 4);
        forecast.dismiss();

        // zen mode: remaining distance and time
        Launcher.click(bellevue, "route_indicator_expand");
        ZenModeFragment zen = (ZenModeFragment) bellevue.getSupportFragmentManager().findFragmentByTag("zen_mode_fragment");
        assertTrue(zen.remainingText.getText().toString().endsWith(bellevue.routes.get(0).getTravelTimeMinutes() + " min"));
        bellevue.finish();

        RouteOnMapActivity tacoma = route(main, 47.2529, -122.4443, "Tacoma");
        assertTrue(tacoma.routes.size() >= 2);
        assertNotEquals(toBellevue, tacoma.routes.get(0).getTotalDistance(), 1.0);
        assertNotEquals(page(tacoma, 0, "routeSelectorTravelTime"), page(tacoma, 1, "routeSelectorTravelTime"));
    }
}
