package com.jalteren.lib.activity;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.location.picker.SearchResultAdapter;
import com.jalteren.lib.search.SearchResult;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.SearchControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that provides address search functionality.
 * Uses the address locator and receives one or more addresses that match the query. Shows the address list in a ListView to the user. The address the user selects in the list is passed back via Intent 
 */
public class AddressSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, SearchControl.ISearchCallback, AddressLocator.AddressLocatorListCallback {

	private SearchControl searchControl;
	private SearchResultAdapter searchAdapter;
	/**
	 * Holds the addresses in the same order as the adapter rows, so a clicked row position maps
	 * straight back to its Address.
	 */
	private List<Address> addressList;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_address_input);
		
		searchControl = (SearchControl)findViewById(R.id.layoutSearch);
		searchControl.setCurrentMode(SearchControl.SearchControlMode.AddressSearch);		
		searchControl.setSearchCallback(this);

		searchAdapter = new SearchResultAdapter(this);
		ListView listView = (ListView)findViewById(R.id.addressListView);
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Try to search address by given name
	 * 
	 * @param placeName to search
	 */
	private void locateAddress(String placeName) {
		// A null or empty query is ignored: no wait dialog is shown and no lookup starts.
		if(!TextUtils.isEmpty(placeName)) {
			// 1 is the wait dialog
			DialogHelper.showDialog(this, 1);
			AddressLocator locator = new AddressLocator(this, this);
			locator.execute(placeName, 10);
		}
	}

	/**
	 * Called by address locator when list of addresses has been found
	 * 
	 * @param list of addresses
	 */
	@Override
	public void onAddressListFound(List<Address> list) {
		DialogHelper.dismissDialog(1);
		
		// A null or empty list only closes the wait dialog. The previous results and addressList
		// stay as they were.
		if(list != null && !list.isEmpty()) showResults(list);
	}

	/**
	 * Called if no address has been found at all (not found, or error happens)
	 */
	@Override
	public void onNoAddressFound() {
		DialogHelper.dismissDialog(1);
		
		Toast.makeText(this, getString(R.string.error_address_lookup_failed), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Applies changes for place and closes editor screen.
	 * 
	 * @param address is address to save
	 */
	private void saveAndFinish(final Address address) {
		AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACEEDIT_ADDRESS_SAVED);
		Intent intent =  new Intent("jalteren_location_selected");
		// The caller reads the result through this action and these extra keys. The type is sent
		// as an ordinal, so reordering LocationResultType changes the value received.
		intent.putExtra("jalteren_address", address);
		intent.putExtra("jalteren_location_type", Enums.LocationResultType.Address.ordinal());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Shows search results on screen
	 * 
	 * @param list of addresses
	 */
	private void showResults(List<Address> list) {
		// Must be replaced together with the adapter data, or click positions would index a
		// different list.
		addressList = list;
		List<SearchResult> results = new ArrayList<SearchResult>();
		for(Address address : list) {
			results.add(convert(address));
		}
		searchAdapter.setSearchResults(results);
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClearSearch() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onGeocoderError() {
		String msg = getResources().getString(R.string.error_geo_locator_not_available);
		showError(msg);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNetworkError() {
		String msg = getResources().getString(R.string.error_network_unavailable);
		showError(msg);
	}

	/**
	 * Shows error from address search on screen (if any)
	 * 
	 * @param msg is message to show
	 */
	protected void showError(String msg) {
		// 1 is the wait dialog, 4 the error dialog
		DialogHelper.dismissDialog(1);
		DialogHelper.showDialog(this, 4, null, msg);
	}
	
	/**
	 * Converts given Address object to search result object
	 * 
	 * @param address is Android address object
	 * @return internal search result
	 */
	private SearchResult convert(Address address) {
		StringBuilder text = new StringBuilder();
		
		// The bound is inclusive. For an address with no lines the max index is -1, the loop does
		// not run and the title is empty.
		for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String part = address.getAddressLine(i);
			
			if(!TextUtils.isEmpty(part)) {
				// The separator goes only between non-empty parts, e.g. lines "1 Main St", "",
				// "Springfield" give "1 Main St, Springfield".
				if(text.length() > 0) text.append(", ");
				text.append(part);
			}
		}

		SearchResult sr = new SearchResult();
		sr.setTitle(text.toString());
		sr.setLatitude(address.getLatitude());
		sr.setLongitude(address.getLongitude());
		
		return sr;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performSearch(String query) {
		locateAddress(query);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackButtonPressed() {
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position is valid for addressList only because showResults filled it and the adapter
		// from the same list.
		saveAndFinish(addressList.get(position));	
	}
}
