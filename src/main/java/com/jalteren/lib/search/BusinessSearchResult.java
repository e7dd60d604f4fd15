/*
 * Search result for a business, with weight 2 and the business icon. It also holds an id and a
 * rating, which stays -1.0 when none was parsed.
 */
package com.jalteren.lib.search;

import com.jalteren.lib.R;

public class BusinessSearchResult extends SearchResult {
  
    public BusinessSearchResult() {
        super();
        setWeight(2);
        setIconResourceId(R.drawable.business_search_result);
    }
    
    private String id = "";
    private double rating = -1.0;
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public double getRating() {
        return rating;
    }
    
    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * Orders by distance only when both distances are above -1.0, the unset value; otherwise, and
     * when they are equal, the result is 0. For example, 1.2 against 3.5 gives -1.
     */
    public int compareTo(SearchResult another) {
        int value = 0;
        if (getDistance() > -1.0 && another.getDistance() > -1.0) {
            if (getDistance() < another.getDistance()) {
                value = -1;
            } else if (getDistance() > another.getDistance()) {
                value = 1;
            }
        }
        return value;
    }
}
