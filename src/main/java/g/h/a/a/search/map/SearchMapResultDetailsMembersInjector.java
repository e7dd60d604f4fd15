/*
 * Assigns a SearchMapResultDetailsView's dependencies straight into its fields through static
 * methods, each taking the target instance and one value. Nothing here checks for null or for
 * repeated calls: a second call replaces the earlier value, and a null argument leaves the field
 * null.
 */
package g.h.a.a.search.map;

import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.search.view.SearchMapResultDetailsView;

import app.model.Listener;
import app.parking.ParkingInfoCache;
import app.data.CachedGeocoder;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import javax.inject.Named;

/**
 * Each setter assigns one field directly.
 */
public final class SearchMapResultDetailsMembersInjector {
  public static void injectBus(SearchMapResultDetailsView instance, Listener bus) {
    instance.bus = bus;
  }

  public static void injectParkingProvider(SearchMapResultDetailsView instance, ParkingInfoCache parkingProvider) {
    instance.parkingProvider = parkingProvider;
  }

  public static void injectRecentSearchManager(SearchMapResultDetailsView instance, RecentSearchManager recentSearchManager) {
    instance.recentSearchManager = recentSearchManager;
  }

  public static void injectRequestManager(SearchMapResultDetailsView instance, CancellableRegistry requestManager) {
    instance.requestManager = requestManager;
  }

  @Named("ReferencedCappuccinoIdlingResource")
  public static void injectIdlingResource(SearchMapResultDetailsView instance, RefCounter idlingResource) {
    instance.idlingResource = idlingResource;
  }

  public static void injectSearchService(SearchMapResultDetailsView instance, CachedGeocoder searchService) {
    instance.searchService = searchService;
  }
}
