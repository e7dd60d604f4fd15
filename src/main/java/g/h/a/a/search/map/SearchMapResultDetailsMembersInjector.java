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
 * Each setter assigns one field directly. Parameter names differ from the fields they fill, e.g.
 * config goes to parkingProvider.
 */
public final class SearchMapResultDetailsMembersInjector {
  public static void injectEventBus(SearchMapResultDetailsView instance, Listener eventBus) {
    instance.bus = eventBus;
  }

  public static void injectConfig(SearchMapResultDetailsView instance, ParkingInfoCache config) {
    instance.parkingProvider = config;
  }

  public static void injectRecentSearchManager(SearchMapResultDetailsView instance, RecentSearchManager recentSearchManager) {
    instance.recentSearchManager = recentSearchManager;
  }

  public static void injectUserSettings(SearchMapResultDetailsView instance, CancellableRegistry userSettings) {
    instance.requestManager = userSettings;
  }

  /**
   * The qualifier selects which RefCounter binding this setter receives.
   */
  @Named("ReferencedCappuccinoIdlingResource")
  public static void injectIdlingResource(SearchMapResultDetailsView instance, RefCounter idlingResource) {
    instance.idlingResource = idlingResource;
  }

  public static void injectSearchPresenter(SearchMapResultDetailsView instance, CachedGeocoder searchPresenter) {
    instance.searchService = searchPresenter;
  }
}
