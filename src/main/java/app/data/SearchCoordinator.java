/*
 * Fans a query out to two groups of searchers and reports their progress as events on a shared
 * Listener. Local (primary) searches are debounced on a main-looper Handler, while remote
 * (secondary) searches start at once. Both kinds of round first call beforeSearch on every
 * searcher, then share the single pendingCount, which each response lowers to choose between a
 * partial and a complete update. Result lists are sorted by result type before being posted, and
 * searcher failures become SearchError (local) or ResolveError (remote) events.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import app.model.Listener;

import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.util.CompatUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs primary searchers (local, debounced) and secondary searchers (remote, immediate). Every
 * event, including result updates, reaches eventSink through post.
 */
public class SearchCoordinator
{
    /**
     * Read once when the class loads, and used as the debounce delay for local queries longer than
     * minQueryChars.
     */
    public static final long keyRepeatTimeout = ViewConfiguration.getKeyRepeatTimeout();
    private static final int minQueryChars = 3;
    public final List<LocationSearchBase> primarySearchers;
    public final List<LocationSearchBase> secondarySearchers;
    public final Handler handler;
    /**
     * Number of searchers in the current round that have not answered yet. Local and remote rounds
     * share it, so starting one kind of round overwrites the other's count.
     */
    public int pendingCount;

    public final Listener eventSink;

    /**
     * Orders results by ascending getResultType; for example, a type-1 result sorts before a
     * type-3 one because 1 - 3 is negative.
     */
    public final Comparator<SearchResult> resultComparator = new Comparator<SearchResult>()
    {
        @Override public int compare(SearchResult lhs, SearchResult rhs)
        {
            return lhs.getResultType() - rhs.getResultType();
        }
    };

