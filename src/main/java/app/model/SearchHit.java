/*
 * Pairs a SearchResult with an int position, both fixed at construction and exposed only as public
 * fields.
 */
package app.model;

import com.jalteren.android.app.search.SearchResult;

public class SearchHit {
    public final SearchResult result;
    public final int position;

    public SearchHit(SearchResult result, int position) {
        this.result = result;
        this.position = position;
    }
}
