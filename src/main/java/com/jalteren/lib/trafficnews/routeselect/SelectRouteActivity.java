/*
 * Shows the route options to one destination in a list, draws the tapped route on a map, and from
 * the chosen route starts navigation or opens the ETA-sharing screen. The destination arrives as a
 * parcelled location entity, or else as a custom route id that onResume resolves through
 * CustomRouteManager before the list is filled. Whenever the adapter's content changes, a
 * DataSetObserver clicks the item at routeToSelect, which sets selectedRoute and puts that single
 * route on the map. selectedRoute survives recreation and drives start and share. Error banners
 * reach the messageBox through local broadcasts, which are received only between onStart and
 * onStop.
 */
package com.jalteren.lib.trafficnews.routeselect;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.map.MapRoutesInfo;
import com.jalteren.lib.route.IOnRouteBoundsListener;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.trafficnews.map.JalterenMapView;
import com.jalteren.lib.trafficnews.map.RouteMapView;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.msgbox.MsgBoxController;

public class SelectRouteActivity extends AppBarActivity
                                 implements AdapterView.OnItemClickListener,
		                                    View.OnClickListener,
		                                    JalterenMapView.IOnGoogleMapReadyListener,
		                                    IOnRouteBoundsListener {
	/**
	 * Bundle key under which selectedRoute is kept across activity recreation.
	 */
	private static final String SELECTED_ROUTE = "SelectedRoute";

	private AppBar appBar;
	private RouteMapView mapView;
	private View mapClickTarget;
	private ListView listView;
	private View shareButton;
	private LocationEntity model;
	private String customRouteId;
	private RouteSelectorAdapter adapter;
	private MsgBoxController messageBox;
	/**
	 * List position of the route shown on the map; -1 means nothing is chosen yet, and then start
	 * and share do nothing.
	 */
	private int selectedRoute = -1;

	private final int DEFAULT_ROUTE_SELECTED = 0;
	/**
	 * Position the data observer clicks after each content change; the observer clamps it to the
	 * last item, so a value past the end selects the last route.
	 */
	private int routeToSelect = 0;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapsInitializer.initialize(this);
		setContentView(R.layout.content_select_route_activity);

		// On recreation the saved position becomes both the current selection and the position to
		// reselect once the routes reload.
		if (savedInstanceState != null) {
			selectedRoute = savedInstanceState.getInt(SELECTED_ROUTE);
			routeToSelect = selectedRoute;
		}
		// Fills the shared Utility.metrics with this display's metrics.
		getWindowManager().getDefaultDisplay().getMetrics(Utility.metrics);

		messageBox = (MsgBoxController) findViewById(R.id.messageBox);
		messageBox.withinPage = MsgBoxController.WithinPage.SELECT_ROUTE;
		messageBox.setEventListener(new MsgBoxController.IMessageBoxEventsListener() {
			@Override
			public void onActionClicked(Bundle clickParams) {
				handleMessageBoxClick(clickParams);
			}
		});

		// Gives the custom route manager the locations adapter as its places source before any
		// custom route is created or resolved from this screen.
		CustomRouteManager.getInstance().setPlacesInfoProvider(LocationsManagerAdapter.getInstance(this));

		listView = (ListView) findViewById(R.id.routes_list);
		listView.setOnItemClickListener(this);

		adapter = new RouteSelectorAdapter(this);
		// The observer is registered before setAdapter, so the very first load of routes already
		// triggers the automatic selection.
		adapter.registerDataSetObserver(new DataObserver());
		listView.setAdapter(adapter);

		appBar = (AppBar) findViewById(R.id.app_bar);
		appBar.setEventListener(this);
		appBar.setCurrentMode(AppBar.Mode.NoMenu);

		mapView = (RouteMapView) findViewById(R.id.map_view);
		// The map view needs every lifecycle call forwarded; the saved state lets it restore
		// itself.
		mapView.onCreate(savedInstanceState);
		mapClickTarget = findViewById(R.id.map_view_clicktarget);

		findViewById(R.id.start_action).setOnClickListener(this);
		shareButton = findViewById(R.id.share_action);
		shareButton.setOnClickListener(this);

		// The adapter gets a model only when the intent carried one; otherwise onResume resolves
		// the destination from customRouteId.
		model = getIntent().getParcelableExtra("jalteren_parcel_location_entity");
		customRouteId = getIntent().getStringExtra("jalteren_route_id");
		if (model != null) {
			adapter.setModel(model);
		}
		appBar.setHeaderText(getString(R.string.choose_route_title));
		// Route bounds being ready leads to zoomToRoutes, and the map overlay acts as a button.
		mapView.setOnRouteBoundsReadyListener(this);
		mapClickTarget.setOnClickListener(this);
	}

	@Override protected void onStart() {
		super.onStart();
		registerBroadcastReceiver();
	}

	@Override protected void onStop() {
		super.onStop();
		unregisterBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		// The map's drawings are cleared before the view is released and destroyed.
		GoogleMap map = mapView.getGoogleMap();
		if (map != null) {
			map.clear();
		}
		mapView.release();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored copy of the destination replaces the parcelled one when the locations manager
		// still knows its id, so changes saved elsewhere show here on return.
		if (model != null) {
			if (LocationsManagerAdapter.getInstance(this).isLocationIdPresent(model.getLocationId())) {
				model = LocationsManagerAdapter.getInstance(this).findLocationEntity(model.getLocationId());
			}
		}
		mapView.onResume();
		mapView.initIfNeeded(this);

		// With no model but a custom route id, the route is fetched asynchronously under progress
		// dialog 1, and renderContent runs only from that callback.
		if ((model == null) && !TextUtils.isEmpty(customRouteId)) {
			getLocationEntityByCustomRouteID(customRouteId);
			DialogHelper.showDialog(this, 1);
		} else {
			renderContent();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		mapView.onSaveInstanceState(savedState);
		// Only the list position is saved; the routes themselves are reloaded by the adapter.
		savedState.putInt(SELECTED_ROUTE, selectedRoute);
		super.onSaveInstanceState(savedState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		selectedRoute = savedState.getInt(SELECTED_ROUTE);
		super.onRestoreInstanceState(savedState);
	}

	//region - - - - - - - - - - MessageBox - - - - - - - - - -

	private void registerBroadcastReceiver() {
		// Only the show and hide actions reach the message box, and the onStart/onStop pairing
		// stops delivery while the activity is stopped.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_show_error");
		intentFilter.addAction("msg_hide_error");

		LocalBroadcastManager.getInstance(this).registerReceiver(messageBox.broadcastReceiver, intentFilter);
	}

	private void unregisterBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageBox.broadcastReceiver);
	}

	@SuppressWarnings("incomplete-switch")
	private void handleMessageBoxClick(Bundle bundle) {
		// The action id is an ordinal of MessageAction, so senders must use ordinal(); a missing
		// key gives 0, the first constant.
		int action = bundle.getInt("click_action_id", 0);

		MessageBoxBroadcasts.MessageAction actionEnum = MessageBoxBroadcasts.MessageAction.values()[action];
		// Actions not listed here have no effect, but the box is dismissed in every case.
		switch (actionEnum) {
			case NetworkRestore:
			case RefreshAll:
				DialogHelper.showDialog(this, 1);
				adapter.resetContent();
				DialogHelper.showDialog(this, 1);
				break;
			case OpenGPSSettings:
				IntentFactory.sendLocationServicesIntent(this);
				break;
		}

		messageBox.dismiss();
	}

	//endregion

	// region - - - - - - - - - - View event handlers - - - - - - - - - -

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the edit-on-map screen is handled: the edited route is
		// saved, then its IAT is requested, then it is added to the list, and dialog 1 stays up
		// until one callback ends the chain.
		if (requestCode == ActivityRequest.RequestCode.REQUEST_CHANGE_ROUTE_ON_MAP.code()
		 && resultCode == RESULT_OK) {
			DialogHelper.showDialog(this, 1);

			MapRoutesInfo information = data.getParcelableExtra(IntentFactory.MAP_ROUTES_INFO);
			final CustomRoute route = information.getCustomRoute();
			CustomRouteManager.getInstance().saveCustomRoute(route, new CustomRouteManager.IOnResultListener() {
				@Override
				public void onError(CsEvent response) {
					DialogHelper.dismissDialog(1);
					MessageBoxBroadcasts.sendCSError(response.csStatus.csReason);
				}

				@Override
				public void onComplete() {
					route.requestIAT(new CustomRoute.IOnIATResultListener() {
						@Override
						public void onError(CustomRoute route, CsEvent event) {
							DialogHelper.dismissDialog(1);
							MessageBoxBroadcasts.sendWarningMessage(getString(R.string.error_cannot_determine_location));
						}

						@Override
						public void onComplete(CustomRoute customRoute) {
							DialogHelper.dismissDialog(1);
							// This is set before adding so the observer can pick the new route.
							// With 3 routes it becomes 4; once the list holds 4 items the observer
							// clamps it to min(4, 3) = 3, the last item.
							routeToSelect = adapter.getContent().size() + 1;
							adapter.addCustomRoute(customRoute);
						}
					}, 0L, false, false);
				}
			});
		}
	}

	@Override
	public void onAppBarBackClicked() {
		super.onAppBarBackClicked();
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Tapping the map overlay behaves the same as the start button.
		if (v.getId() == R.id.start_action || v.getId() == R.id.map_view_clicktarget) {
			start();
		} else if (v.getId() == R.id.share_action) {
			share();
		}
	}

	private void createCustomRoute() {
		// The route runs from the current location (no name, id -1) to the destination; it is only
		// opened for editing here, and saving happens in onActivityResult.
		CustomRoute route = new CustomRoute(new PointDescription(null, Globals.getCurrentLocation(), -1),
			                                new PointDescription(model.getLocationName(), model.getGeoPoint(), model.getLocationId()), null);
		IntentFactory.openEditRouteOnMapActivity(this, model, route);
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// A negative position is ignored.
		if (position < 0) {
			return;
		}
		// A null item is the entry that creates a custom route; the list check goes back to the
		// previous selection because this tap chooses no route.
		if (adapter.getItem(position) != null) {
			// The map shows only the tapped route, as a one-route collection displayed at index 0.
			RoutesCollection col = new RoutesCollection(model.getLocationId());
			col.add((JalterenRoute) adapter.getItem(position));
			mapView.setRoutes(col, 0);
			selectedRoute = position;
		} else {
			createCustomRoute();
			listView.setItemChecked(selectedRoute, true);
		}
	}

	private void start() {
		// Needs a destination, loaded routes and a selection; otherwise the tap does nothing.
		if ((model != null) && !adapter.isEmpty() && (selectedRoute >= 0)) {
			JalterenRoute route = (JalterenRoute) adapter.getItem(selectedRoute);

			// A route entity whose distance is below 0.2 only gets a warning instead of starting
			// navigation.
			if ((route.getRouteEntity() != null) && (route.getRouteEntity().getDistance() < 0.2)) {
				MessageBoxBroadcasts.sendWarningMessage(getString(R.string.places_you_here_label));
			} else {

				// Custom routes are passed as objects and are refused while the tracker reports
				// OffRoute; other routes are passed by list position.
				if (route.isCustom()) {
					if (((CustomRoute) route).getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
						MessageBoxBroadcasts.sendWarningMessage(getString(R.string.pretripnotification_offroute_message));
					} else {
						IntentFactory.sendMapIntent(this, model, (CustomRoute) route);
					}
				} else {
					IntentFactory.sendMapIntent(this, model, selectedRoute);
				}
			}
		}
	}

	private void share() {
		if ((model != null) && !adapter.isEmpty() && (selectedRoute >= 0)) {
			JalterenRoute route = (JalterenRoute) adapter.getItem(selectedRoute);
			// The button stays disabled until renderContent re-enables it, which onResume does on
			// return because share needs a non-null model.
			shareButton.setEnabled(false);
			IntentFactory.openShareEtaActivity(this, route, selectedRoute, model);
		}
	}

	// endregion

	// region - - - - - - - - - - Map - - - - - - - - - -

	@Override
	public void onGoogleMapReady(GoogleMap map) {
		mapView.enableTraffic(true);
		mapView.enableCurrentLocation(true);
		UiSettings uiSettings = map.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);

		// The traffic refresh is posted to the UI thread after the map settings are applied.
		this.runOnUiThread(new Runnable() {
			public void run() {
				mapView.refreshTraffic();
			}
		});
	}

	private void zoomToRoutes() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Zooming waits until the route is ready. Route drawing is enabled whether the
				// camera animation finishes or is cancelled, so the route appears either way.
				if (mapView.isRouteReady() == true) {
					mapView.zoomToRoutes(new GoogleMap.CancelableCallback() {
						@Override
						public void onFinish() {
							int finishZoom = (int) mapView.getZoomLevel();
							int beginZoom = (int) mapView.getMap().getCameraPosition().zoom;
							if (finishZoom != beginZoom) {
							}
							mapView.enableRoute(true);
						}

						@Override
						public void onCancel() {
							mapView.enableRoute(true);
						}
					});
				}
			}
		});
	}

	@Override
	public void onRouteBoundsCalculated(LatLngBounds bounds) {
		zoomToRoutes();
	}

	// endregion

	// region - - - - - - - - - - Private helpers - - - - - - - - - -

	private void renderContent() {
		shareButton.setEnabled(true);
		// With location services on, an empty adapter starts a load under dialog 1 and the
		// observer selects a route when it arrives. If content and a selection already exist, the
		// click is replayed after 300 ms so the list has laid out the child it needs.
		if (Globals.areLocationServicesEnabled) {
			if (adapter.getContent().isEmpty()) {
				DialogHelper.showDialog(this, 1);
				adapter.resetContent();
			} else if (selectedRoute >= 0) {
				listView.postDelayed(new Runnable() {
					public void run() {
						listView.performItemClick(listView.getChildAt(selectedRoute), selectedRoute, 0);
					}
				}, 300);
			}

			messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.LocationSevices);
		} else {
			MessageBoxBroadcasts.sendLocationServicekError();
		}

		// The destination marker is set whether or not location services are on.
		mapView.setDestinationPoint(GeoUtils.geoPointToLatLng(model.getGeoPoint()));
	}

	private void getLocationEntityByCustomRouteID(String customRouteID) {
		CustomRouteManager.getInstance().getRouteByRouteID(customRouteID, new IOnRoutesResultListener() {
			@Override
			public void onError(CsEvent response, boolean notifyUserAboutFailure) {
				DialogHelper.dismissDialog(1);
				MessageBoxBroadcasts.sendCSError(response.csStatus.csReason);
			}

			@Override
			public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure) {
				DialogHelper.dismissDialog(1);

				// The first route of the result is taken as the custom route and the destination
				// is derived from it; a null destination is reported as a server error, and
				// otherwise the adapter loads routes for it.
				CustomRoute route = (CustomRoute) routes.get(0);
				model = CustomRouteManager.getInstance().getLocationEntityForRoute(route);

				if (model == null) {
					MessageBoxBroadcasts.sendServerError();
				} else {
					adapter.setModel(model);
					renderContent();
				}
			}
		});
	}

	private class DataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();

			// Each content change reselects a route: for example, routeToSelect 5 with 2 routes
			// clicks position 1. With no routes the list is hidden.
			if (adapter.getContent().size() > 0) {
				listView.setVisibility(View.VISIBLE);
				routeToSelect = Math.min(routeToSelect, adapter.getContent().size() - 1);
				listView.performItemClick(listView.getChildAt(routeToSelect), routeToSelect, 0);
			} else {
				listView.setVisibility(View.GONE);
			}
		}
	}

	// endregion
}
