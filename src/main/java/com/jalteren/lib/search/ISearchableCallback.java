/*
 * Callback that receives a list of search results and a separate signal that the search has
 * finished.
 */
package com.jalteren.lib.search;

import java.util.List;

public interface ISearchableCallback {
    
    void onSearchResult(final List<SearchResult> result);
    
    void onSearchComplete();
    
}
