/*
 * Lets the user edit a copy of a custom route on a Google map and return it to the caller.
 * onCreate takes the route from saved state or clones it from the intent. onStart builds the map
 * and the marker manager, and the first camera change after centering triggers displayRoute.
 * Marker drags, long presses and the waypoint popup change the route through the marker manager,
 * set isChanged and call requestRoute, whose callback stores the recalculated route and redisplays
 * it. Save, or confirming the back-press prompt, returns the route inside a MapRoutesInfo with
 * RESULT_OK.
 */
package com.jalteren.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.map.MapRoutesInfo;
import com.jalteren.lib.route.IOnRouteBoundsListener;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.RouteTileOverlay;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteInfoWindowAdapter;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.custom.CustomRouteMarkersManager;
import com.jalteren.lib.route.custom.IMapObjectProvider;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.popupwindow.EditWaypointOnMapPopup;
import com.jalteren.lib.view.popupwindow.EditWaypointPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EditRouteOnMapActivity extends AppBarActivity implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener, IMapObjectProvider, View.OnClickListener,
		IOnRouteBoundsListener {
	/**
	 * Markers carry an integer position in their snippet; onInfoWindowClick parses it and opens no
	 * popup when it equals END_PT_POS.
	 */
	public static final int START_PT_POS = Integer.MIN_VALUE;
	public static final int END_PT_POS = Integer.MAX_VALUE;
	/**
	 * Margin kept around the route bounds when the camera is fitted to the route in
	 * onRouteBoundsCalculated.
	 */
	private final int ROUTE_PADDING_DP = 50;
	private GoogleMap map;
	private RouteTileOverlay routeTileOverlay;
	private EditWaypointOnMapPopup editWaypointPopup;
	private CustomRoute route;
	private AppBar appBar;
	/**
	 * Marker whose edit popup was opened last. onActivityResult and onLocationReceived apply a
	 * returned name or location to it, so it must survive the trip to another screen; address
	 * lookups and delete clear it.
	 */
	private Marker pendingEditMarker;
  private CustomRouteMarkersManager routeMarkersManager;
	private final String CUSTOM_ROUTE_KEY = "custom_route_key";
	private final String IS_CHANGED_KEY = "is_changed_key";
	/**
	 * Set by every edit path, saved across recreation, and read by onBackPressed to decide whether
	 * to ask about saving.
	 */
	private boolean isChanged = false;

  /**
   * Number of route requests still waiting for an answer. The loading animation stops only when
   * this drops back to 0. For example, two quick drags raise it to 2; the first reply brings it to
   * 1 and the animation keeps running, and the second brings it to 0 and stops it.
   */
  AtomicInteger requestCount = new AtomicInteger(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getMetrics fills the shared Utility.metrics object with this display's values.
		getWindowManager().getDefaultDisplay().getMetrics(Utility.metrics);
		getWindow().setBackgroundDrawable(null);

		IBaseInterface.BaseServices.create(this);

		setContentView(R.layout.content_edit_route_on_map_activity);


		appBar = (AppBar) findViewById(R.id.app_bar);
		appBar.setEventListener(this);
		appBar.setCurrentMode(AppBar.Mode.NoMenu);
		appBar.setHeaderText(R.string.edit_route_label);

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);

		// Restored state takes priority over the intent, so edits and the changed flag survive
		// recreation; only a fresh start reads the caller's route.
		if (savedInstanceState != null) {
			route = savedInstanceState.getParcelable(CUSTOM_ROUTE_KEY);
			isChanged = savedInstanceState.getBoolean(IS_CHANGED_KEY, false);
		} else {
			// work surface, make copy
			route = ((MapRoutesInfo) getIntent().getParcelableExtra(IntentFactory.MAP_ROUTES_INFO)).getCustomRoute().clone();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(CUSTOM_ROUTE_KEY, route);
		outState.putBoolean(IS_CHANGED_KEY, isChanged);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The map is fetched and configured once; getMap can return null, and then nothing else is set
	 * up. Every call recenters the camera on the stored known location, as latitude [0] and
	 * longitude [1], and installs a one-shot camera listener that draws the route. Because onStart
	 * calls this, the route is redisplayed on each start.
	 */
	private void initMap() {
		if (map == null) {
			SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			map = mapFragment.getMap();

			if (map != null) {
				map.setMyLocationEnabled(true);
				map.setTrafficEnabled(false);

				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.setMyLocationEnabled(false);

				map.setOnMyLocationChangeListener(this);
				map.setOnMarkerClickListener(this);
				map.setOnInfoWindowClickListener(this);
				map.setOnMarkerDragListener(this);
				map.setOnMapLongClickListener(this);
				map.setInfoWindowAdapter(new CustomRouteInfoWindowAdapter());

				UiSettings settings = map.getUiSettings();
				settings.setRotateGesturesEnabled(false);
				settings.setTiltGesturesEnabled(false);
				settings.setZoomControlsEnabled(false);
				settings.setMyLocationButtonEnabled(false);
				if (routeTileOverlay == null) {
					routeTileOverlay = new RouteTileOverlay(this, map);
				}
			}
		}
		if (map == null) {
			return;
		}
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UserPreferences.getKnownLocation()[0], UserPreferences
				.getKnownLocation()[1]), ZoomLevelManager.DEFAULT_ZOOM_LEVEL_FOR_MYLOCATION));
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(final CameraPosition cameraPosition) {
				// The listener removes itself first so that later camera moves, such as the bounds
				// animation, do not redraw the route or request it again.
				map.setOnCameraChangeListener(null);
				displayRoute(route);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsAssistant.startSession(this);

		initMap();

		// displayRoute uses this manager when it is reached from the camera listener set in
		// initMap.
		if (routeMarkersManager == null) {
      routeMarkersManager = new CustomRouteMarkersManager(this, this);
		}
	}

	@Override
	protected void onDestroy() {
		if (editWaypointPopup != null) {
			editWaypointPopup.dismiss();
			editWaypointPopup = null;
		}
		super.onDestroy();
	}

	@Override
	public void onMyLocationChange(Location location) {
	}

	/**
	 * A route with no computed points is sent for calculation. onComplete then calls back here
	 * with the result. Otherwise the route is handed to the overlay as a one-item list at index 0,
	 * and this activity is registered for its bounds, which leads to onRouteBoundsCalculated
	 * fitting the camera. Markers are rebuilt from the route in both cases.
	 */
	private void displayRoute(CustomRoute route) {
		if (route.getRouteEntity() == null || route.getRouteEntity().getRoutePoints().isEmpty()) {
			requestRoute(route);
		} else {
			final ArrayList<JalterenRoute> jalterenRoutes = new ArrayList<JalterenRoute>();
			jalterenRoutes.add(route);
			routeTileOverlay.setModel(jalterenRoutes, 0);
			routeTileOverlay.setOnRouteBoundsReadyListener(this);
		}
    routeMarkersManager.setCustomRoute(route);
	}

	private void startLoadingAnimation() {
		appBar.startRefreshAnimation();
	}

	private void stopLoadingAnimation() {
		appBar.stopRefreshAnimation();
	}

	private void requestRoute(CustomRoute route) {
    requestCount.incrementAndGet();
    startLoadingAnimation();
		// The tolerance comes from the current zoom truncated to an int, for example 14.7 becomes
		// 14.
		CustomRouteManager.getInstance().requestRoute(
				route,
				0,
				ZoomLevelManager.getTolerance((int) map.getCameraPosition().zoom), false, false, new IOnRoutesResultListener() {

			@Override
			public void onError(CsEvent csEvent, boolean isFocusRoute) {
        if (requestCount.decrementAndGet() == 0) {
          stopLoadingAnimation();
        }
				// On error the working route is left unchanged; the user only sees a toast.
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_map_unable_to_get_route), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(RoutesCollection routes, boolean isFocusRoute) {
        if (requestCount.decrementAndGet() == 0) {
          stopLoadingAnimation();
        }
				// Replaces the working route with the first calculated result, so later edits,
				// saved state and the returned result all use it.
				EditRouteOnMapActivity.this.route = (CustomRoute)routes.get(0);
				displayRoute(EditRouteOnMapActivity.this.route);
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker behaviour, which centers the camera on
		// the marker and opens its info window.
		return false;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// The flag is set even if the manager rejects the move; a recalculation is requested only
		// when a route is available and the marker update succeeds, with the marker title kept as
		// its name.
		isChanged = true;
    if (routeMarkersManager.isRouteAvailable() && routeMarkersManager.updateMarker(marker, marker.getTitle(), marker.getPosition())) {
      route.setRouteRecalculationNeeded(true);
      requestRoute(route);
    }
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// Long presses are ignored while offline and while no route is available.
		if (!Utility.verifyNetworkAvailable(this)) {
			return;
		}
    if (!routeMarkersManager.isRouteAvailable())
      return;

    // A waypoint is added only while the route holds fewer than 8; otherwise the user sees a toast
    // and nothing changes.
    if (route.getWaypoints().size() < 8) {
			isChanged = true;
			routeMarkersManager.addWaypoint(latLng);
			route.setRouteRecalculationNeeded(true);
			requestRoute(route);
		} else {
			Toast.makeText(
          this,
					getString(R.string.toast_too_many_waypoints),
					Toast.LENGTH_SHORT).show();
		}



	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		// The snippet must hold an integer position, as described for END_PT_POS.
		int pos = Integer.parseInt(marker.getSnippet());
		if (pos == END_PT_POS) {
			// do nothing on end point
			return;
		}
		pendingEditMarker = marker;

		// Any earlier popup is dismissed so that only one is open at a time.
		if (editWaypointPopup != null) {
			editWaypointPopup.dismiss();
			editWaypointPopup = null;
		}
		editWaypointPopup = new EditWaypointOnMapPopup(this, new AddressLocator.AddressLocatorListCallback() {

			@Override
			public void onNoAddressFound() {
				// Every address outcome clears the pending marker and closes the progress dialog;
				// only onAddressListFound changes anything, using the first address returned.
				pendingEditMarker = null;
				DialogHelper.dismissDialog();
			}

			@Override
			public void onNetworkError() {
				pendingEditMarker = null;
				DialogHelper.dismissDialog();
			}

			@Override
			public void onGeocoderError() {
				pendingEditMarker = null;
				DialogHelper.dismissDialog();
			}

			@Override
			public void onAddressListFound(List<Address> addresses) {
				pendingEditMarker = null;
				DialogHelper.dismissDialog();
				if (routeMarkersManager.updateMarker(marker, addresses.get(0))) {
					isChanged = true;
					route.setRouteRecalculationNeeded(true);
					requestRoute(route);
				}
			}
		}, new EditWaypointPopup.ChangeWaypointCallback() {

			@Override
			public void onName() {
				// pendingEditMarker is kept here so onActivityResult can apply the name entered in
				// EditTextActivity.
				IntentFactory.launchEditWaypointNameIntent(EditRouteOnMapActivity.this, marker.getTitle());
      }

      @Override
      public void onDelete() {
        pendingEditMarker = null;
        if (routeMarkersManager.deleteWaypoint(marker)) {
          isChanged = true;
          route.setRouteRecalculationNeeded(true);
          requestRoute(route);
        }
      }
		});
		marker.hideInfoWindow();
		// canEditMarker decides the flag passed to showPopUp; the info window is hidden first so
		// it does not stay open alongside the popup.
		editWaypointPopup.showPopUp(routeMarkersManager.canEditMarker(marker));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == EditTextActivity.REQUEST_CODE && data != null && pendingEditMarker != null) {
        // Only the name changes, so no recalculation is requested. EditTextActivity answers
        // RESULT_CANCELED for a name that is unchanged apart from letter case, so such names never
        // reach this point.
        if (routeMarkersManager.updateMarker(pendingEditMarker, data.getStringExtra(EditTextActivity.INTENT_EXTRA_VALUE), null)) {
          isChanged = true;
        }
			} else if (requestCode == ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code()) {
				onLocationReceived(data);
			}
		}
	}

	/**
	 * work with location
	 *
	 * @param data {@link Intent}
	 */
	public void onLocationReceived(Intent data) {
		if (pendingEditMarker != null) {
			// get the criteria
			Enums.LocationResultType resultType = Enums.LocationResultType.values()[data.getIntExtra("jalteren_location_type", 0)];
			String waypointName = data.getStringExtra("jalteren_location_name");

			// get the final address
			Address newAddress = null;
			// Any result type not listed leaves newAddress null, so the marker is left as it is.
			switch (resultType) {
				case Contact:
					AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_CONTACTS);
					newAddress = data.getParcelableExtra("jalteren_address");
					break;
				case Address:
					AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_ADDRESS);
					newAddress = data.getParcelableExtra("jalteren_address");
					break;
				case Business:
					AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_WAYPOINT_SEARCH);
					newAddress = data.getParcelableExtra("jalteren_address");
					break;
			}

			// if the result is not empty
			if (newAddress != null) {
				// check the waypointName
				if (resultType == Enums.LocationResultType.Business) {
					// For Business results the business name replaces the passed name; an empty
					// name then falls back to the readable address.
					waypointName = data.getStringExtra("jalteren_business_name");
				}
				if (TextUtils.isEmpty(waypointName)) {
					waypointName = Utility.buildReadableAddress(newAddress);
				}

				// build the geo point
				int latE6 = (int) (newAddress.getLatitude() * 1E06);
				int lonE6 = (int) (newAddress.getLongitude() * 1E06);
				PointDescription pointDescription = new PointDescription(waypointName, new GeoPoint(latE6, lonE6));

        if (routeMarkersManager.updateMarker(pendingEditMarker, pointDescription)) {
          isChanged = true;
          route.setRouteRecalculationNeeded(true);
          requestRoute(route);
        }
			}
		}
	}

	@Override
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public void onBackPressed() {
		if (isChanged) {
			// The save button returns the same result as the save button on screen. The other
			// button finishes without setting a result, so the caller receives RESULT_CANCELED and
			// the copy is dropped.
			DialogHelper.showDialog(this, 6,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent();
							MapRoutesInfo mapRoutesInfo = new MapRoutesInfo((LocationEntity) null);
							mapRoutesInfo.setCustomRoute(route);
							intent.putExtra(IntentFactory.MAP_ROUTES_INFO, mapRoutesInfo);
							setResult(RESULT_OK, intent);
							finish();
						}
					},
					getString(R.string.button_text_save),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					},
					getString(R.string.button_text_no),
					getString(R.string.custom_route_save_changes_prompt));
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Save returns the route even when nothing changed; cancel finishes without setting a
		// result.
		if (view.getId() == R.id.save) {
			final Intent intent = new Intent();
			// The MapRoutesInfo is built with no location and serves only to carry the edited
			// route back.
			final MapRoutesInfo mapRoutesInfo = new MapRoutesInfo((LocationEntity)null);
			mapRoutesInfo.setCustomRoute(route);
			intent.putExtra(IntentFactory.MAP_ROUTES_INFO, mapRoutesInfo);
			setResult(RESULT_OK, intent);
			finish();
		} else if (view.getId() == R.id.cancel) {

			finish();
		}
	}

	@Override
	public void onRouteBoundsCalculated(final LatLngBounds bounds) {
		// The listener is removed so the camera is fitted once per registration; displayRoute
		// registers again after each recalculation, so the camera refits after every edit.
		routeTileOverlay.setOnRouteBoundsReadyListener(null);
		// Camera calls must run on the main thread. Padding converts ROUTE_PADDING_DP to pixels
		// with the display density, e.g. 1.5 gives 75 px and 3.0 gives 150 px.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//dp to pixels, so devices with varying densities behave same
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (ScreenUtils.getDisplayMetrics(EditRouteOnMapActivity.this).density * ROUTE_PADDING_DP)));
			}
		});
	}

}
