/*
 * Declares how the fake GPS control and the location tracker are built; the tracker takes the fake
 * control as one of its inputs.
 */
package app.di;

import android.content.Context;

import app.mock.FakeGpsProvider;
import app.mock.MockLocationControl;
import app.mock.MockLocationTracker;
import app.model.Listener;
import app.ui.settings.MapPreferences;

import javax.inject.Named;
import javax.inject.Singleton;

public class GpsModule {
    @Named("fake_gps")
    @Singleton
    public MockLocationControl provideFakeGps(Context ctx) {
        return new FakeGpsProvider(ctx);
    }

    @Singleton
    public MockLocationTracker provideGpsService(Listener core, @Named("remote") MapPreferences userSettings, @Named("fake_gps") MockLocationControl fakeGPS) {
        return new MockLocationTracker(core, userSettings, fakeGPS);
    }
}
