/*
 * Lets the user edit a custom route's name, start point and waypoints, then save it to or delete
 * it from the server. onCreate takes the route from the intent extras and keeps a clone as the
 * unedited baseline. When the start point is missing, it looks up the current address to fill it
 * in. Edits come back from child screens through onActivityResult and OnLocationReceived and are
 * pushed into the waypoint list. Save and delete requests go through CustomRouteManager, whose
 * onComplete or onError callback closes the dialog with id 1 that was opened just before the
 * request; the address lookup callbacks close that same dialog.
 */
package com.jalteren.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.FeedbackHelper;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.map.MapRoutesInfo;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.CustomRouteListControl;

import java.util.List;
import java.util.Locale;

/**
 * Edits one custom route passed in the "jalteren_parcel_route" extra. It fills in a missing start
 * point from the current address, and saves or deletes through CustomRouteManager, which reports
 * back via onComplete/onError.
 */
public class EditCustomRouteActivity extends BaseActivity implements View.OnClickListener, CustomRouteManager.IOnResultListener,
		AddressLocator.AddressLocatorListCallback {
	
	/**
	 * Request code other screens use to start this one; EditPlacesActivity refreshes its custom
	 * routes when RESULT_OK arrives under it.
	 */
	public static final int REQUEST_CODE = 1234;
	
	private CustomRouteListControl waypointList;
	private TextView deleteCustomRoute;
	private TextView cancelEdit;
	private TextView routeName;
	private View editBar;
	private View doneButton;
	private View sendFeedback;

	/**
	 * Working copy that every edit changes and that is sent on save.
	 */
	private CustomRoute customRoute = null;
	/**
	 * Clone taken in onCreate and never updated, so saveCustomRoute compares against the route as
	 * it was when the screen opened, even after the map editor replaces customRoute.
	 */
	private CustomRoute customRouteOriginal = null;
	
	private void initControls() {
		waypointList = (CustomRouteListControl) findViewById(R.id.waypoint_list);
		this.deleteCustomRoute = (TextView) findViewById(R.id.customroute_edit_delete_button);
		deleteCustomRoute.setOnClickListener(this); 
		this.cancelEdit = (TextView) findViewById(R.id.customroute_edit_cancel_button);
		cancelEdit.setOnClickListener(this);
		editBar = findViewById(R.id.edit_bar);
		sendFeedback = editBar.findViewById(R.id.feedback_button);
		// The feedback button is shown and wired up only when debug mode is on; otherwise its
		// visibility stays as the layout sets it.
		if (JalterenDebug.isDebugEnabled()) {
			sendFeedback.setVisibility(View.VISIBLE);
			sendFeedback.setOnClickListener(this); 
		}
		findViewById(R.id.modify_on_map_container).setOnClickListener(this);
		doneButton = editBar.findViewById(R.id.done_button_section);
		doneButton.setOnClickListener(this);
		routeName = (TextView) findViewById(R.id.route_name);
		routeName.setOnClickListener(this);
	}
	
	private void updateControls()
	{
		setRouteName(customRoute.getName());
		waypointList.setCustomRoute(customRoute);
		
		 // A route without a valid ID has never been stored on the server, so there is nothing to
		 // delete.
		 if (!customRoute.hasValidRouteID()) {
			 deleteCustomRoute.setEnabled(false);
		 }
	}

	private void setRouteName(final String name) {
		// A null or empty name shows the add-name prompt in the edit_add_row color instead of an
		// empty title.
		if (TextUtils.isEmpty(name)) {
			routeName.setText(R.string.customroute_add_name);
			routeName.setTextColor(this.getResources().getColor(R.color.edit_add_row));
		} else {
			// Upper-casing is for display only; customRoute keeps the name in its original casing.
			routeName.setText(name.toUpperCase(Locale.getDefault()));
			routeName.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.content_edit_customroute_activity);
		super.onCreate(savedInstanceState);
		
		initControls();
		final TextView title = (TextView) editBar.findViewById(R.id.header_text);
		title.setText(R.string.edit_route_label);
		editBar.findViewById(R.id.add_button).setVisibility(View.GONE);
		
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			customRoute = extras.getParcelable("jalteren_parcel_route");
			// The clone is the baseline for change detection in saveCustomRoute.
			customRouteOriginal = customRoute.clone();

			// Dialog 1 stays up until onAddressListFound, onNoAddressFound, onGeocoderError or
			// onNetworkError dismisses it.
			if (customRoute.getStartPoint() == null) {
				DialogHelper.showDialog(this, 1);
				
				final AddressLocator addressLocator = new AddressLocator(
						this.getApplicationContext(), this);
	
				addressLocator.getCurrentAddress();
			}
			
			updateControls();
		} else {
			// Without extras there is no route to edit, so the screen closes at once.
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if ((requestCode == EditTextActivity.REQUEST_CODE) && data != null) {
				// a pending waypoint edit takes the new name, otherwise the route is renamed
				if (waypointList.hasPendingEdit()) {
					waypointList.updateWaypointName(data.getStringExtra("edit_text_value"));
				} else {
					customRoute.setName(data.getStringExtra("edit_text_value"));
					setRouteName(customRoute.getName());
				}
			} else if (requestCode == ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code()) {
				OnLocationReceived(data);
			} else if (requestCode == ActivityRequest.RequestCode.REQUEST_CHANGE_ROUTE_ON_MAP.code()) {
				// After the map editor, the whole route is replaced by the one it returns, and the
				// controls are refreshed from it.
				final MapRoutesInfo mapRoutesInfo = data.getParcelableExtra(IntentFactory.MAP_ROUTES_INFO);
				customRoute = mapRoutesInfo.getCustomRoute();
				updateControls();
			}
		}
	}
	
	public void OnLocationReceived(final Intent data) {
		// The location type arrives as an ordinal of Enums.LocationResultType and defaults to 0
		// when the extra is absent.
		final int typeIndex = data.getIntExtra("jalteren_location_type", 0);
		final Enums.LocationResultType resultType = Enums.LocationResultType.values()[typeIndex];
		String title = data.getStringExtra("jalteren_location_name");
		
		// This switch only reports analytics; Current and any other type fall through to default
		// and report nothing here.
		switch (resultType) {
			case Contact:
				AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_CONTACTS);
				break;
				
			case Map:
				AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_CHOOSEONMAP);
				break;
				
			case Address:
				AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_ADDRESS);
				break;
				
			case Business:
				AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_SEARCH);
				break;
				
			default:
				break;
		}

		PointDescription point = null;
		
		switch (resultType) {
			case Contact:
			case Map:
			case Address:
			case Business:
			case Current:
				final Address address = data.getParcelableExtra("jalteren_address");
				if (address != null) {
					// For a business result, the title of the business in
					// Globals.sSelectedYelpBusiness, if one is set, replaces the name from the
					// intent.
					if ((resultType == Enums.LocationResultType.Business) && (Globals.sSelectedYelpBusiness != null)) {
						title = Globals.sSelectedYelpBusiness.getTitle();
					}
					String description = title;
					if (TextUtils.isEmpty(title)) {
						description = Utility.buildReadableAddress(address);
					} 
					// Converts degrees to the integer microdegrees GeoPoint takes; the cast
					// truncates toward zero, so a latitude of 52.3702164 becomes 52370216.
					final int lat = (int) (address.getLatitude() * 1E6);
					final int lon = (int) (address.getLongitude() * 1E6);
					final GeoPoint geo = new GeoPoint(lat, lon);
					point = new PointDescription(description, geo);
				}
				break;
			default:
				break;
		}
		
		// Types outside the second switch, or a missing address, leave point null and the waypoint
		// list untouched.
		if (point != null) {
			waypointList.updateWaypoint(point);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back triggers a save and is consumed; other keys keep their normal action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Repeats of a held Back key are ignored, so the save runs once per press.
			if (event.getRepeatCount() == 0) {
				saveCustomRoute();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(final View v) {
		final int id=v.getId();
		
		if (id==R.id.customroute_edit_delete_button){
			// Nothing happens unless Utility.verifyNetworkAvailable returns true.
			if (Utility.verifyNetworkAvailable(this)) {
				//if the custom route is stored on the server delete it, else just leave
				if (customRoute.hasValidRouteID()) {
						DialogHelper.showDialog(this, 1);
						CustomRouteManager.getInstance().deleteCustomRoute(customRoute,this);
						AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_DELETE);
				
				} else {
					// finish without setResult leaves the caller with RESULT_CANCELED.
					finish();
					AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_CANCEL);
				}
			}
		} else if (id==R.id.customroute_edit_cancel_button){
			finish();
			AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_CANCEL);
		} else if (id==R.id.done_button_section) {
			// apply changes to custom route
			saveCustomRoute();
		} else  if (id==R.id.feedback_button) {
				FeedbackHelper.sendDebugLogs(this, true);
		} else if (id == R.id.route_name) {
			// The new name comes back under EditTextActivity.REQUEST_CODE; onActivityResult
			// applies it to the route because no waypoint edit is pending.
			IntentFactory.launchEditNameIntent(this,
					customRoute.getName(), 
					R.string.edit_route_name, 
					R.string.enter_name, 
					R.string.customroute_name_hint);
			AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_EDIT_NAME);
		} else if (id == R.id.modify_on_map_container) {
			// The edited route comes back under REQUEST_CHANGE_ROUTE_ON_MAP and replaces
			// customRoute.
			IntentFactory.openEditRouteOnMapActivity(this, null, customRoute);
		}
	}
	
	private void saveCustomRoute() {
		if (Utility.verifyNetworkAvailable(this)) {
			// A route needs both a start point and at least one waypoint; otherwise an error
			// dialog is shown and nothing is sent.
			if ((customRoute.getStartPoint() == null) || (customRoute.getWaypoints().isEmpty())) {
				DialogHelper.showDialog(this, 4, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.error_customroute_invalid_properties));
				AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_SAVE_INVALID_PROPERTES);
			} else if (!customRoute.hasValidRouteID() || !customRoute.equals(customRouteOriginal)) {
				DialogHelper.showDialog(this, 1);
				CustomRouteManager.getInstance().saveCustomRoute(customRoute,this);
				AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_SAVE);
			} else {
				// the route already exists and the user didn't change anything, so there is nothing to send
				finish();
				// No setResult is called here, so the caller sees RESULT_CANCELED and does not
				// refresh.
				AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_SAVE);
			}
		}
	}
	
	@Override
	public void onComplete() {
		DialogHelper.dismissDialog(1);
		// RESULT_OK tells the caller, such as EditPlacesActivity, to reload its custom routes.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onError(CsEvent response) {
		DialogHelper.dismissDialog(1);
		if ((response != null) && (response.csStatus != null)) {
			// Unroutable or not-found waypoints get a specific alert, and other reasons use the
			// per-reason dialog. A response without a status falls back to a toast. In every case
			// the screen stays open so the route can be corrected.
			if (response.csStatus.csReason == CsStatus.CsReason.UnroutableWaypoint || response.csStatus.csReason == CsStatus.CsReason.NotFound) {
				DialogHelper.showAlertDialog(this, null, getString(R.string.csreason_unroutable_waypoint), getString(R.string.error_customroute_save), getString(R.string.button_text_ok));
			} else {
				DialogHelper.showDialogForCsReason(this, response.csStatus.csReason);
			}
		} else {
			Toast.makeText(this, getString(R.string.error_customroute_save), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNoAddressFound() {
		// The start point stays null, so saving is refused until the user sets one.
		DialogHelper.dismissDialog(1);
		Toast.makeText(this, 
				getString(R.string.error_address_lookup_failed),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAddressListFound(List<Address> addressList) {
		DialogHelper.dismissDialog(1);
		if ((addressList != null) && !addressList.isEmpty()) {
			// Only the first address of the list is used; a null or empty list just closes the
			// dialog and leaves the start point unset.
			final Address address = addressList.get(0);
			assert address != null;
			final PointDescription point = new PointDescription(address);
			
			// Don't use contact name, when generate display name!
			final String addressStr = point.getAddress();
			if (addressStr != null) {
				point.setDescription(addressStr);
			}
			customRoute.setStartPoint(point);
			updateControls();
			AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_CURRENT_LOCATION);
		}
	}

	@Override
	public void onGeocoderError() {
		this.showError(getString(R.string.error_geo_locator_not_available));
	}

	@Override
	public void onNetworkError() {
		this.showError(getString(R.string.error_network_unavailable));
	}
	
	/**
	 * Used by the address lookup error callbacks: it closes dialog 1 opened in onCreate and then
	 * shows msg in dialog 4.
	 */
	protected void showError(final String msg) {
		DialogHelper.dismissDialog(1);
		DialogHelper.showDialog(this, 4, null, msg);
	}
}
