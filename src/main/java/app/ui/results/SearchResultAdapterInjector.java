/*
 * Static setters that assign each injected dependency straight to the matching public field of a
 * SearchResultAdapter. They overwrite any value already there and do no null checks; the class
 * holds no state and its constructor does nothing.
 */
package app.ui.results;

import app.data.CachedGeocoder;
import app.data.PlacesSearchManager;
import app.util.CancellableRegistry;

public final class SearchResultAdapterInjector {
	public SearchResultAdapterInjector()
	{
	}

	public static void injectSearchSettings(final SearchResultAdapter instance, final CachedGeocoder searchSettings)
	{
		instance.searchSettings = searchSettings;
	}

	public static void injectPlacesSearchManager(final SearchResultAdapter instance, final PlacesSearchManager placesSearchManager)
	{
		instance.placesSearchManager = placesSearchManager;
	}

	public static void injectCancellableRegistry(final SearchResultAdapter instance, final CancellableRegistry cancellableRegistry)
	{
		instance.cancellableRegistry = cancellableRegistry;
	}
}
