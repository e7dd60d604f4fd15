/*
 * Sends one query to several ISearchable providers and merges their answers into one sorted list
 * for a single outer listener. The aggregator registers itself as each provider's callback; query
 * clears the merged list and sets a pending-provider counter. Each onSearchResult appends,
 * re-sorts and forwards the whole merged list, and the search counts as complete when the counter
 * reaches zero. setOnCompleteListener must be called before results arrive, because every callback
 * is forwarded to it.
 */
package com.jalteren.lib.location.picker;

import android.content.Context;

import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.search.ISearchable;
import com.jalteren.lib.search.ISearchableCallback;
import com.jalteren.lib.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultAggregator implements ISearchable,
		ISearchableCallback {
	private ISearchableCallback outListener;
	private List<ISearchable> searchables = new ArrayList<ISearchable>();
	private ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();
	/**
	 * Number of providers still expected to report for the current query.
	 */
	private volatile int currentSearchQueries = 0;

	public void initializeProviders(Context context) {
		ContactsSearchable dbSearch = new ContactsSearchable(context);
		dbSearch.setOnCompleteListener(this);

		BusinessSearchSearchable bsSearchable = new BusinessSearchSearchable(
				context);
		bsSearchable.setOnCompleteListener(this);

		PlacesSearchable psSearchable = new PlacesSearchable(context);
		psSearchable.setOnCompleteListener(this);

		// Drops any providers added earlier, so addSearchable calls must come after this.
		searchables.clear();
		searchables.add(bsSearchable);
		searchables.add(psSearchable);
		searchables.add(dbSearch);
	}

	public void addSearchable(ISearchable searchable) {
		searchable.setOnCompleteListener(this);
		searchables.add(searchable);
	}

	@Override
	public void setOnCompleteListener(ISearchableCallback completeListener) {
		outListener = completeListener;
	}

	@Override
	public void onSearchComplete() {
		outListener.onSearchComplete();
	}

	@Override
	public void onSearchResult(List<SearchResult> results) {
		searchResults.addAll(results);
		Collections.sort(searchResults, new SearchResultComparable());

		outListener.onSearchResult(searchResults);

		// search is complete once every pending provider has reported
		currentSearchQueries--;
		if (currentSearchQueries <= 0) {
			onSearchComplete();
		}
	}

	@Override
	public void query(String query) {
		searchResults.clear();

		// With three providers the count starts at 3; each result or thrown exception removes one,
		// and the one that brings it to 0 triggers onSearchComplete.
		currentSearchQueries = searchables.size();

		for (ISearchable searchable : searchables) {
			try {
				searchable.query(query);
			} catch (Exception ex) {
				JalterenDebug.LogError(ex);
				currentSearchQueries--;
				if (currentSearchQueries <= 0) {
					onSearchComplete();
				}
			}
		}
	}

	class SearchResultComparable implements Comparator<SearchResult> {

		@Override
		public int compare(SearchResult o1, SearchResult o2) {

			// Lower weight sorts first, and equal weights fall back to SearchResult's own
			// ordering.
			if (o1.getWeight() < o2.getWeight()) {
				return -1;
			} else if (o1.getWeight() == o2.getWeight()) {
				return o1.compareTo(o2);
			} else {
				return 1;
			}
		}

	}
}
