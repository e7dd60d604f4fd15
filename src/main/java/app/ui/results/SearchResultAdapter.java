/*
 * Binds search results into reusable SearchResultView rows, choosing the icon, address, title and
 * distance text by the result's subtype. Rows for unsaved contacts start an asynchronous resolve
 * that invalidates the list when it succeeds. Rows with a route point start a route request from
 * the device's last location. The first route returned is cached by list position in
 * routesByPosition and colours the distance text by route quality. Both kinds of pending request
 * are recorded in cancellableRegistry, which applyResults and cancelPending cancel.
 */
package app.ui.results;

import android.content.Context;
import android.location.Location;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;

import com.jalteren.android.app.search.AutocompleteSearchResult;
import com.jalteren.android.app.search.ContactSearchResult;
import com.jalteren.android.app.search.NearbySearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.SearchResultView;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;

import app.di.AppComponentHolder;
import app.data.CachedGeocoder;
import app.data.SearchResultResolver;
import app.data.PlacesSearchManager;
import app.util.CancellableRegistry;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SearchResultAdapter extends ArrayAdapter<SearchResult>
{
	/**
	 * Routes cached by adapter position. A position that already holds a route is coloured at once
	 * on later binds instead of being requested again. Keys are positions, not results, so
	 * applyResults clears the cache whenever the list changes.
	 */
	public final SparseArray<Route> routesByPosition;
	@Inject
	public CachedGeocoder searchSettings;
	@Nullable
	public GeoPoint origin;
	@Inject
	public PlacesSearchManager placesSearchManager;
	@Inject
	public CancellableRegistry cancellableRegistry;
	/**
	 * When true, the distance text is hidden and no new route requests are started; applyResults
	 * sets it.
	 */
	public boolean routesHidden;

	public final RouteManager routeManager;

	public SearchResultAdapter(Context context)
	{
		super(context, 0, new ArrayList<SearchResult>(0));
		// Injection must run first, because searchSettings and cancellableRegistry are used while rows
		// are bound.
		AppComponentHolder.INSTANCE.main().inject(this);
		routeManager = JalterenCore.getRouteManager();
		routesByPosition = new SparseArray<Route>();
		// The last known location becomes the route origin. origin is nullable, and getView
		// requests routes only while it is non-null.
		final Location originLocation = LocationSource.getLastLocation(true);
		origin = GeoPoint.fromLocation(originLocation);
	}

	/**
	 * Creates a title for the contact search result item.
	 * If the contact name is empty, only the title is shown.
	 *
	 * @param contactResult The contact result that is being displayed in the search results.
	 */
	public final CharSequence contactTitle(final ContactSearchResult contactResult)
	{
		CharSequence displayName;
		if (TextUtils.isEmpty(contactResult.getContactName()))
		{
			displayName = contactResult.getTitle();
		}
		else
		{
			// With a contact name, the title and name are merged through a format string, and the
			// span greys everything from the title's length to the end. The format must therefore
			// begin with the title: with a 4-character title, characters from index 4 onward take
			// the secondary text colour.
			displayName = getContext().getResources().getString(R.string.search_result_contact_title_format,
																 contactResult.getTitle(),
																 contactResult.getContactName());

			// contact name
			SpannableString spannableString = new SpannableString(displayName);
			spannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(getContext(), R.color.text_color_secondary)),
									contactResult.getTitle().length(),
									displayName.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			displayName = spannableString;
		}
		return displayName;
	}


	/**
	 * Reuses convertView only when it is already a SearchResultView; otherwise it builds one at
	 * full width and the fixed row height. Common fields are set first and the subtype branches
	 * then override them, so each branch decides the final icon, address, title and distance.
	 */
	@Nullable
	@Override
	public View getView(final int position, @Nullable final View convertView, final ViewGroup parent)
	{
		SearchResultView resultView;
		final SearchResult result = getItem(position);
		if (convertView instanceof SearchResultView)
		{
			resultView = (SearchResultView)convertView;
		}
		else
		{
			resultView = new SearchResultView(getContext());
			AbsListView.LayoutParams params;
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
												  getContext().getResources().getDimensionPixelSize(R.dimen.search_result_height));
			resultView.setLayoutParams(params);
			resultView.setGravity(Gravity.CENTER_VERTICAL);
		}

		// The position tag lets a late route callback tell whether this recycled view still shows
		// the row the route was requested for.
		resultView.setTag(position);
		resultView.setTitle(result.getTitle());
		resultView.setAddress(result.getAddress());
		resultView.setDistanceVisible(!routesHidden);

		if (result instanceof AutocompleteSearchResult)
		{
			AutocompleteSearchResult autocompleteResult = (AutocompleteSearchResult)result;
			resultView.setIconResource(R.drawable.ic_jalteren_location);
			resultView.setAddress(autocompleteResult.getFullText());
			// For autocomplete and contact rows, the distance slot shows the result's score rather
			// than a travel distance.
			resultView.setDistance(autocompleteResult.getScore());
		}
		else if (result instanceof NearbySearchResult)
		{
			NearbySearchResult poiResult = (NearbySearchResult)result;
			resultView.setIconResource(R.drawable.ic_jalteren_location);
			resultView.setDistance(poiResult.getDistance());
		}
		else if (result instanceof ContactSearchResult)
		{
			ContactSearchResult contactSearchResult = (ContactSearchResult)result;
			resultView.setIconResource(R.drawable.ic_person);
			resultView.setTitle(contactTitle(contactSearchResult));
			resultView.setDistance(contactSearchResult.getScore());
			// Every bind of an unsaved contact starts a resolve, kept in the registry under its
			// position. Success calls notifyDataSetInvalidated so the rows bind again, and errors
			// are dropped.
			if (!contactSearchResult.isSaved())
			{
				cancellableRegistry.put(position, SearchResultResolver.resolve(contactSearchResult, searchSettings, cancellableRegistry, origin, new SearchResultResolver.ResolveCallback()
				{
					@Override
					public void onSuccess()
					{
						//Notify the adapter that contact info has changed
						notifyDataSetInvalidated();
					}

					@Override
					public void onError(final com.jalteren.sdk.Error error)
					{
						// intentionally left empty
					}
				}));
			}
		}

		// A cached route is used as is. Otherwise a route is requested only when routes are shown,
		// an origin exists and the result has a route point.
		if (routesByPosition.get(position) != null)
		{
			Route route = routesByPosition.get(position);
			int distanceColor = RouteColorUtils.getQualityColor(getContext(), route.getRouteQuality()).textColor;
			resultView.setDistanceColor(distanceColor);
		}
		else if (!routesHidden && origin != null && result.getRoutePoint() != null)
		{
			final RouteManager.RequestRouteOptions requestRouteOptions =
				new RouteManager.RequestRouteOptions(origin, GeoUtils.latLngToGeoPoint(result.getRoutePoint()));
			requestRouteOptions.setOutputFields(2);
			// Only a single route is asked for, and the callback uses the first one returned.
			requestRouteOptions.setNumAlternates(0);
			// Captured for the callback, which caches the route under this position and colours this
			// view only while it still shows this position.
			final SearchResultView finalDistanceView = resultView;
			cancellableRegistry.add(routeManager.requestRoutes(requestRouteOptions,
														  new RouteManager.IRouteResponseListener()
														  {
															  @Override
															  public void onResult(final RequestRouteResults requestRouteResults)
															  {
																  // An empty reply caches nothing, so the next bind of
																  // this position requests the route again.
																  if (requestRouteResults.getRoutes().size() == 0)
																  {
																	  return;
																  }
																  final Route route = requestRouteResults.getRoutes().get(0);
																  routesByPosition.put(position, route);
																  int distanceColor = RouteColorUtils
																	  .getQualityColor(getContext(), route.getRouteQuality()).textColor;
																  // The view may have been recycled for another row by
																  // now. The route is still cached for its position,
																  // but the colour is applied only if the tag still
																  // matches.
																  if (Integer.valueOf(position).equals(finalDistanceView.getTag()))
																  {
																	  finalDistanceView.setDistanceColor(distanceColor);
																  }
															  }

															  @Override
															  public void onError(final com.jalteren.sdk.Error error)
															  {
																  // intentionally left empty
															  }
														  }));
		}
		return resultView;
	}

	/**
	 * Cancels every request in the registry, contact resolves and route requests alike, without
	 * clearing the list or the route cache.
	 */
	public void cancelPending()
	{
		cancellableRegistry.cancelAll();
	}

	/**
	 * Same as applyResults with routes shown.
	 */
	public final void setResults(final List<SearchResult> results)
	{
		applyResults(results, false);
	}

	/**
	 * Items, cached routes and pending requests are cleared before the empty check, so a null or
	 * empty list leaves an empty adapter. In that case routesHidden keeps its previous value.
	 */
	public final void applyResults(final List<SearchResult> results, final boolean hideRoutes)
	{
		clear();
		routesByPosition.clear();
		cancellableRegistry.cancelAll();

		if (results == null || results.isEmpty())
		{
			return;
		}

		routesHidden = hideRoutes;

		addAll(results);
	}
}
