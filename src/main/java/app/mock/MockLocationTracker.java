/*
 * Keeps a simulated device location in step with the mock_location setting while the app is in the
 * foreground. Foregrounding sets mockActive and applies the setting, and backgrounding clears the
 * flag and stops the mock. Preference-change events reapply the setting only while the flag is
 * set. Sign-out stops the mock without clearing the flag. All provider calls go through wrappers
 * that log and swallow exceptions.
 */
package app.mock;

import android.text.TextUtils;

import app.account.SignOutEvent;
import app.model.Listener;
import app.ui.settings.MapPreferences;
import app.ui.settings.UpsPreferenceHolder;
import app.util.AppForegroundTracker;

import com.jalteren.sdk.model.GeoPoint;

import com.squareup.otto.Subscribe;

import java.security.InvalidParameterException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockLocationTracker implements AppForegroundTracker.AppStateListener {

  private static final Logger logger = LoggerFactory.getLogger(MockLocationTracker.class);

  private final Listener eventBus;

  private final MapPreferences preferences;

  private final MockLocationControl mockProvider;

  /**
   * Volatile because lifecycle callbacks write it and bus handlers read it, and these may run on
   * different threads.
   */
  private volatile boolean mockActive;

  public MockLocationTracker(Listener eventBus,
                             MapPreferences preferences,
                             MockLocationControl provider) {
    this.eventBus = eventBus;
    this.preferences = preferences;
    this.mockProvider = provider;

    eventBus.register(this);
  }

  /**
   * Starts or stop mock current position with position set by the user in Settings
   *
   */
  private void applyMockLocation() {
    // An empty, unparsable or invalid value all fall through to stopMock, so the mock runs only
    // for a valid stored point.
    String locationStr = preferences.getString("mock_location");
    logger.trace("Checking mock location: {}", locationStr);

    boolean mockApplied = false;

    if (!TextUtils.isEmpty(locationStr)) {
      try {
        GeoPoint geoPoint = GeoPoint.parse(locationStr);

        if (GeoPoint.isValid(geoPoint)) {
          startMock(geoPoint);

          mockApplied = true;
        }
      } catch (InvalidParameterException e) {
        // unparsable location: the mock is stopped below
      }
    }

    if (!mockApplied) {
      stopMock();
    }
  }

  private void startMock(GeoPoint geoPoint) {
    logger.trace("Starting mock location: {}", geoPoint.toString());

    // Swallowing failures keeps a provider error from escaping into a bus handler or lifecycle
    // callback.
    try {
      mockProvider.startMock(geoPoint);
    } catch (Exception e) {
      logger.error("Error starting mock location", e);
    }
  }

  private void stopMock() {
    logger.trace("Stopping mock location");

    try {
      mockProvider.stopMock();
    } catch (Exception e) {
      logger.error("Error stopping mock location", e);
    }
  }

  @Subscribe
  public void onAccountSignOutEvent(SignOutEvent event) {
    if (mockActive) {
      stopMock();
    }
  }

  @Override
  public void onAppBackgrounded() {
    mockActive = false;

    stopMock();
  }

  @Override
  public void onAppForegrounded() {
    // The flag is set before applying, so preference events that follow are honoured.
    mockActive = true;

    applyMockLocation();
  }

  @Subscribe
  public void onUpsPreferenceChanged(UpsPreferenceHolder preferenceHolder) {
    if (mockActive) {
      logger.trace("UPS preferences changed");
      applyMockLocation();
    }
  }

}