    public SearchCoordinator(Listener eventSink,
            List<LocationSearchBase> primarySearchers,
            List<LocationSearchBase> secondarySearchers)
    {
        this.eventSink = eventSink;
        this.primarySearchers = primarySearchers;
        this.secondarySearchers = secondarySearchers;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Drops every pending Runnable and message on the handler, including a debounced local search
     * that has not started yet.
     */
    public void clearPendingCallbacks()
    {
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Remote searcher failures come here and reach the sink as a ResolveError.
     */
    public void reportError(final Error error)
    {
        CompatUtils.postOnUI(new Runnable()
        {
            @Override public void run()
            {
                eventSink.post(new ResolveError(error));
            }
        });
    }

    /**
     * Local searcher failures come here and reach the sink as a SearchError.
     */
    public void reportFailure(final Error error)
    {
        CompatUtils.postOnUI(new Runnable()
        {
            @Override public void run()
            {
                eventSink.post(new SearchError(error));
            }
        });
    }

    /**
     * Sorts the given list in place, on the caller's thread, before the post, so the list must be
     * modifiable; a null list is passed on unsorted.
     */
    public void postLocalResults(final List<SearchResult> results, final SearchUpdate.Status status)
    {
        if (results != null) {
            Collections.sort(results, resultComparator);
        }

        CompatUtils.postOnUI(new Runnable()
        {
            @Override public void run()
            {
                eventSink.post(new SearchUpdate(results, status));
            }
        });
    }

    public void postRemoteResults(final List<SearchResult> results, final ResultsUpdate.ResultsStatus status)
    {
        if (results != null) {
            Collections.sort(results, resultComparator);
        }

        CompatUtils.postOnUI(new Runnable()
        {
            @Override public void run()
            {
                eventSink.post(new ResultsUpdate(results, status));
            }
        });
    }

    /**
     * Does nothing when there are no primary searchers. Every call removes any task still waiting
     * on the handler, so only the last of several quick calls runs: typing "park" and then "parki"
     * within keyRepeatTimeout cancels the "park" task before it fires.
     */
    public void searchLocal(final String query, final GeoPoint location)
    {
        if(primarySearchers.isEmpty()) return;
        final int queryLength = query.length();
        this.handler.removeCallbacksAndMessages(null);

        // Below three characters no searcher runs: searches are cancelled, STARTING is posted
        // directly, and an empty COMPLETE_RESULTS update follows through postLocalResults.
        if(queryLength < minQueryChars)
        {
            cancelAllSearches();
            eventSink.post(new SearchUpdate(SearchUpdate.Status.STARTING)); // start and finish immediately with no results.
            postLocalResults(Collections.<SearchResult> emptyList(), SearchUpdate.Status.COMPLETE_RESULTS);
            return;
        }

        // Runs later on the main looper. It sets pendingCount to the number of primary searchers
        // before calling any of them, so every callback can tell whether others are still
        // outstanding.
        final Runnable searchTask = new Runnable()
        {
            @Override
            public void run()
            {
                cancelSearchesFor(SearchCoordinator.this);
                eventSink.post(new SearchUpdate(SearchUpdate.Status.STARTING));
                setPendingCount(SearchCoordinator.this, getPrimarySearchers(SearchCoordinator.this).size());
                for(LocationSearchBase searcher: getPrimarySearchers(SearchCoordinator.this))
                {
                    searcher.search(query, location, new LocationSearchBase.SearchResultListener()
                    {
                        // With three searchers, the first two answers leave a count of 2 and then
                        // 1 and post PARTIAL_RESULTS; the third leaves 0 and posts
                        // COMPLETE_RESULTS.
                        @Override public void onResults(List<SearchResult> results)
                        {
                            decrementPendingCount(SearchCoordinator.this);
                            postLocalResults(results, getPendingCount(SearchCoordinator.this) > 0 ? SearchUpdate.Status.PARTIAL_RESULTS : SearchUpdate.Status.COMPLETE_RESULTS);
                        }

                        // A failure still lowers the count but posts no results update, so if the
                        // last searcher to answer fails, that round ends without a
                        // COMPLETE_RESULTS update.
                        @Override public void onFailure(Error error)
                        {
                            decrementPendingCount(SearchCoordinator.this);
                            reportFailure(error);
                        }
                    });
                }
            }
        };

        // A query that has just reached three characters is queued with no delay, though it still
        // runs on a later loop turn rather than inline; longer queries wait keyRepeatTimeout.
        if(queryLength == minQueryChars)
        {
            this.handler.post(searchTask); // kick off right away
        }else
        {
            this.handler.postDelayed(searchTask, keyRepeatTimeout);
        }
    }

    /**
     * Ignores null or empty queries. Otherwise it removes pending handler tasks, including a
     * waiting local search, cancels all searchers and starts every secondary searcher at once.
     * With no secondary searchers the count is 0 and nothing is posted.
     */
    public void searchRemote(final String query, final GeoPoint location)
    {
        if(TextUtils.isEmpty(query)) return; // don't do anything with empty query
        this.handler.removeCallbacksAndMessages(null);
        cancelSearchesFor(this);

        SearchCoordinator.this.pendingCount = secondarySearchers.size();
        for(LocationSearchBase secondarySearcher: secondarySearchers)
        {
            secondarySearcher.search(query, location, new LocationSearchBase.SearchResultListener()
            {
                @Override
                public void onResults(List<SearchResult> results)
                {
                    // Status follows the same countdown as the local path: PARTIAL while any
                    // remote searcher is still out, and COMPLETE on the last answer.
                    decrementPendingCount(SearchCoordinator.this);
                    postRemoteResults(results, getPendingCount(SearchCoordinator.this) > 0 ? ResultsUpdate.ResultsStatus.PARTIAL : ResultsUpdate.ResultsStatus.COMPLETE);
                }

                @Override
                public void onFailure(Error error)
                {
                    decrementPendingCount(SearchCoordinator.this);
                    reportError(error);
                }
            });
        }
    }

    public static int getPendingCount(SearchCoordinator searchCoordinator) {
        return searchCoordinator.pendingCount;
    }

    public static int setPendingCount(SearchCoordinator searchCoordinator, int size) {
        searchCoordinator.pendingCount = size;
        return size;
    }

    /**
     * Returns the count as it was before lowering it; the callers here ignore that value and read
     * getPendingCount afterwards.
     */
    public static int decrementPendingCount(SearchCoordinator searchCoordinator) {
        return searchCoordinator.pendingCount--;
    }

    public static List<LocationSearchBase> getPrimarySearchers(SearchCoordinator searchCoordinator) {
        return searchCoordinator.primarySearchers;
    }

    public static Listener getEventSink(SearchCoordinator searchCoordinator) {
        return searchCoordinator.eventSink;
    }

    public static void cancelSearchesFor(SearchCoordinator searchCoordinator) {
        searchCoordinator.cancelAllSearches();
    }

    /**
     * Used at the start of local rounds, remote rounds and the short-query path, whichever kind of
     * round is starting, so both searcher groups are always reset together.
     */
    public final void cancelAllSearches()
    {
        for(LocationSearchBase search: primarySearchers)
        {
            search.beforeSearch();
        }
        for(LocationSearchBase search: secondarySearchers)
        {
            search.beforeSearch();
        }
    }
}
