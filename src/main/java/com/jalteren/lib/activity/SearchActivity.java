/*
 * Lets the user search businesses by a typed term, lists the results sorted by distance, and
 * returns the tapped business's geocoded address to the caller as the activity result.
 * performSearch checks the input and doYelpSearch starts a BusinessSearchOperation that reports
 * back through SearchOperationHandler to processSearchReults, which appends, sorts and displays
 * results and adds a get-more footer while a next-page token exists. A row tap stores the business
 * in Globals.sSelectedYelpBusiness and runs AddressLocator, whose callbacks either record it in
 * Globals.sLastSearchResults and finish with RESULT_OK or show an error and clear the selection.
 */
package com.jalteren.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.core.BaseListActivity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.search.BusinessSearchOperation;
import com.jalteren.lib.search.BusinessSearchResult;
import com.jalteren.lib.search.BusinessSearchResultCollection;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.SearchControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchActivity extends BaseListActivity implements SearchControl.ISearchCallback, AddressLocator.AddressLocatorListCallback {

    // Resources
    private static final String distanceLabelFormat = "%.2f %s";

    // Adapters
    protected SearchAdapter mSearchAdapter = new SearchAdapter();
    
    // Handlers
    private SearchOperationHandler searchHandler;

    // Layouts
    protected View getMoreButton;
    protected View poweredLabel;
    protected ProgressBar progressBar;
    protected EditText editText;

    // Members
    private String ratingFormat;
    private SearchControl searchInputTextView;
    /**
     * Defaults only until onResume reads the unit preference; getView reads both fields each time
     * it binds a row.
     */
    private boolean useMiles = true;
    private String units = "mi";
    private String searchTerm = "";
    /**
     * Next-page token from the latest result collection, used only by the get-more request.
     */
    private String pageToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_search_activity);
        ratingFormat = getString(R.string.search_business_result_rating);
        mSearchAdapter = new SearchAdapter();
        searchHandler = new SearchOperationHandler(this);

        setListAdapter(mSearchAdapter);

        // Rows from an earlier search are shown again in reverse of the map's value order; because
        // saveAndFinish removes and re-puts the chosen business, an insertion-ordered map would
        // put the most recently chosen business first here.
        if (Globals.sLastSearchResults != null && !Globals.sLastSearchResults.isEmpty()) {
            mSearchAdapter.mBusinessResults.clear();
            List<BusinessSearchResult> searchResults = new ArrayList<BusinessSearchResult>(Globals.sLastSearchResults.values());
            Collections.reverse(searchResults);
            
            mSearchAdapter.mBusinessResults.addAll(searchResults);
            mSearchAdapter.notifyDataSetChanged();
        }

        poweredLabel = findViewById(R.id.powered_by_google);
        searchInputTextView = (SearchControl) findViewById(R.id.layoutSearch);
        searchInputTextView.setSearchCallback(this);
        searchInputTextView.setCurrentMode(SearchControl.SearchControlMode.BusinessSearch);

        editText = (EditText) findViewById(R.id.search_text);
        progressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so a changed unit setting applies to rows bound from now on.
        useMiles = Utility.useMiles();
        units = useMiles ? getString(R.string.unit_miles) : getString(R.string.unit_km);

        editText.requestFocusFromTouch();
        Utility.showKeyboard(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes mBusinessResults directly; the list has no header and the footer is
        // added as not selectable, so positions match adapter indexes.
        Utility.hideKeyboard(this, editText);

        //Let's get the address of this business
        Globals.sSelectedYelpBusiness = mSearchAdapter.mBusinessResults.get(position);
        // 1 = loading dialog
        DialogHelper.showDialog(this, 1);

        // Geocodes the business's display address; the outcome arrives through onAddressListFound,
        // onNoAddressFound, onGeocoderError or onNetworkError, each of which dismisses loading
        // dialog 1.
        new AddressLocator(this, this).execute(Globals.sSelectedYelpBusiness.getDisplayAddress());
    }

    @Override
    public void performSearch(String inputString) {
        // The term is read from editText rather than the argument; for example "  pizza " becomes
        // "pizza", while whitespace-only text trims to empty and shows the error toast.
        String enteredTerm = editText.getText().toString();
        if (!TextUtils.isEmpty(enteredTerm)) {
            String trimmedTerm = enteredTerm.trim();
            if (!TextUtils.isEmpty(trimmedTerm)) {
                // A new search replaces the old rows, whereas get-more results are appended to
                // them in processSearchReults.
                mSearchAdapter.mBusinessResults.clear();
                searchTerm = trimmedTerm;
                showGetMoreSection(false);
                poweredLabel.setVisibility(View.INVISIBLE);
                doYelpSearch(false);
            }
            else {
                Toast.makeText(this, R.string.toast_search_error_message, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.toast_search_error_message, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onClearSearch() {

    }

    @Override
    public void onBackButtonPressed() {
        // Hides the keyboard after the default back handling.
        super.onBackPressed();
        Utility.hideKeyboard(this, editText);
    }
    
    /**
     * getmore selects a request built from pageToken instead of one built from searchTerm; the
     * result reaches processSearchReults through searchHandler.
     */
    private void doYelpSearch(final boolean getmore) {
        // Input and the get-more button stay disabled and the progress bar shows until
        // processSearchReults runs, so a second request cannot start meanwhile.
        searchInputTextView.setEnabled(false);
        editText.setEnabled(false);
        if (getMoreButton != null) {
            getMoreButton.findViewById(R.id.get_more).setEnabled(false);
        }
        progressBar.setVisibility(View.VISIBLE);

        BusinessSearchOperation operation = new BusinessSearchOperation();
        operation.setHandler(this.searchHandler);

        if (getmore) {
            operation.execute(new Uri[] { BusinessSearchOperation.buildGetMoreSearchRequest(pageToken) });
        }
        else {
            operation.execute(new Uri[] { BusinessSearchOperation.buildBusinesSearchRequest(this.searchTerm) });
        }
    }

    private void showGetMoreSection(boolean show) {
        // Hiding with no footer ever created does nothing; showing inflates the footer once and
        // reuses it afterwards.
        if (this.getMoreButton != null || show) {
            if (show) {
                if (getMoreButton == null) {
                    this.getMoreButton = View.inflate(this, R.layout.get_more_results, null);
                    this.getMoreButton.findViewById(R.id.get_more).setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            doYelpSearch(true);  
                        }
                    });
                }
                
                // Passing false for selectable keeps the footer from triggering onListItemClick;
                // processSearchReults removes the footer before calling this, so it is not added
                // twice.
                this.getListView().addFooterView(getMoreButton, null, false);
            }
            else {
                this.getListView().removeFooterView(getMoreButton);
        
            }
        }
    }

    class SearchAdapter extends BaseAdapter {
        ArrayList<BusinessSearchResult> mBusinessResults = new ArrayList<BusinessSearchResult>();

        @Override
        public int getCount() {
            return mBusinessResults.size();
        }

        @Override
        public Object getItem(int position) {
            return mBusinessResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // TODO: Could use some optimization here and with the resources
            if (convertView == null) {
                // Recycled rows are rebound in full, so each branch below sets its text view,
                // including blanks.
                convertView = getLayoutInflater().inflate(R.layout.list_view_search_row, null);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.list_view_row_search_title);
            TextView addressTextView = (TextView) convertView.findViewById(R.id.list_view_row_search_address);
            TextView ratingTextView = (TextView) convertView.findViewById(R.id.list_view_row_search_rating);

            BusinessSearchResult currentItem = mBusinessResults.get(position);

            double distance = currentItem.getDistance();
            titleTextView.setText(currentItem.getTitle());

            // -1 marks an unknown distance, shown as an empty label so a recycled row keeps no old
            // value; known distances are in km, so 2.0 becomes about 1.24 when useMiles is set.
            if (distance != -1d) {
                TextView distanceTextView = (TextView) convertView.findViewById(R.id.list_view_row_search_distance);
            
                if (useMiles) {
                    distance = GeoUtils.kmToMi(distance);
                }
            
                distanceTextView.setText(String.format(distanceLabelFormat, distance, units));
            }
            else {
                ((TextView) convertView.findViewById(R.id.list_view_row_search_distance)).setText("");
            }

            // A rating of zero or less counts as no rating and shows the no-rating text instead of
            // the formatted value.
            if (currentItem.getRating() > 0d) {
                ratingTextView.setText(String.format(ratingFormat, currentItem.getRating()));
            }
            else {
                ratingTextView.setText(R.string.search_business_result_no_rating);
            }

            addressTextView.setText(currentItem.getDisplayAddress());

            return convertView;
        }
    }

    private void sortOnDistance(ArrayList<BusinessSearchResult> businessList) {
        // Known distances (above -1) sort ascending and come before unknown ones; two unknowns
        // compare equal and keep their order because Collections.sort is stable. For example
        // distances 3.0, -1, 1.5 sort to 1.5, 3.0, -1.
        Collections.sort(businessList, new Comparator<BusinessSearchResult>() {
            
            @Override
            public int compare(BusinessSearchResult business1, BusinessSearchResult business2) {
                int difference = 0;
                
                if (business1.getDistance() > -1 && business2.getDistance() > -1) {
                    if (business1.getDistance() < business2.getDistance()) {
                        difference = -1;
                    }
                    else if (business1.getDistance() > business2.getDistance()) {
                        difference = 1;
                    }
                }
                else if (business1.getDistance() > -1) {
                    difference = -1;
                }
                else if (business2.getDistance() > -1) {
                    difference = 1;
                }

                return difference;
            }
        });
    }

    @Override
    public void onAddressListFound(List<Address> addressList) {
        // With a null or empty list only the dialog is dismissed; the activity stays open and the
        // selection is kept.
        DialogHelper.dismissDialog(1);

        if (addressList != null && !addressList.isEmpty()) {
            // Only the first geocoder match is used.
            Address address = addressList.get(0);
            saveAndFinish(address);
        }
    }

    @Override
    public void onNoAddressFound() {
        DialogHelper.dismissDialog(1);
        Toast.makeText(this, getString(R.string.error_address_lookup_failed), Toast.LENGTH_SHORT).show();
        // Clears the selection so a later lookup cannot reuse this business.
        Globals.sSelectedYelpBusiness = null;
    }

    /**
     * Needs Globals.sSelectedYelpBusiness to be set, as onListItemClick does before the lookup
     * starts.
     */
    private void saveAndFinish(Address address) {
        if (Globals.sLastSearchResults != null) {
            // Removing before putting moves the key to the end of an insertion-ordered map, which
            // a plain put on an existing key would not.
            if (Globals.sLastSearchResults.containsKey(Globals.sSelectedYelpBusiness.getId())) {
                Globals.sLastSearchResults.remove(Globals.sSelectedYelpBusiness.getId());
            }
            
            Globals.sLastSearchResults.put(Globals.sSelectedYelpBusiness.getId(), Globals.sSelectedYelpBusiness);
        }

        Intent locationSelectedIntent = new Intent("jalteren_location_selected");
        // The type is sent as an enum ordinal, so the receiver has to decode it against the same
        // Enums.LocationResultType order.
        locationSelectedIntent.putExtra("jalteren_location_type", Enums.LocationResultType.Business.ordinal());
        locationSelectedIntent.putExtra("jalteren_address", address);
        locationSelectedIntent.putExtra("jalteren_business_name", Globals.sSelectedYelpBusiness.getTitle());

        AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACEEDIT_SAVED);
        setResult(Activity.RESULT_OK, locationSelectedIntent);
        this.finish();
    }

    /**
     * Input is re-enabled on every outcome, including null results; a null collection means the
     * operation failed and gives the connection-error toast.
     */
    private void processSearchReults(BusinessSearchResultCollection results) {

        searchInputTextView.setEnabled(true);
        editText.setEnabled(true);
        if (getMoreButton != null) {
            getMoreButton.findViewById(R.id.get_more).setEnabled(true);
        }
        Globals.sLastSearchTerm = searchTerm;
        progressBar.setVisibility(View.GONE);

        // Removes any footer from the previous page before deciding again whether another page
        // exists.
        showGetMoreSection(false);

        if (results == null) {
            Toast.makeText(this, R.string.error_connection_failed, Toast.LENGTH_LONG).show();
        }
        else if (results.isEmpty()) {
            Toast.makeText(this, String.format(getString(R.string.toast_unable_to_find_business), searchTerm), Toast.LENGTH_LONG).show();
        }
        else {
            poweredLabel.setVisibility(View.VISIBLE);

            // A null or empty token leaves the footer removed, ending paging.
            pageToken = results.getNextPageToken();
            showGetMoreSection(!TextUtils.isEmpty(pageToken));

            Utility.hideKeyboard(this, searchInputTextView);

            // New rows are appended to the rows already shown and the whole list is sorted again,
            // so a later page interleaves with earlier rows by distance.
            mSearchAdapter.mBusinessResults.addAll(results);
            sortOnDistance(mSearchAdapter.mBusinessResults);
            // The adapter is set again after the footer has been added so the list shows it
            // together with the footer.
            setListAdapter(mSearchAdapter);

            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created in onCreate on the main thread, so handleMessage and processSearchReults run on the
     * UI thread.
     */
    static final class SearchOperationHandler extends Handler {
        /**
         * Weak so a pending search does not keep a finished activity alive; if it has been
         * collected the result is logged and dropped.
         */
        public WeakReference<SearchActivity> dispatcher;

        public SearchOperationHandler(SearchActivity reference) {
            dispatcher = new WeakReference<SearchActivity>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity callback = dispatcher.get();
            if (callback == null) {
                JalterenDebug.LogD("Dispatcher missing");
            }
            else {
                BusinessSearchResultCollection results = null;
                // A message without an object is passed on as null, which processSearchReults
                // reports as a connection failure.
                if (msg.obj != null) {
                    results = (BusinessSearchResultCollection) msg.obj;
                }

                callback.processSearchReults(results);
            }
        }
    }

    @Override
    public void onGeocoderError() {
    	// Geocoder and network failures share showError, differing only in the message.
    	showError(getResources().getString(R.string.error_geo_locator_not_available));
        
    }

    @Override
    public void onNetworkError() {
    	showError(getResources().getString(R.string.error_network_unavailable));		
    }
    
    /**
     * Replaces the loading dialog with the error dialog and clears the selection, as
     * onNoAddressFound does.
     */
    protected void showError(String msg){
    	// 1 = loading dialog, 4 = error dialog
    	DialogHelper.dismissDialog(1);
    	DialogHelper.showDialog(this, 4, null, msg);
    	Globals.sSelectedYelpBusiness = null;
    }
}
