package com.jalteren.sdk;

import com.jalteren.sdk.config.TrafficQualityConfig;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.transport.RequestFactory;

public final class TrafficManager {

  public final TrafficQualityConfig qualityConfig;

  /**
   * Takes every dependency from the JalterenCore configuration and the process-wide PhsManager and
   * GeolocationController instances.
   */
  public TrafficManager() {
    this(
        PhsManager.getInstance(),
        new RequestFactory(),
        JalterenCore.getConfiguration().getTrafficQualityConfig(),
        GeolocationController.getInstance(),
        JalterenCore.getConfiguration());
  }

  public TrafficManager(
      PhsController phsController,
      RequestFactory requestFactory,
      TrafficQualityConfig qualityConfig,
      IGeolocationController geolocationController,
      Configuration configuration) {
    this.qualityConfig = qualityConfig;
  }

  /**
   * Traffic manager specific exception
   */
  public static final class TrafficManagerException extends JalterenException {

    static {

      // Registers code 3000 when the class loads, so the message exists before any instance is
      // thrown.
      messages.append(3000, "Invalid geopoint value.");
    }

    public TrafficManagerException(int errorCode) {
      super(errorCode);
    }

    public TrafficManagerException(String message, int errorCode) {
      super(message, errorCode);
    }
  }
}
