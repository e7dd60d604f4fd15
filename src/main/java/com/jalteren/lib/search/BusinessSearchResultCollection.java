/*
 * Ordered list of parsed business results that also carries the response's status string and the
 * token for requesting the next page.
 */
package com.jalteren.lib.search;

import java.util.Vector;

public class BusinessSearchResultCollection extends Vector<BusinessSearchResult> {
    
    private static final long serialVersionUID = 1L;
    
    private String nextPageToken;
    private String result;
    
    public String getNextPageToken() {
        return nextPageToken;
    }
    
    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
