package app.mock;

import com.jalteren.sdk.model.GeoPoint;

/**
 * Interface for location simulators
 */
public interface MockLocationControl {

  /**
   * Starts emulator of location.
   *
   * @param location target location
   */
  void startMock(GeoPoint location);

  /**
   * Stops emulator of location
   */
  void stopMock();

}
