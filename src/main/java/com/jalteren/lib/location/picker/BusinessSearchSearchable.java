package com.jalteren.lib.location.picker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalteren.lib.search.BusinessSearchOperation;
import com.jalteren.lib.search.BusinessSearchResultCollection;
import com.jalteren.lib.search.ISearchable;
import com.jalteren.lib.search.ISearchableCallback;
import com.jalteren.lib.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches businesses with BusinessSearchOperation. The results (none when the search fails) are
 * reported on the main thread; a new query cancels the one still running.
 */
public class BusinessSearchSearchable implements ISearchable {

    private final Context context;
    private ISearchableCallback callback;
    private BusinessSearchOperation operation;

    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            List<SearchResult> results = new ArrayList<SearchResult>();
            if (msg.what == 0 && msg.obj instanceof BusinessSearchResultCollection) {
                results.addAll((BusinessSearchResultCollection) msg.obj);
            }
            if (callback != null) {
                callback.onSearchResult(results);
            }
        }
    };

    public BusinessSearchSearchable(Context context) {
        this.context = context;
    }

    @Override
    public void setOnCompleteListener(ISearchableCallback callback) {
        this.callback = callback;
    }

    @Override
    public void query(String query) throws Exception {
        if (operation != null) {
            operation.cancel(true);
        }
        operation = new BusinessSearchOperation();
        operation.setHandler(resultHandler);
        operation.execute(new Uri[] { BusinessSearchOperation.buildBusinesSearchRequest(query) });
    }
}
