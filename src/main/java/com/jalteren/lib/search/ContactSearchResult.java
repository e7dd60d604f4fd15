/*
 * Search result for a contact, with weight 1 and the contact icon; the two-argument form also sets
 * the title and address.
 */
package com.jalteren.lib.search;

import com.jalteren.lib.R;

public class ContactSearchResult extends SearchResult {

    public ContactSearchResult() {
        super();
        setWeight(1);
        setIconResourceId(R.drawable.contact_search_result);
    }
    
    public ContactSearchResult(String title, String address) {
        super(title, address, R.drawable.contact_search_result);
        setWeight(1);
    }
}
