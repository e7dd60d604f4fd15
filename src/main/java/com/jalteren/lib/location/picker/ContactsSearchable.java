package com.jalteren.lib.location.picker;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.jalteren.lib.search.ContactSearchResult;
import com.jalteren.lib.search.ISearchable;
import com.jalteren.lib.search.ISearchableCallback;
import com.jalteren.lib.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the postal addresses of the user's contacts: contacts whose name starts with the query
 * or whose address contains it. Results are reported before query returns.
 */
public class ContactsSearchable implements ISearchable {

    private final Context context;
    private ISearchableCallback callback;

    public ContactsSearchable(Context context) {
        this.context = context;
    }

    @Override
    public void setOnCompleteListener(ISearchableCallback callback) {
        this.callback = callback;
    }

    @Override
    public void query(String query) throws Exception {
        List<SearchResult> results = new ArrayList<SearchResult>();
        String selection = ContactsContract.Data.MIMETYPE + " = ? AND ("
                + ContactsContract.Contacts.DISPLAY_NAME + " LIKE (?) OR "
                + StructuredPostal.FORMATTED_ADDRESS + " LIKE (?))";
        String[] selectionArgs = new String[] { StructuredPostal.CONTENT_ITEM_TYPE, query + "%", "%" + query + "%" };
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME, StructuredPostal.FORMATTED_ADDRESS },
                selection, selectionArgs,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String address = cursor.getString(1);
                    if (!TextUtils.isEmpty(address)) {
                        results.add(new ContactSearchResult(name, address));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onSearchResult(results);
        }
    }
}
