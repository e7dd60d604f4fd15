package com.jalteren.lib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.trafficnews.map.JalterenMapView;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.List;

/**
 * <code>ChooseOnMapActivity</code> lets the user pick a location by long pressing on the map.
 * The address found for the pressed location is shown in a callout and returned as result.
 * 
 */
public class ChooseOnMapActivity extends BaseActivity 
	implements 
	AddressLocator.AddressLocatorListCallback, 
	JalterenMapView.IOnGoogleMapReadyListener, 
	View.OnClickListener, 
	GoogleMap.OnMapLongClickListener,
	GoogleMap.InfoWindowAdapter,
	GoogleMap.OnInfoWindowClickListener {

	private ViewFlipper viewFlipper;
	private View calloutSection;
	private TextView addressText;
	/**
	 * A transparent image, as wide as the callout and 1 pixel high. It serves as the marker so the
	 * callout can be placed relative to its width.
	 */
	private Bitmap markerIcon;
	private LatLng lastPosition;
	private Address latestAddress;
	private Marker marker;
	private JalterenMapView mapControl;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_choose_onmap);

		mapControl = (JalterenMapView) findViewById(R.id.map_view);
		mapControl.onCreate(savedInstanceState);

		// add button listeners
		findViewById(R.id.done_button_section).setOnClickListener(this);

		// setup header flipper
		viewFlipper = (ViewFlipper)findViewById(R.id.header_flipper);
		viewFlipper.setInAnimation(this, R.anim.grow_from_middle);
		viewFlipper.setOutAnimation(this, R.anim.shrink_to_middle);

		//set marker that will function as pin, in reality it is empty image
		//of a desired size that would get us the offset
		markerIcon = Bitmap.createBitmap(getResources().getDimensionPixelSize(R.dimen.call_out_width), 1, Bitmap.Config.ALPHA_8);

		//inflate call out view
		calloutSection = getLayoutInflater().inflate(R.layout.geocoding_call_out, null);
		//map views from callout view
		addressText = (TextView)calloutSection.findViewById(R.id.map_callout_address_text);
	}

	//******************************
	//  Address Locator API
	//******************************
	/**
	 * Called by geo-locator in case if no address has been found
	 */
	@Override
	public void onNoAddressFound() {
		DialogHelper.dismissDialog();
		Toast.makeText(this, "Unable to locate address", Toast.LENGTH_LONG).show();
		flipView(false);
	}

	/**
	 * Called by geo-locator in case if at least one address has been found
	 *
	 * @param list of {@link Address} object
	 */
	@Override
	public void onAddressListFound(List<Address> list) {
		//use first address in the list
		latestAddress = list.get(0);
		showLocationName();
		flipView(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapControl.onResume();
		mapControl.initIfNeeded(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapControl.onPause();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		// The map is cleared before the view is released and destroyed, while getGoogleMap can
		// still return it.
		GoogleMap map = mapControl.getGoogleMap();
		if(map != null) map.clear();

		mapControl.release();
		mapControl.onDestroy();

		super.onDestroy();
	}
	
	/**
	 * Shows name of found location in appropriate UI control and marks location on map
	 */
	private void showLocationName() {
		DialogHelper.dismissDialog();
		// Requires lastPosition, which is set by onMapLongClick before the lookup starts.
		marker = mapControl.getGoogleMap().addMarker(new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
		.position(lastPosition)
		.visible(true));
		// The callout is centred over the icon's top-right corner, which shifts it half the icon
		// width to the right of the pressed point.
		marker.setInfoWindowAnchor(1, 0);
		marker.showInfoWindow();
		mapControl.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(lastPosition));
	}

	/**
	 * Called if user clicks 'Done' button, returns the last found {@link Address}
	 * as result and closes the screen
	 * @param v is view that was clicked
	 */
	@Override
	public void onClick(View v) {
		Intent intent =  new Intent("jalteren_location_selected");
		// If no lookup has found an address yet, latestAddress is null and the extra carries null.
		intent.putExtra("jalteren_address", latestAddress);
		intent.putExtra("jalteren_location_type", Enums.LocationResultType.Map.ordinal());
		AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACEEDIT_ONMAP_SAVED);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Flips view one position forward or backward based on given flag
	 * @param forward indicates the direction 
	 */
	private void flipView(boolean forward) {
		// Moves forward only when not on the last child and back only from the last child, so
		// repeated calls at either end do nothing.
		if(forward && viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
			viewFlipper.showNext();
		} else if (!forward && viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
			viewFlipper.showPrevious();
		}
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
		flipView(false);
		// 4 is the error dialog
		DialogHelper.showDialog(this, 4, null, msg);
	}

	//******************************
	//Long press on map handling
	//******************************
	@Override
	public void onGoogleMapReady(GoogleMap googleMap) {
		mapControl.enableCurrentLocation(true);
		mapControl.getGoogleMap().setOnMapLongClickListener(this);
		mapControl.getGoogleMap().setInfoWindowAdapter(this);
		mapControl.getGoogleMap().setOnInfoWindowClickListener(this);
	}	

	/**
	 * Called when user long presses on the map
	 * @param pressedLocation
	 */
	@Override
	public void onMapLongClick(LatLng pressedLocation) {
		// Only one marker exists at a time; the previous one is removed before the new lookup.
		if(marker != null) marker.remove();
		GeoPoint gPoint = GeoUtils.latLngToGeoPoint(pressedLocation);
		lastPosition = pressedLocation;
		// 1 is the wait dialog
		DialogHelper.showDialog(this, 1);
		AddressLocator locator = new AddressLocator(this, this);
		locator.execute(gPoint);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Never used, since getInfoWindow always returns the callout view, which replaces the
		// whole window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The text is set each time the window is built, because Maps draws the view as an image
		// and later changes to it are not shown.
		addressText.setText(Utility.buildReadableAddress(latestAddress));
		return calloutSection;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the callout acts like Done; onClick ignores its view argument, so null is
		// accepted.
		onClick(null);
	}	

}
