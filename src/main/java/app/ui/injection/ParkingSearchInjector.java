/*
 * Static setters that assign the event bus, parking cache, parking manager, request registry and
 * places search manager to the same-named public fields of a ParkingMapFragment, one field per
 * method.
 */
package app.ui.injection;

import com.jalteren.sdk.ParkingManager;

import app.data.PlacesSearchManager;
import app.model.Listener;
import app.parking.ParkingInfoCache;
import app.util.CancellableRegistry;

public final class ParkingSearchInjector {

  public static void injectEventBus(ParkingMapFragment instance, Listener eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectParkingInfoCache(ParkingMapFragment instance, ParkingInfoCache parkingInfoCache) {
    instance.parkingInfoCache = parkingInfoCache;
  }

  public static void injectParkingManager(ParkingMapFragment instance, ParkingManager parkingManager) {
    instance.parkingManager = parkingManager;
  }

  /**
   * Each call overwrites whatever value the field held before.
   */
  public static void injectCancellableRegistry(ParkingMapFragment instance, CancellableRegistry cancellableRegistry) {
    instance.cancellableRegistry = cancellableRegistry;
  }

  public static void injectPlacesSearchManager(ParkingMapFragment instance, PlacesSearchManager placesSearchManager) {
    instance.placesSearchManager = placesSearchManager;
  }
}
