/*
 * Wizard step view for picking a location from three sources: the current-location button, a
 * search field, and a list of recent places. Queries go to a SearchResultAggregator, which reports
 * back through onSearchResult and onSearchComplete to fill the list. Each path stores the choice
 * in lastSelected and selectedView and then calls notifyStateChange, which marks the step
 * COMPLETED and calls the listener's onStepDone. onShow loads the recent places and
 * reverse-geocodes the current fix. If no fix is known yet, it registers this view as a location
 * listener until the first update. The owner calls onPause to remove that listener. A chosen
 * result that is not yet valid but has an address is forward-geocoded for its coordinates before
 * the step completes.
 */
package com.jalteren.lib.location.picker;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.jalteren.lib.R;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.search.BusinessSearchResult;
import com.jalteren.lib.search.ISearchableCallback;
import com.jalteren.lib.search.PlaceSearchResult;
import com.jalteren.lib.search.SearchResult;
import com.jalteren.lib.search.recentplaces.RecentPlaceResult;
import com.jalteren.lib.search.recentplaces.RecentPlacesControl;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.SearchControl;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.wizard.IWizardStep;
import com.jalteren.lib.view.wizard.IWizardStepState;
import com.jalteren.lib.view.wizard.OnStepChangedListener;

import java.util.List;

