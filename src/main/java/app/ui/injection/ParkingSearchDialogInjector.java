/*
 * Static setters that assign each dependency to the matching public field of a
 * ParkingSearchDialogFragment, one field per method, without reading or checking the value.
 */
package app.ui.injection;

import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.data.CachedGeocoder;
import app.parking.ParkingInfoCache;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import javax.inject.Named;

public final class ParkingSearchDialogInjector {

  public static void injectLeaderboardService(ParkingSearchDialogFragment instance, LeaderboardService leaderboardService) {
    instance.leaderboardService = leaderboardService;
  }

  public static void injectParkingInfoCache(ParkingSearchDialogFragment instance, ParkingInfoCache parkingInfoCache) {
    instance.parkingInfoCache = parkingInfoCache;
  }

  public static void injectRecentSearchManager(ParkingSearchDialogFragment instance, RecentSearchManager recentSearchManager) {
    instance.recentSearchManager = recentSearchManager;
  }

  public static void injectCancellableRegistry(ParkingSearchDialogFragment instance, CancellableRegistry cancellableRegistry) {
    instance.cancellableRegistry = cancellableRegistry;
  }

  @Named("ReferencedCappuccinoIdlingResource")
  public static void injectIdlingResource(ParkingSearchDialogFragment instance, RefCounter idlingResource) {
    instance.idlingResource = idlingResource;
  }

  /**
   * Sets searchService, the CachedGeocoder that loadParking hands to SearchResultResolver.
   */
  public static void injectSearchService(ParkingSearchDialogFragment instance, CachedGeocoder searchService) {
    instance.searchService = searchService;
  }
}
