package com.jalteren.lib.search.recentplaces;

import com.jalteren.lib.R;
import com.jalteren.lib.search.SearchResult;

/**
 * A place from the recent places database: the search result plus its row id and the time it
 * was stored.
 */
public class RecentPlaceResult extends SearchResult {

    private int id;
    private long timeStamp;

    public RecentPlaceResult() {
        super();
        setIconResourceId(R.drawable.ic_search_recent);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Milliseconds since the epoch when the place was stored. */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