public class AggregatedSearchControl extends RelativeLayout implements
		android.view.View.OnClickListener, SearchControl.ISearchCallback, ISearchableCallback,
		AdapterView.OnItemClickListener, RecentPlacesControl.IRecentPlaceListener, IWizardStep<SearchResult>,
		LocationListener {

	protected EditText editText;
	private ListView listView;
	protected SearchResultAdapter searchAdapter;
	private View emptyView;
	private SearchResultAggregator aggregator;
	private SearchControl searchInputTextView;
	private TextView currentLocationAddress;
	private View headerView;
	private View poweredLabel;
	private String currentQuery;
	private View selectedView;
	private View extraButtons;

	private RecentPlacesControl recentPlacesControl;
	private SearchResult lastSelected;
	private OnStepChangedListener callback;
	
	/**
	 * Reused result for the current position. updateLocation sets its coordinates, the geocoder
	 * callback sets its address, and the current-location button only completes the step once
	 * isValid accepts it.
	 */
	private SearchResult currentLocation = new SearchResult();
	private IWizardStepState state = IWizardStepState.PENDING;
	
	/**
	 * Codes passed to HandleLocatorError by the current-location geocoder callback.
	 */
	public static final int NO_ADDRESS_FOUND = -100;
	public static final int NETWORK_ERROR = -101;
	public static final int GEO_CODER_ERROR = -102;
	
	/**
	 * Fills the current-location address from the first address returned. An empty or null list
	 * leaves the previous text, and every error clears the text and shows a warning.
	 */
	private AddressLocator.AddressLocatorListCallback currentLocationGeocoderCallback = new AddressLocator.AddressLocatorListCallback() {
		
		@Override
		public void onNoAddressFound() {
			HandleLocatorError(NO_ADDRESS_FOUND);
		}
		
		@Override
		public void onNetworkError() {
			HandleLocatorError(NETWORK_ERROR);
		}
		
		@Override
		public void onGeocoderError() {
			HandleLocatorError(GEO_CODER_ERROR);
		}
		
		@Override
		public void onAddressListFound(List<Address> addressList) {
			if (addressList != null && !addressList.isEmpty()) {
				String address = Utility.buildReadableAddress(addressList.get(0));
				currentLocation.setDisplayAddress(address);
				currentLocationAddress.setText(address);
			}
		}
	};

	public AggregatedSearchControl(Context context) {
		super(context);
		initialize();
	}

	public AggregatedSearchControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public AggregatedSearchControl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@Override
	public boolean onTouchEvent(@SuppressWarnings("NullableProblems") MotionEvent event) {
		// Returns false while hidden, so this view does not consume touches it receives.
		return getVisibility() != View.VISIBLE ? false : super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(@SuppressWarnings("NullableProblems") MotionEvent ev) {
		// While hidden, returning true intercepts every touch, so no child view receives it.
		return getVisibility() != View.VISIBLE ? true : super.onInterceptTouchEvent(ev);
	}

	private void initialize() {

		inflate(getContext(), R.layout.view_extended_search_control, this);
		// In a layout editor preview only the inflated layout is shown, and no listeners, adapter
		// or services are set up.
		if (isInEditMode()) {
			return;
		}

		searchInputTextView = (SearchControl) findViewById(R.id.layoutSearch);
		searchInputTextView.setSearchCallback(this);
		searchInputTextView.setCurrentMode(SearchControl.SearchControlMode.BusinessSearch);
		extraButtons = findViewById(R.id.not_searchable_options);
		
		findViewById(R.id.current_location).setOnClickListener(this);
		currentLocationAddress = (TextView) findViewById(R.id.current_location_address);
		editText = (EditText) findViewById(R.id.search_text);

		listView = (ListView) findViewById(R.id.searchResultsList);
		listView.setOnItemClickListener(this);

		searchAdapter = new SearchResultAdapter(getContext());

		headerView = inflate(getContext(), R.layout.search_results_header, null);
		poweredLabel = headerView.findViewById(R.id.powered_by_google);
		// The header is added before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView);

		emptyView = findViewById(R.id.search_empty_view);

		listView.setAdapter(searchAdapter);

		aggregator = new SearchResultAggregator();
		// This view is registered as the aggregator's completion listener, which is how the
		// results reach onSearchResult and onSearchComplete.
		aggregator.initializeProviders(getContext());
		aggregator.setOnCompleteListener(this);

		recentPlacesControl = (RecentPlacesControl) findViewById(R.id.recentSearchesControl);
		recentPlacesControl.setRecentPlaceListener(this);
		
		currentLocation.setTitle(getContext().getString(R.string.places_current_location_button));
		currentLocation.setIconResourceId(R.drawable.current_location);
	}

	@Override
	public void onBackButtonPressed() {
		Utility.hideKeyboard(this.getContext(), editText);
		// Back marks the step ABORTED and reports it through onStepStateChanged rather than
		// onStepDone.
		state = IWizardStepState.ABORTED;
		if (callback != null)
			callback.onStepStateChanged(this);
	}

	public void setUseMiles(boolean value) {
		searchAdapter.setUseMiles(value);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.current_location){
			// The location-services flag is checked before the validity of currentLocation, so
			// with services off the user gets the service error instead of the locator dialog.
			if (!Globals.areLocationServicesEnabled){
				MessageBoxBroadcasts.sendLocationServicekError();
				return;
			}
			if (!currentLocation.isValid()){
				DialogHelper.showMessageDialog(getContext(), 
						getResources().getString(R.string.error_geo_locator_not_available));
				return;
			}
			Utility.hideKeyboard(this.getContext(), editText);
			lastSelected = currentLocation;
			selectedView = v;
			notifyStateChange();
		}
	}

	@Override
	public void performSearch(String inputString) {

		// A blank or whitespace-only query returns here and keeps the previous results on screen.
		this.currentQuery = inputString.trim();
		if (TextUtils.isEmpty(currentQuery)) {
			return;
		}

		emptyView.setVisibility(View.GONE);
		poweredLabel.setVisibility(View.INVISIBLE);
		// The list is cleared before the new query starts, and the adapter is given the trimmed
		// query.
		searchAdapter.searchResults.clear();
		searchAdapter.notifyDataSetChanged();
		searchAdapter.setQuery(currentQuery);
		Utility.hideKeyboard(this.getContext(), editText);

		searchInputTextView.startAnimation();
		aggregator.query(currentQuery);
	}
	
	/**
	 * Perform search for current string contents in  search field.
	 */
	public void repeatSearch(){
		performSearch(searchInputTextView.getSearchString());
	}

	@Override
	public void onClearSearch() {
		headerView.setVisibility(View.GONE);
		poweredLabel.setVisibility(View.INVISIBLE);
		searchAdapter.searchResults.clear();
		searchAdapter.notifyDataSetChanged();
		emptyView.setVisibility(View.GONE);
		extraButtons.setVisibility(View.VISIBLE);
		searchInputTextView.stopAnimation();
	}

	@Override
	public void onSearchComplete() {
		searchInputTextView.stopAnimation();
		// An empty result set shows the empty view. Otherwise the attribution label shows only
		// when the last result is a BusinessSearchResult.
		if (searchAdapter.searchResults.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			extraButtons.setVisibility(View.GONE);
		} else if (searchAdapter.searchResults.get(searchAdapter.searchResults
				.size() - 1) instanceof BusinessSearchResult) {
			poweredLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSearchResult(List<SearchResult> result) {

		if (result.isEmpty()) {
			headerView.setVisibility(View.GONE);
		} else {
			extraButtons.setVisibility(View.GONE);
			headerView.setVisibility(View.VISIBLE);
		}
		// The adapter now holds this same list object, so later clear() calls in performSearch and
		// onClearSearch empty the list that was passed in here.
		searchAdapter.searchResults = result;
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		lastSelected = searchAdapter.searchResults.get((int) id);
		Utility.hideKeyboard(this.getContext(), editText);
			
		// An invalid result with no address cannot be located, so only a message is shown. One
		// with an address is forward-geocoded first, with progress dialog 1 open until a callback
		// dismisses it.
		if (!lastSelected.isValid()) {
			if (TextUtils.isEmpty(lastSelected.getDisplayAddress())) {
				DialogHelper.showMessageDialog(getContext(), 
						getResources().getString(R.string.error_geo_locator_not_available));
			} else {
				DialogHelper.showDialog(getContext(), 1);
				final AddressLocator addressLocator = new AddressLocator(
						getContext(), new AddressLocator.AddressLocatorListCallback() {
							
							@Override
							public void onNoAddressFound() {
								DialogHelper
										.dismissDialog(1);
								MessageBoxBroadcasts
										.sendWarningMessage(getContext()
												.getString(R.string.error_address_lookup_failed));

							}
							
							@Override
							public void onNetworkError() {
								DialogHelper
										.dismissDialog(1);
								MessageBoxBroadcasts.sendNetworkError();
							}
							
							@Override
							public void onGeocoderError() {
								DialogHelper
										.dismissDialog(1);
								MessageBoxBroadcasts.sendServerError();
							}
							
							@Override
							public void onAddressListFound(List<Address> addressList) {
								DialogHelper
										.dismissDialog(1);
								// Only the first address's coordinates are copied onto the
								// selected result before it is added to recent places and the step
								// completes.
								lastSelected.setLatitude(addressList.get(
										0).getLatitude());
								lastSelected.setLongitude(addressList
										.get(0).getLongitude());
								recentPlacesControl
										.addResult(lastSelected);
								selectedView = view;
								notifyStateChange();
							}
						});
				addressLocator.getAddress(lastSelected.getDisplayAddress());
			}
		} else {
			// A valid PlaceSearchResult completes the step without being added to recent places.
			if (!(lastSelected instanceof PlaceSearchResult)) {
				recentPlacesControl.addResult(lastSelected);
			}
			selectedView = view;
			notifyStateChange();
		}
	}

	public void deleteFromRecentPlaces(SearchResult sr) {
		recentPlacesControl.deleteResult(sr);
	}

	@Override
	public void onSaveRecentPlace(RecentPlaceResult result, View view) {
		lastSelected = result;
		selectedView = view;
		Utility.hideKeyboard(this.getContext(), editText);
		notifyStateChange();
	}

	@Override
	public void onDeleteRecentPlace(RecentPlaceResult result) {
	}

	private void notifyStateChange() {
		// With nothing selected the state falls back to PENDING. The listener is called either
		// way, with a null argument.
		state = (lastSelected != null)
				? IWizardStepState.COMPLETED
				: IWizardStepState.PENDING;

		if (callback != null) {
			callback.onStepDone(this, null);
		}
	}

	private void HandleLocatorError(int error) {
		// All three codes are handled the same way, and any other value does nothing.
		switch (error) {
			case NO_ADDRESS_FOUND :
			case NETWORK_ERROR :
			case GEO_CODER_ERROR :
				currentLocationAddress.setText("");
				MessageBoxBroadcasts.sendWarningMessage(getContext().
						getString(R.string.error_cannot_determine_location));
				break;
		}
	}
	
	@Override
	public boolean done() {
		// Always false, whatever has been selected.
		return false;
	}

	@Override
	public void abort() {
		// Only the selection is cleared; state keeps its last value, and getModel returns null
		// afterward.
		lastSelected = null;
	}

	@Override
	public void onShow() {
		// Recent places reload on every show, even when location services are off.
		recentPlacesControl.load();
		if (!Globals.areLocationServicesEnabled){
			MessageBoxBroadcasts.sendLocationServicekError();
			return;
		}
		updateLocation();
	}
	
	private void updateLocation() {
		Location lastknown = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();

		// With a known fix the coordinates are copied and the address is looked up asynchronously.
		// Without one, a listener is registered only while location services are enabled.
		if (lastknown != null) {
			currentLocation.setLongitude(lastknown.getLongitude());
			currentLocation.setLatitude(lastknown.getLatitude());
			new AddressLocator(getContext(), currentLocationGeocoderCallback).getCurrentAddress();
		} else {
			if (Globals.areLocationServicesEnabled) {
				registerLocationListener();
			}
		}
	}

	private void registerLocationListener() {
		// Removing this view first keeps repeated calls from stacking registrations of it.
		unregisterLocationListener();
		IBaseInterface.BaseServices.getLocationService().addLocationListener(this);
	}
	
	private void unregisterLocationListener(){
		IBaseInterface.BaseServices.getLocationService().removeLocationListener(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The delivered location is not used: after unregistering, updateLocation reads the
		// service's current location again and re-registers if that is still null.
		unregisterLocationListener();
		updateLocation();
	}
	
	/**
	 * The owner calls this on pause; otherwise a listener registered by updateLocation stays
	 * attached.
	 */
	public void onPause(){
		unregisterLocationListener();
	}

	@Override
	public SearchResult getModel() {
		return lastSelected;
	}
	
	/**
	 * The row or button view that produced the current selection, or null if there has been none.
	 */
	public View getSelected(){
		return selectedView;
	}

	@Override
	public void setModel(SearchResult model) {

	}

	@Override
	public IWizardStepState getState() {
		return state;
	}

	@Override
	public void setOnStepChangedListener(OnStepChangedListener callback) {
		this.callback = callback;
	}

	@Override
	public String getTitle() {
		return null;
	}
	
	/**
	 * Geocoder callback that writes the first address found into the given result's display
	 * address. Geocoder and network errors dismiss dialog 1 and show dialog 4 with a message,
	 * while a missing address shows only a toast.
	 */
	class SearchResultAddressLocatorListCallback implements AddressLocator.AddressLocatorListCallback
	{
		SearchResult itemToFill;
		
		public SearchResultAddressLocatorListCallback(SearchResult result)
		{
			itemToFill = result;
		}
		
		@Override
		public void onGeocoderError() {
			showError(getResources().getString(R.string.error_geo_locator_not_available));
			
		}

		@Override
		public void onNoAddressFound() {
			Toast.makeText(getContext(), 
					getContext().getString(R.string.error_address_lookup_failed), 
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkError() {
			showError(getResources().getString(R.string.error_network_unavailable));
		}
		
		protected void showError(String msg)
		{
			DialogHelper.dismissDialog(1);
			DialogHelper.showDialog(getContext(), 4, null, msg);
		}

		@Override
		public void onAddressListFound(List<Address> addressList) {
			if (addressList != null && !addressList.isEmpty()) {
				String address = Utility.buildReadableAddress(addressList.get(0));
				itemToFill.setDisplayAddress(address);
			}
		}
	}
	
}
