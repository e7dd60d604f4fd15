/*
 * Clears the shared SDK cache once when constructed and again on every sign-out event from the
 * bus. clearCache is the one clearing path and can also be called directly.
 */
package app.cache;

import app.account.SignOutEvent;
import app.model.Listener;
import com.jalteren.sdk.ItineraryManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.squareup.otto.Subscribe;

public class CacheController {

  private final Listener eventBus;

  private final ICacheManager cache;

  public CacheController(ItineraryManager itineraryManager,
                         Listener eventBus,
                         ICacheManager cache) {
    this.eventBus = eventBus;
    this.cache = cache;

    // clear all data on startup
    cache.clear();

    // Without this registration the sign-out handler would never be called.
    eventBus.register(this);
  }

  public void clearCache() {
    cache.clear();
  }

  @Subscribe
  public void onUserSignOut(SignOutEvent event) {
    clearCache();
  }

}
