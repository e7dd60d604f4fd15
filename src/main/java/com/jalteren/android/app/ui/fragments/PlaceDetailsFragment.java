/*
 * Shows a dialog with one saved place and the routes from the device's last known location to it.
 * onCreate injects services and reads the place from the arguments. onCreateView then chooses one
 * of three paths: a "you are here" message, a refresher that onResume uses to load routes, or a
 * button that loads routes on demand. Route results arrive through onRoutes and onError, which
 * fill the route pager and the button row, and onRefreshData re-requests each loaded route in
 * place. A counter entry keyed by TAG is raised once per outstanding load and lowered on each
 * result, and onPause cancels all requests and removes that entry.
 */
package com.jalteren.android.app.ui.fragments;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.analytics.events.PlaceDetailsAnalyticsEvent;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.activities.NavigationActivity;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.android.app.ui.view.PlaceDetailsAlertView;
import com.jalteren.android.app.ui.view.RouteDetailsView;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.RefreshNotifier;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.TimeVariant;

import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.places.PlacesDetailRouteSelectedEvent;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteListener;
import app.ui.injection.CameraFullScreenFragment;
import app.util.CancellableRegistry;
import app.util.LocationUtils;
import app.util.RefCounter;

import jalteren.android.ui.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class PlaceDetailsFragment extends AppDialogFragment implements RefreshNotifier.OnRefreshListener, RouteListener {
    /**
     * Bundle keys for instance state; STATE_LAST_REFRESH_TS is instead written into the fragment's
     * arguments by onStop and read from them when a refresher is created.
     */
    private static final String STATE_INITIALLY_HAS_ALERT = "state_initially_has_alert";
    private static final String STATE_LOAD_ROUTE = "state_load_route";
    private static final String STATE_LAST_REFRESH_TS = "state_last_refresh_ts";
    private static final String STATE_ANALYTICS_EVENT = "state_analytics_event";
	/**
	 * Also the key under which the main route request and the idling counter entry are registered,
	 * so a new load can find and cancel the previous one.
	 */
	public static final String TAG = "_place_details_fragment";

	/**
	 * Argument key for the parceled SavedLocation passed to newInstance.
	 */
	private static final String LOCATION = "_place_details_fragment_location";
	private static final String SAVE_BUTTON_VISIBLE = "_place_details_fragment_save_button_view_visible";
	private static final String EDIT_FRAGMENT = "_place_edit_fragment";

	/** Service error id reported when the destination cannot be routed to. */
	private static final int ERROR_UNROUTABLE_WAYPOINT = 121;

	@BindView(R.id.location_address)
	public TextView locationAddress;
	@BindView(R.id.place_message)
	public TextView placeMessage;
	@BindView(R.id.buttons_container)
	public View buttonsContainer;
	@BindView(R.id.view_place_details_alert)
	public PlaceDetailsAlertView alertView;
	@BindView(R.id.route_details)
	public RouteDetailsView routeDetailsView;
	@BindView(R.id.route_btn)
	public View routeButton;
	@BindView(R.id.tbt_btn)
	public View tbtButton;
	@BindView(R.id.save_btn)
	public TextView saveButton;
	@BindView(R.id.load_routes_button)
	public TextView loadRoutesButton;
	/**
	 * Incremented when loadRoutes starts with no load already running under TAG, decremented by
	 * onRoutes and onError, and cleared for TAG in onPause.
	 */
	@Inject
	@Named("ReferencedCappuccinoIdlingResource")
    public RefCounter idlingResource;
	@Inject
    public RouteCache routeService;
	/**
	 * Holds cancellable requests: the main load under TAG and each per-route refresh under its
	 * route object.
	 */
	@Inject
	public CancellableRegistry routeRequests;
	@Inject
    public LeaderboardService leaderboardService;

	/**
	 * Place being shown; stays null when no arguments were set, and then the name, address and
	 * point getters return null and the edit item is hidden.
	 */
	public SavedLocation savedLocation;
    /**
     * Route origin, read once in onCreate; every later load and refresh reuses it, and
     * onRefreshData pauses refreshing when it is not a valid location.
     */
    public Location lastLocation;
    /**
     * Collects this screen's analytics, survives recreation through the saved state, and is
     * tracked in onDestroyView.
     */
    public PlaceDetailsAnalyticsEvent analyticsEvent;
    /**
     * Alert state when the screen was first shown, kept across recreation; onDestroyView compares
     * against it so only a change is recorded.
     */
    public boolean hasInitialAlert;
    /**
     * Non-null only once routes are meant to be loaded; onResume and onPause check it to decide
     * whether to load and to drive refreshing.
     */
    public RefreshNotifier refreshNotifier;
	/**
	 * Latest list from onRoutes; refresh callbacks replace its entries by position.
	 */
	public List<JalterenRoute> routes;

	/**
	 * Puts the place into the arguments, which the framework keeps when it recreates the fragment.
	 */
	public static PlaceDetailsFragment newInstance(SavedLocation location) {
        PlaceDetailsFragment fragment = new PlaceDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_place_detail;
    }

	@Override
	public int getDialogTheme() {
		return R.style.Place_Dialog_Edit;
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before leaderboardService is used two lines below.
		AppComponentHolder.INSTANCE.main().inject(this);
		final Bundle arguments = getArguments();
        if (arguments != null) {
            savedLocation = (SavedLocation) arguments.getParcelable(LOCATION);
        }
        leaderboardService.reportEvent(3);
        // Taken once here rather than on each load, so refreshed routes keep the same origin.
        lastLocation = LocationSource.getLastLocation(true);
	}

	@SuppressLint("RestrictedApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

        // The bound view fields and the toolbar are used right after super.onCreateView, so that
        // call must have set them.
        locationAddress.setText(getAddress());
		// Clearing first keeps items already on the toolbar from sitting beside the inflated place
		// menu.
		toolbar.getMenu().clear();
		toolbar.setNavigationIcon(2131230956);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		toolbar.setTitle(getName());
		toolbar.inflateMenu(R.menu.place_details_menu);
		// Sends toolbar menu clicks to onOptionsItemSelected, where the edit item is handled.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onOptionsItemSelected(item);
			}
		});
		// Editing needs a saved place, so the item is hidden when none was passed.
		toolbar.getMenu().findItem(R.id.edit).setVisible(savedLocation != null);

        // Three cases. At the destination, a message replaces the route view. Within range, or if
        // routes were showing before recreation, a refresher is created and onResume loads.
        // Otherwise, the user must press the load button.
        if (LocationUtils.isNearLastLocation(getGeoPoint())) {
            showMessage(2131231087, R.string.route_you_are_here);
            alertView.showTravelTimeError();
        } else if ((savedInstanceState != null && savedInstanceState.getBoolean(STATE_LOAD_ROUTE)) || !LocationUtils.isOver250MilesAway(getGeoPoint())) {
            // Created without resuming; onResume calls loadRoutes and resumeAutoRefresh.
            refreshNotifier = new RefreshNotifier(routeService.getRefreshInterval(), this);
            // Falls back to the current time when the arguments hold no timestamp; after any
            // onStop the stored value is 0.
            long lastTs = getArguments().getLong(STATE_LAST_REFRESH_TS, TimeVariant.get().getCurrentTimeMillisUtc());
            refreshNotifier.setLastUpdateTime(lastTs);
        } else {
            // Far destination: no request is made until onLoadRoutesClick.
            loadRoutesButton.setVisibility(View.VISIBLE);
            routeDetailsView.setVisibility(View.GONE);
            alertView.showTravelTimeError();
        }

        alertView.setFragmentManager(getFragmentManager());
        alertView.setOnAddAlertClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaderboardService.reportEvent(5);
			}
		});

        // Restoring keeps the event's data across recreation; a new event is made on first
        // creation or when none was saved.
        if (savedInstanceState != null) {
            analyticsEvent = (PlaceDetailsAnalyticsEvent) savedInstanceState.getParcelable(STATE_ANALYTICS_EVENT);
        }
        if (analyticsEvent == null) {
            analyticsEvent = new PlaceDetailsAnalyticsEvent();
        }
        // Re-enables the event, which onSaveInstanceState stored disabled.
        analyticsEvent.setEnabled(true);

        return v;
	}

	/**
	 * Bus event carrying a camera array and the index of the camera to open first in the
	 * full-screen viewer.
	 */
	public static final class CameraResult {

		public final int index;
		public final Camera[] cameras;

		public CameraResult(Camera[] cameras, int index) {
			this.index = index;
			this.cameras = cameras;
		}

		public static Camera[] getCameras(CameraResult result) {
			return result.cameras;
		}

		public static int getIndex(CameraResult result) {
			return result.index;
		}
	}

	/**
	 * Called by the otto bus when a CameraResult is posted; the viewer is shown on the activity's
	 * fragment manager, not this dialog's child manager.
	 */
	@com.squareup.otto.Subscribe
	public void onDisplayFullScreenCameraReceived(CameraResult result) {
		CameraFullScreenFragment.newInstance(CameraResult.getCameras(result),
				CameraResult.getIndex(result)).show(getActivity().getSupportFragmentManager(), CameraFullScreenFragment.TAG);
	}

	/**
	 * A route picked from the details view opens the map exactly as the route button does.
	 */
	@com.squareup.otto.Subscribe
	public void onPlacesDetailRouteSelectedEvent(PlacesDetailRouteSelectedEvent event) {
		onRouteClick();
	}

	/**
	 * Dismisses any edit dialog already shown under EDIT_FRAGMENT so only one is open, then shows
	 * a new one for the same place.
	 */
	public final void showEditDialog() {

		FragmentManager fm = getActivity().getSupportFragmentManager();
		final Fragment prev = fm.findFragmentByTag(EDIT_FRAGMENT);
		if (prev != null && prev instanceof DialogFragment) {
			((DialogFragment)prev).dismiss();
		}

		FragmentTransaction ft = fm.beginTransaction();

		PlaceEditFragment placeEditFragment = PlaceEditFragment.newInstance(savedLocation);

		placeEditFragment.show(ft, EDIT_FRAGMENT);
	}

	public final String getAddress() {
		return savedLocation != null ? savedLocation.getAddress() : null;
	}

	public final GeoPoint getGeoPoint() {
		return savedLocation != null ? savedLocation.getGeoPoint() : null;
	}

	public final String getName() {
		return savedLocation != null ? savedLocation.getName() : null;
	}

	/**
	 * Replaces the route area with an icon and text, and hides the route and turn-by-turn buttons
	 * while leaving the save button as it is.
	 */
	public final void showMessage(int iconRes, int textRes) {
		routeDetailsView.setVisibility(View.GONE);
		setActionButtonsVisible(false, false, null);
		placeMessage.setVisibility(View.VISIBLE);
		placeMessage.setText(textRes);
		placeMessage.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
	}

	/** A null argument leaves that button's visibility unchanged. */
	public final void setActionButtonsVisible(@Nullable Boolean showRouteButton,
										 @Nullable Boolean showTbtButton, @Nullable Boolean showSaveButton) {
		if (showRouteButton != null) {
			routeButton.setVisibility(showRouteButton ? View.VISIBLE : View.INVISIBLE);
		}
		if (showTbtButton != null) {
			tbtButton.setVisibility(showTbtButton ? View.VISIBLE : View.INVISIBLE);
		}
		if (showSaveButton != null) {
			saveButton.setVisibility(showSaveButton ? View.VISIBLE : View.INVISIBLE);
		}

		// The container becomes GONE only when none of the three buttons is VISIBLE; for example,
		// route and tbt set INVISIBLE plus an already invisible save button gives GONE, while one
		// visible button keeps it shown.
		boolean showBox = routeButton.getVisibility() == View.VISIBLE ||
				tbtButton.getVisibility() == View.VISIBLE ||
				saveButton.getVisibility() == View.VISIBLE;
		buttonsContainer.setVisibility(showBox ? View.VISIBLE : View.GONE);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Shows the edit dialog on the activity's manager before closing this dialog.
		if (item.getItemId() == R.id.edit){
			showEditDialog();
			dismiss();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Keeps the alert view bound to whichever route page is selected.
        routeDetailsView.setPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
                alertView.setRoute(routeDetailsView.getRoutes().get(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		alertView.setAlertStateListener(new PlaceDetailsAlertView.AlertStateListener() {
			@Override
			public void setBusy(boolean busy) {
				// Blocks saving while the alert view is busy.
				saveButton.setEnabled(!busy);
			}

			@Override
			public void setError(boolean error) {
				// true maps to the save-failed message and false to the remove-failed message.
				if (error) {
					makeSnackbar(R.string.places_snackbar_alert_save_failed);
				} else {
					makeSnackbar(R.string.places_snackbar_alert_remove_failed);
				}
			}

			@Override
			public void setDirty(boolean dirty) {
			    // A dirty alert shows the save button; passing null leaves the route and tbt
			    // buttons as they are.
			    updateButtons(PlaceDetailsFragment.this, null, null, dirty);
			}
		});

		if (savedLocation != null) {
		    alertView.bindLocation(savedLocation);
        }
		// A non-null route list must hold at least one route here, since get(0) is called.
		if (routeDetailsView.getRoutes() != null) {
		    alertView.setRoute(routeDetailsView.getRoutes().get(0));
        }

        // After recreation, restores save button visibility and the original alert flag; on first
        // creation the current alert state becomes the baseline.
        if (savedInstanceState != null) {
			setActionButtonsVisible(null, null, savedInstanceState.getBoolean(SAVE_BUTTON_VISIBLE));
            hasInitialAlert = savedInstanceState.getBoolean(STATE_INITIALLY_HAS_ALERT);
		} else {
		    hasInitialAlert = alertView.isAlertEnabled();
        }
	}

	/**
	 * Same refresher setup as the in-range branch of onCreateView, but it resumes the refresher
	 * and loads at once, since onResume will not run again for this click.
	 */
	@OnClick(R.id.load_routes_button)
	public void onLoadRoutesClick() {
        refreshNotifier = new RefreshNotifier(routeService.getRefreshInterval(), this);
        long lastTs = getArguments().getLong(STATE_LAST_REFRESH_TS, TimeVariant.get().getCurrentTimeMillisUtc());
        refreshNotifier.setLastUpdateTime(lastTs);
        refreshNotifier.resumeAutoRefresh();
        loadRoutesButton.setVisibility(View.GONE);
        routeDetailsView.setVisibility(View.VISIBLE);
        loadRoutes();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// saveButton is null once the binding is cleared, so view-based state is written only
		// while the views exist.
		if (saveButton != null) {
			outState.putBoolean(SAVE_BUTTON_VISIBLE, saveButton.getVisibility() == View.VISIBLE);
			outState.putBoolean(STATE_LOAD_ROUTE, routeDetailsView.getVisibility() ==  View.VISIBLE);
		}

		// Stored disabled. onCreateView re-enables it after restoring, and onResume when returning.
		analyticsEvent.setEnabled(false);
        outState.putParcelable(STATE_ANALYTICS_EVENT, analyticsEvent);
        outState.putBoolean(STATE_INITIALLY_HAS_ALERT, hasInitialAlert);
    }

	@Override
    public void onDestroyView() {
        // Records the alert on the event only when it differs from the initial state, then tracks
        // the event once each time the view is destroyed.
        if (hasInitialAlert != alertView.isAlertEnabled()) {
            analyticsEvent.setAlert(alertView.isAlertEnabled());
        }
        CompositeAnalyticsTracker.getInstance().track(analyticsEvent);
        super.onDestroyView();
    }

	@Override
	public void onResume() {
		super.onResume();
        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.PLACE_DETAILS);
        analyticsEvent.setEnabled(true);
        // Routes reload on every resume when a refresher exists, because onPause cancels any
        // request still in flight.
        if (refreshNotifier != null) {
            loadRoutes();
            refreshNotifier.resumeAutoRefresh();
        }
	}

    @OnClick(R.id.route_btn)
	public void onRouteClick() {
		final List<JalterenRoute> rr = routeDetailsView.getRoutes();
        // Without routes there is nothing to open, and the dialog stays.
        if ((rr == null) || rr.isEmpty())
            return;

		// Dismissed before launching; all routes are cached and passed by id, together with the
		// selected page index.
		dismiss();

		final String[] routeIds = routeService.cacheRoutes(rr);
        if (savedLocation != null) {
            RouteOnMapActivity.startWithRouteIds(getContext(), savedLocation,
                    routeIds, savedLocation.getName(), routeDetailsView.getSelectedRouteIndex());
        }
	}

	@OnClick(R.id.tbt_btn)
	public void onTbtClick() {
        final List<JalterenRoute> rr = routeDetailsView.getRoutes();
        if ((rr == null) || rr.isEmpty())
            return;

        dismiss();

        // Unlike the route button, this caches and hands on only the selected route.
        JalterenRoute route = rr.get(routeDetailsView.getSelectedRouteIndex());
        final String routeId = routeService.cacheRoute(route);
        if (savedLocation != null) {
            NavigationActivity.startWithSavedLocation(getActivity(), routeId,
                    savedLocation, savedLocation.getName(), null);
        }
	}

	@OnClick(R.id.save_btn)
	public void onSaveButtonClick() {
        // Save is delegated by posting an event on the inherited bus; this fragment does not save
        // the place itself.
        eventBus.post(new SaveClickEvent());
    }

	/**
	 * A load already running under TAG is cancelled, and the counter is left as is because that
	 * load already raised it; otherwise the counter is raised. Two calls in a row therefore give
	 * one increment.
	 */
	public final void loadRoutes() {
        routeDetailsView.showProgress();
        if (routeRequests.isRunning(TAG)) {
            routeRequests.cancel(TAG);
        } else {
            idlingResource.increment(TAG);
        }

        // Registered under TAG so the next loadRoutes or onPause can cancel it.
        routeRequests.put(TAG, routeService.getRoutes(GeoUtils.locationToLatLng(lastLocation),
                GeoUtils.geoPointToLatLng(getGeoPoint()), 1, this));
    }

    @Override
    public void onStop() {
        // The 0 stored here becomes the refresher's last update time the next time one is created
        // from the arguments.
        getArguments().putLong(STATE_LAST_REFRESH_TS, 0);
        super.onStop();
    }

	@Override
    public void onRoutes(List<JalterenRoute> jalterenRoutes) {
        // Results that arrive while the fragment is inactive change neither the views nor the
        // counter.
        if (isFragmentInactive()) {
            return;
        }

        routes = jalterenRoutes;
        if (routeDetailsView != null) {
            routeDetailsView.setRoutes(jalterenRoutes);
		}
        // With routes loaded, the route and tbt buttons show and the save button is hidden.
        setActionButtonsVisible(true, true, false);

        // Balances the increment made in loadRoutes.
        idlingResource.decrement(TAG);
    }

    /**
     * Single-route callbacks are not used by this screen.
     */
    @Override
    public void onRoute(JalterenRoute jalterenRoute, boolean major) {
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        if (isFragmentInactive()) {
            return;
        }

        routeDetailsView.hideProgress();

        alertView.showTravelTimeError();

        // Error id 121 gets its own message; all other errors share the generic one.
        if(ERROR_UNROUTABLE_WAYPOINT == error.getErrorId()){
            showMessage(2131231082, R.string.route_unroutable_waypoint);
        } else {
            showMessage(2131231082, R.string.route_unknown_service_error);
        }

        idlingResource.decrement(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels both the main load and the per-route refreshes, and removes the TAG counter
        // entry so no pending count remains while paused.
        routeRequests.cancelAll();
        idlingResource.remove(TAG);

        // Stops periodic refresh while paused and resets its last update time to 0; onResume
        // reloads and resumes it.
        if (refreshNotifier != null) {
            refreshNotifier.pauseAutoRefresh();
            refreshNotifier.setLastUpdateTime(0L);
        }
    }

    @Override
    public boolean onRefreshData(RefreshNotifier refreshNotifier) {
        if (!LocationUtils.isValidLocation(GeoUtils.locationToLatLng(lastLocation))) {
            refreshNotifier.pauseAutoRefresh();
            return false;
        }

        if (isFragmentInactive()) {
            return true;
        }

        if (routes == null) {
            return true;
        }

        // Each route is re-requested on its own; its position is captured as index so the reply
        // replaces the same slot. For example, the update for the second route goes to index 1.
        routeRequests.cancelAll();
        int routeIndex = 0;
        for (JalterenRoute route : routes) {
            final int index = routeIndex;
            routeRequests.put(route, routeService.getUpdatedRoute(route, null,
                    null, true, 0, new RouteListener() {
                        @Override
                        public void onRoutes(final List<JalterenRoute> routes) {
                            if (isFragmentInactive() || routes == null || routes.isEmpty()) {
                                return;
                            }

                            // The parameter shadows the routes field, so getRoutes is used to
                            // reach the field; only the first returned route is kept, and the
                            // whole list is pushed to the pager again.
                            getRoutes(PlaceDetailsFragment.this).set(index, routes.get(0));
                            routeDetailsView.setRoutes(getRoutes(PlaceDetailsFragment.this));
                        }

                        @Override
                        public void onRoute(JalterenRoute jalterenRoute, boolean major) {
                        }

                        @Override
                        public void onError(com.jalteren.sdk.Error error) {
                            // A refresh failure keeps the current routes and shows only a
                            // snackbar, whereas onError for the main load replaces the route view
                            // with a message.
                            alertView.showTravelTimeError();
                            if(ERROR_UNROUTABLE_WAYPOINT == error.getErrorId()){
                                makeSnackbar(R.string.route_unroutable_waypoint);
                            } else {
                                makeSnackbar(R.string.route_unknown_service_error);
                            }
                        }
                    }));

            routeIndex++;
        }

        return true;
    }

    /**
     * Static helper through which the anonymous alert listener reaches setActionButtonsVisible.
     */
    public static void updateButtons(PlaceDetailsFragment fragment, Boolean showRouteButton,
                               Boolean showTbtButton, Boolean showSaveButton) {
        fragment.setActionButtonsVisible(showRouteButton, showTbtButton, showSaveButton);
    }

    /**
     * Raw list, so the inner listener can call set() with an JalterenRoute.
     */
    public static List getRoutes(PlaceDetailsFragment fragment) {
        return fragment.routes;
    }

    /**
     * Posted by the save button; carries no data.
     */
    public static final class SaveClickEvent {
    }
}
