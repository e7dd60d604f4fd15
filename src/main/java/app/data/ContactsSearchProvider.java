/*
 * Searches the device's contact postal addresses for the query text with a CursorLoader.
 * initLoader must run first to supply the LoaderManager. executeSearch then stores the query and
 * callback and restarts the loader. onCreateLoader builds the cursor query from the stored query
 * text. onLoadFinished turns each row into a ContactSearchResult and hands the list to the stored
 * callback. recycle destroys the loader.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jalteren.android.app.search.ContactSearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.model.GeoPoint;
import app.model.Listener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactsSearchProvider extends LocationSearchBase
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final Logger LOG = LoggerFactory.getLogger(ContactsSearchProvider.class);

    /**
     * Static, so every instance uses the same loader id within a LoaderManager. restartLoader on
     * this id drops the previous load.
     */
    public static int loaderId = 53;
    public String query;
    public SearchResultListener callback;
    public LoaderManager loaderManager;

    public ContactsSearchProvider(Context context, Listener eventBus) {
        super(context, eventBus);
    }

    @Override
    public void executeSearch(String query, GeoPoint point, SearchResultListener callback) {
        try {
            // Without initLoader the search is only logged, and the callback is never invoked.
            if (getLoaderManager() == null) {
                LOG.debug("Loader is not set");
                return;
            }
            this.query = query;
            this.callback = callback;
            getLoaderManager().restartLoader(loaderId, null, this);
        } catch (NullPointerException e) {
            LOG.trace("ContactsSearchProvider performSearchInternal throwing null");
        }
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches the query as a substring of either the formatted address or the display name,
        // passed as bound arguments. For the query "oak", both arguments are %oak%. The sort
        // clause orders by name descending and carries LIMIT 5, capping the results at five rows.
        return new CursorLoader(context,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.StructuredPostal.DATA + " LIKE ? OR " +
                        ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " LIKE ? ",
                new String[]{"%" + query + "%", "%" + query + "%"},
                ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " DESC LIMIT 5");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A load that finishes before any executeSearch, such as the one started by initLoader, is
        // ignored because no callback is stored yet.
        if (callback == null) {
            return;
        }

        List<SearchResult> results = new ArrayList<SearchResult>();

        // Column indexes are looked up once per cursor, not once per row.
        int nameColIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME);
        int addressColIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
        int typeColIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
        int labelColIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL);

        while (cursor.moveToNext()) {
            ContactSearchResult result = new ContactSearchResult();
            result.setTitle(cursor.getString(nameColIdx));
            result.setAddress(cursor.getString(addressColIdx));

            int type = cursor.getInt(typeColIdx);
            // Custom address types carry their own label; others use the system label
            String contactName = type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM
                    ? cursor.getString(labelColIdx)
                    : ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                    context.getResources(), type, "").toString();
            result.setContactName(contactName);
            results.add(result);
        }

        callback.onResults(results);
    }

    /**
     * No cursor reference is kept by this class, so nothing needs releasing here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Must run before executeSearch. It stores the manager and starts the loader right away with
     * whatever query is currently stored.
     */
    public void initLoader(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
        getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void recycle() {
        if (getLoaderManager() == null) {
            LOG.debug("Loader is not set");
            return;
        }
        getLoaderManager().destroyLoader(loaderId);
    }
}
