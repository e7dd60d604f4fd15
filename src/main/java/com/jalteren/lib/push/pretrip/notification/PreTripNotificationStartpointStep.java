/*
 * A wizard step view that lets the user pick a trip start point from six buttons: current
 * location, contacts, saved places, business search, map or address search. Four of the buttons
 * start an activity for result with requestCode, and the hosting activity receives that result.
 * Current location goes through AddressLocator's callbacks and a ConfirmDialog. Saved place goes
 * through PickPlacePopup and onPickLocation. A completed choice is kept in latestAddress and
 * reported to the OnStepChangedListener with onStepDone; notifyStateChange sets the step to
 * COMPLETED when an address exists and to PENDING otherwise. blockFreeUser depends on the lock
 * views that initialize looks up in the constructor.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.activity.AddressSearchActivity;
import com.jalteren.lib.activity.ChooseOnMapActivity;
import com.jalteren.lib.activity.ContactListActivity;
import com.jalteren.lib.activity.SearchActivity;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.popupwindow.ConfirmDialog;
import com.jalteren.lib.view.popupwindow.PickPlacePopup;
import com.jalteren.lib.view.wizard.IWizardStep;
import com.jalteren.lib.view.wizard.IWizardStepState;
import com.jalteren.lib.view.wizard.OnStepChangedListener;

import java.util.List;
import java.util.Locale;

public class PreTripNotificationStartpointStep extends ScrollView implements IWizardStep<Address>,
		View.OnClickListener, AddressLocator.AddressLocatorListCallback, PickPlacePopup.IPickLocationListener,
		DialogInterface.OnClickListener
{
	/**
	 * Defaults to REQUEST_ADD_LOCATION. It is passed to startActivityForResult and written into
	 * every result intent as "wizard_step_request_code", so the receiver can tell which step
	 * produced a result.
	 */
	private int requestCode;
	private TextView headerTextView;
	private ImageView headerImageView;
	/**
	 * The chosen start point. done() is true only while it is non-null, and setLocationToExclude
	 * clears it when it matches the excluded place.
	 */
	private Address latestAddress;
	/**
	 * Created on the first saved-place click and reused afterwards.
	 */
	private PickPlacePopup pickPlaceDialog;
	
	/**
	 * Stays null until notifyStateChange or the dialog listener first assigns it, so getState can
	 * return null before onShow.
	 */
	private IWizardStepState stepState;
	private OnStepChangedListener callback;
	/**
	 * Created on the first address lookup result and reused afterwards.
	 */
	private ConfirmDialog confirmLocationDialog;
	
	/**
	 * Handed to the saved-place popup each time it is shown.
	 */
	private LocationEntity entityToExclude;
	
	/**
	 * A string resource id, resolved to text only in getTitle.
	 */
	private int stepTitle;

	/**
	 * Lock overlays, visible only while freeUserBlocked is true.
	 */
	private View currentLocationLock;
	private View chooseOnMapLock;
	private View chooseFromContactsLock;
	private View businessSearchLock;

	private View addressSearchLock;

	/**
	 * Set only by blockFreeUser. While it is true, every button except the saved-place button is
	 * diverted to the upsell check.
	 */
	private boolean freeUserBlocked = false;
	
	public PreTripNotificationStartpointStep(Context context)
	{
		super(context);
		// Each constructor sets the same defaults before initialize; setRequestCode and setTitle
		// can override them later.
		requestCode = ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code();
		stepTitle = R.string.notification_set_start_point_title;
		initialize();
	}

	public PreTripNotificationStartpointStep(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		requestCode = ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code();
		stepTitle = R.string.notification_set_start_point_title;
		initialize();
	}

	public PreTripNotificationStartpointStep(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		requestCode = ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code();
		stepTitle = R.string.notification_set_start_point_title;
		initialize();
	}

	@Override
	public void onClick(View v)
	{
		int controlID = v.getId();

		// The blocked check runs first. For a blocked user, tapping the map button starts no
		// activity, and the upsell opens only if isHeadUnitConnected returns false; otherwise the
		// tap does nothing.
		if (controlID != R.id.saved_place_button && freeUserBlocked)
		{
			if(!Utility.isHeadUnitConnected(getContext(), AnalyticsEvent.PREMIUMUPSELL_PRE_TRIP_NOTIFICATION_BLOCKED))
			{
				// Here, and in the startActivityForResult branches, getContext() must be an
				// Activity or the cast throws.
				IntentFactory.openUpsellActivity((Activity)getContext());
			}
		}
		else if (controlID == R.id.current_location_button)
		{
			// Current Address
			DialogHelper.showDialog(getContext(), 1);
			// The lookup is asynchronous. The result comes back through onAddressListFound or one
			// of the error callbacks, and each of these dismisses dialog 1.
			AddressLocator locator = new AddressLocator(getContext().getApplicationContext(), this);
			locator.getCurrentAddress();
		}
		else if (controlID == R.id.choose_from_contacts_button)
		{
			// Choose from Contacts
			Intent intent = new Intent(getContext(), ContactListActivity.class);
			// The display mode is sent as an enum ordinal, so the receiver must decode it with the
			// same Enums.ContactDisplayMode order.
			intent.putExtra("jalteren_contact_display_mode", Enums.ContactDisplayMode.Address.ordinal());
			((Activity)getContext()).startActivityForResult(intent, requestCode);
		}
		else if (controlID == R.id.business_search_button)
		{
			// Business Search
			Intent intent = new Intent(getContext(), SearchActivity.class);
			((Activity)getContext()).startActivityForResult(intent, requestCode);
		}
		else if (controlID == R.id.choose_on_map_button)
		{
			// Choose on Map
			Intent intent = new Intent(getContext(), ChooseOnMapActivity.class);
			((Activity)getContext()).startActivityForResult(intent, requestCode);
		}
		else if (controlID == R.id.search_address_button)
		{
			// Address Search
			Intent intent = new Intent(getContext(), AddressSearchActivity.class);
			((Activity)getContext()).startActivityForResult(intent, requestCode);
		}
		else if (controlID == R.id.saved_place_button)
		{
			if (null == pickPlaceDialog)
			{
				 pickPlaceDialog = new PickPlacePopup(getContext());
			}
			// The popup reports the user's choice back through onPickLocation.
			pickPlaceDialog.showPopUp(this, entityToExclude);
		}

	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This is the DialogInterface listener passed to Utility.verifyNetworkAvailable in onShow.
		// Any button press marks the step ABORTED, whatever the value of which.
		stepState = IWizardStepState.ABORTED;
		if (null != callback)
		{
			callback.onStepStateChanged(this);
		}
	}

	@Override
	public boolean done()
	{
		return (null != latestAddress);
	}

	@Override
	public void abort()
	{
	}

	@Override
	public void onShow()
	{
		// The state is refreshed only when the network check passes; otherwise stepState keeps its
		// previous value.
		if (Utility.verifyNetworkAvailable(getContext(), this))
		{
			notifyStateChange();
		}
	}

	@Override
	public Address getModel()
	{
		return latestAddress;
	}

	@Override
	public void setModel(Address model)
	{
		latestAddress = model;
		// A null model leaves the previous header text in place but still makes the step PENDING.
		if (null != latestAddress)
		{
			headerTextView.setText(Utility.buildReadableAddress(latestAddress));
		}
		notifyStateChange();
	}

	@Override
	public IWizardStepState getState()
	{
		return stepState;
	}

	@Override
	public String getTitle() {
		return getContext().getString(stepTitle);
	}
	
	public void setTitle(int resourceID) {
		stepTitle = resourceID;
	} 
	
	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public void setOnStepChangedListener(OnStepChangedListener listener)
	{
		callback = listener;
	}
	
	public void setLocationToExclude(LocationEntity entity) {
		// Compares the first address line of the current choice with the entity's name. A match
		// drops the choice without calling notifyStateChange, so stepState keeps its last value
		// until the next change.
		if(null != latestAddress && latestAddress.getAddressLine(0).equals(entity.getLocationName())) {
			latestAddress = null;
		}
		entityToExclude = entity;
	}
	
	public void blockFreeUser()
	{
		// Premium status is re-read on every call, so calling again after a purchase hides all
		// five locks.
		freeUserBlocked = !BillingManager.hasPremiumSubscription();
		currentLocationLock.setVisibility(freeUserBlocked? View.VISIBLE : View.GONE);
		chooseOnMapLock.setVisibility(freeUserBlocked? View.VISIBLE : View.GONE);
		chooseFromContactsLock.setVisibility(freeUserBlocked? View.VISIBLE : View.GONE);
		businessSearchLock.setVisibility(freeUserBlocked? View.VISIBLE : View.GONE);
		addressSearchLock.setVisibility(freeUserBlocked? View.VISIBLE : View.GONE);
	}
	
	private void initialize()
	{
		// The layout must contain every id looked up below. All six buttons share this view as
		// their click listener.
		View.inflate(getContext(), R.layout.view_notification_start_point, this);

		headerTextView = (TextView)findViewById(R.id.start_location_title);
		headerImageView = (ImageView)findViewById(R.id.title_image);

		findViewById(R.id.current_location_button).setOnClickListener(this);
		findViewById(R.id.choose_from_contacts_button).setOnClickListener(this);
		findViewById(R.id.saved_place_button).setOnClickListener(this);
		findViewById(R.id.business_search_button).setOnClickListener(this);
		findViewById(R.id.choose_on_map_button).setOnClickListener(this);
		findViewById(R.id.search_address_button).setOnClickListener(this);
		currentLocationLock = findViewById(R.id.current_location_lock);
		chooseOnMapLock = findViewById(R.id.choose_on_map_lock);
		chooseFromContactsLock = findViewById(R.id.choose_from_contacts_lock);
		businessSearchLock = findViewById(R.id.business_search_lock);
		addressSearchLock = findViewById(R.id.search_address_lock);
	}

	@Override
	public void onNoAddressFound()
	{
		// All three locator error callbacks go through showError.
		showError(getContext().getString(R.string.error_address_lookup_failed));
	}

	@Override
	public void onAddressListFound(List<Address> addressList)
	{
		// The dismiss runs before the empty check, so dialog 1 closes even when no address came
		// back.
		DialogHelper.dismissDialog(1);
		// get first address in list
		if (null == addressList || addressList.isEmpty()) return;

		// Only the first result is used. It is stored only once the user confirms.
		final Address foundAddress = addressList.get(0);
		if (null == confirmLocationDialog)
		{
			confirmLocationDialog = new ConfirmDialog(getContext());
		}

		confirmLocationDialog.showPopUp(new ConfirmDialog.OnConfirmActionListener()
		{
			@Override
			public void onConfirmAction(boolean isAgree)
			{
				// Declining leaves latestAddress unchanged and reports nothing. Accepting assigns
				// latestAddress directly instead of calling setModel, so the header text is not
				// updated and notifyStateChange is not called. onStepDone then receives the
				// Current location type, so callback must already be set.
				if (isAgree)
				{
					latestAddress = foundAddress;
					Intent intent = new Intent();
					intent.putExtra("wizard_step_request_code", requestCode);
					intent.putExtra("jalteren_location_type", Enums.LocationResultType.Current.ordinal());
					intent.putExtra("jalteren_address", latestAddress);
					callback.onStepDone(PreTripNotificationStartpointStep.this, intent);
				}
			}
		}, Utility.buildReadableAddress(foundAddress));
	}

	@Override
	public void onGeocoderError()
	{
		showError(getContext().getString(R.string.error_geo_locator_not_available));
	}

	@Override
	public void onNetworkError()
	{
		showError(getContext().getString(R.string.error_network_unavailable));
	}

	protected void showError(String msg)
	{
		// Dialog 1 is closed first so the error dialog replaces it. The error dialog's button only
		// dismisses it.
		DialogHelper.dismissDialog(1);
		DialogHelper.showDialog(getContext(), 4, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}, msg);
	}

	private void notifyStateChange()
	{
		// For example, setModel(null) gives PENDING and any non-null model gives COMPLETED.
		stepState = done() ? IWizardStepState.COMPLETED : IWizardStepState.PENDING;
		if (null != callback)
		{
			callback.onStepStateChanged(this);
		}
	}

	public void setStepHeaderTextResourseID(int stepHeaderTextResourseID)
	{
		headerTextView.setText(stepHeaderTextResourseID);
	}
	
	public void setStepHeaderText(String text)
	{
		headerTextView.setText(text);
	}

	public void setStepHeaderImageResourseID(int stepHeaderImageResourseID)
	{
		headerImageView.setImageResource(stepHeaderImageResourseID);
	}
	
	@Override
	public void onPickLocation(LocationEntity selectedEnity)
	{
		Intent intent = new Intent();

		intent.putExtra("wizard_step_request_code", requestCode);
		intent.putExtra("jalteren_location_type", Enums.LocationResultType.Place.ordinal());
		intent.putExtra("jalteren_parcel_location_entity", selectedEnity);
		
		Address selectedAddress = new Address(Locale.getDefault());
		selectedAddress.setAddressLine(0, selectedEnity.getLocationName());
		selectedAddress.setLatitude(selectedEnity.getLatitude());
		selectedAddress.setLongitude(selectedEnity.getLongitude());
		
		intent.putExtra("jalteren_address", selectedAddress);

		// setModel updates the header and the state before analytics and onStepDone run. The
		// intent carries both the entity and the derived Address, with the Place type.
		setModel(selectedAddress);
		AnalyticsAssistant.reportAnalyticsAndMarketingEvent(getContext(), AnalyticsEvent.DEPARTUREALERT_WIZARD_SOURCE_SELECTED);
		callback.onStepDone(this, intent);
	}
}
