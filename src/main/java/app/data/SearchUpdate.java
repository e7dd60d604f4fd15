/*
 * Pairs a search Status with its result list. The status-only constructor leaves results null, so
 * getResults returns null for an update built as new SearchUpdate(Status.STARTING), and readers
 * must check for that.
 */
package app.data;

import com.jalteren.android.app.search.SearchResult;

import java.util.List;

public class SearchUpdate {
    public final Status status;
    public final List<SearchResult> results;

    public SearchUpdate(Status status) {
        this(null, status);
    }

    public SearchUpdate(List<SearchResult> results, Status status) {
        this.results = results;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        STARTING, PARTIAL_RESULTS, COMPLETE_RESULTS
    }

    public final List<SearchResult> getResults() {
        return results;
    }
}
