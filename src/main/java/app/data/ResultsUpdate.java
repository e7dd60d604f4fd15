/*
 * Carries one batch of remote search results together with whether more batches are still
 * expected; SearchCoordinator posts one of these to its event sink after each remote searcher
 * answers.
 */
package app.data;

import com.jalteren.android.app.search.SearchResult;

import java.util.List;

public class ResultsUpdate
{
    public final List<SearchResult> results;
    public final ResultsStatus status;

    public ResultsUpdate(List<SearchResult> results, final ResultsStatus status)
    {
        this.results = results;
        this.status = status;
    }

    public ResultsStatus getStatus()
    {
        return status;
    }

    public final List<SearchResult> getResults()
    {
        return results;
    }

    public enum ResultsStatus
    {
        PARTIAL, COMPLETE
    }
}
