/*
 * A loader that, on each forced load, runs a task on the given executor which reads the current
 * list from the supplier and delivers it as the result.
 */
package com.jalteren.android.app.search.view;

import android.content.Context;

import androidx.annotation.Keep;

import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class SearchResultsLoader extends AbstractLoader<SearchResult, SearchResultsLoader.ResultSupplier> {
    /**
     * The class hash code is the same for every instance within one process, so all instances
     * share one loader id.
     */
    public static final int loaderId = SearchResultsLoader.class.hashCode();

    public interface ResultSupplier {
        List<SearchResult> getSearchResults();
    }

    public SearchResultsLoader(Context context, ResultSupplier source, ExecutorService executorService) {
        super(context, source, executorService);
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();
        executeTask(new NetworkTask() {
            @Keep
            @Override
            public ICancellable runTask() {
                // The list is delivered exactly as the supplier returns it, with no copying or
                // filtering here.
                deliverResult(manager.getSearchResults());
                // The task hands back no cancellable handle.
                return null;
            }
        });
    }
}
