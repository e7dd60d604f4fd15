/*
 * Contract for a searchable source: register an ISearchableCallback with setOnCompleteListener,
 * then call query, which may throw.
 */
package com.jalteren.lib.search;

public interface ISearchable {
    
    public void setOnCompleteListener(final ISearchableCallback callback);
    
    public void query(final String query) throws Exception;

}
