/*
 * Base activity that tracks whether network or location services are off, announces that single
 * error state on the injected event bus, and builds and shows snackbars through an
 * ErrorSnackbarManager. onCreate injects dependencies and wires the error presenter and a
 * permission-result subscriber. onStart registers the location, Wi-Fi and settings watchers,
 * requests location permissions, then checks both states, and onStop undoes those registrations.
 * Every watcher callback funnels into checkNetworkState or checkLocationState, which share
 * errorState. While errorState is set, every show method returns null instead of showing a
 * snackbar.
 */
package app.base.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.jalteren.android.app.App;
import com.jalteren.android.app.permissions.PermissionsRevokedException;
import com.jalteren.android.app.permissions.Rationale;
import com.jalteren.android.app.ui.error.ErrorEntity;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.analytics.CompositeAnalyticsTracker;

import app.di.AppComponentHolder;
import app.theme.DayNightFragment;
import app.error.AppDialogErrorPresenter;
import app.base.error.ErrorHandler;
import app.error.ErrorType;
import app.error.ErrorTypeHolder;
import app.error.snackbar.ErrorSnackbarManager;
import app.error.snackbar.SnackbarCallbackAdapter;
import app.error.snackbar.SnackbarErrorPresenter;
import app.error.snackbar.SnackbarErrorViewModelFactory;
import app.error.snackbar.SnackbarListener;
import app.leaderboard.LeaderboardManager;
import app.model.Listener;
import app.network.monitor.BaseStateReceiver;
import app.network.monitor.LocationReceiver;
import app.network.monitor.SettingsChecker;
import app.network.monitor.SettingsObserver;
import app.network.monitor.WifiConnectivityReceiver;
import app.permission.PermissionHelper;
import app.permission.PermissionResult;
import app.ui.settings.MapPreferences;

import com.nispok.snackbar.Snackbar;

import jalteren.android.ui.R;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Implements the watcher and snackbar callback interfaces itself, so it passes this to each
 * receiver and serves as the default snackbar action listener.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements
		LocationReceiver.LocationListener,
		SettingsObserver.OnSettingChangedListener,
		WifiConnectivityReceiver.ConnectivityListener,
		SnackbarListener,
		com.nispok.snackbar.listeners.ActionClickListener {

	/**
	 * Null until inject runs in onCreate; it is used both to post error events and to register
	 * subscribers.
	 */
	@Inject public Listener eventBus;

	@Inject public dagger.Lazy<LeaderboardManager> leaderboardManagerProvider;

	@Inject @Named("local") public MapPreferences localPreferences;

	/**
	 * These three are created in onStart and set to null in onStop, so they are non-null only
	 * between those calls.
	 */
	public WifiConnectivityReceiver wifiConnectivityReceiver;
	public BaseStateReceiver connectivityMonitor;
	public SettingsObserver settingsObserver;

	/**
	 * Holds at most one of NETWORK_OFF or LBS_OFF, and null means no error. Whichever error is
	 * recorded first stays until its own check clears it.
	 */
	public ErrorType errorState;
	public Object eventListener;
	public ErrorSnackbarManager snackbarHelper;
	public ErrorHandler errorHandler;
	public Rect bounds;
	/**
	 * Kept current by onSnackbarShow and onSnackbarDismiss, which the snackbar manager calls once
	 * onStart adds this activity as a listener.
	 */
	public boolean snackbarShown;
	public boolean resumed;

	/**
	 * Copy-on-write, so a listener may add or remove listeners from inside onActionClicked without
	 * the loop there throwing ConcurrentModificationException.
	 */
	public final CopyOnWriteArrayList<com.nispok.snackbar.listeners.ActionClickListener> snackbarListeners = new CopyOnWriteArrayList<>();


	public void addSnackbarListener(com.nispok.snackbar.listeners.ActionClickListener listener) {
		snackbarListeners.add(listener);
	}

	/**
	 * Posts an ErrorEntity only on the change into NETWORK_OFF and an ErrorTypeHolder only on the
	 * change out of it. Example: with the network off and errorState null, it sets NETWORK_OFF and
	 * posts once. A second call finds hasNetworkError true and posts nothing. Once the network is
	 * back, it clears errorState and posts the holder.
	 */
	public final void checkNetworkState() {
		final boolean enabled = SettingsChecker.isNetworkEnabled(this);

		if (!enabled) {
			// If errorState already holds LBS_OFF, the network error is neither recorded nor
			// posted.
			if (!hasNetworkError()) {
				errorState = ErrorType.NETWORK_OFF;
				eventBus.post(new ErrorEntity(ErrorType.NETWORK_OFF));
			}
		} else {
			if (errorState == ErrorType.NETWORK_OFF) {
				errorState = null;
				// Clearing also goes through post, but with an ErrorTypeHolder instead of an
				// ErrorEntity.
				eventBus.post(new ErrorTypeHolder(ErrorType.NETWORK_OFF));
			}
		}
	}

	/**
	 * Mirrors checkNetworkState for location. Because both methods share errorState, only the
	 * first of the two errors is recorded, and each method clears only the error it set.
	 */
	public final void checkLocationState() {
		final boolean enabled = SettingsChecker.isLocationEnabled(this);

		if (!enabled) {
			if (!hasNetworkError()) {
				errorState = ErrorType.LBS_OFF;
				eventBus.post(new ErrorEntity(ErrorType.LBS_OFF));
			}
		} else {
			if (errorState == ErrorType.LBS_OFF) {
				errorState = null;
				eventBus.post(new ErrorTypeHolder(ErrorType.LBS_OFF));
			}
		}
	}

	public final Snackbar makeSnackbar(int text) {
		return makeActionSnackbar(text, 0);
	}

	public final Snackbar makeActionSnackbar(int text, int action) {
		return makeActionSnackbarWithListener(text, action, null);
	}

	/**
	 * An action of 0 means no action button. With an action, a null customListener routes clicks
	 * to this activity, whose onActionClicked forwards them to every registered snackbar listener.
	 * The SnackbarCallbackAdapter reports show and dismiss events.
	 */
	public final Snackbar makeActionSnackbarWithListener(int text, int action, com.nispok.snackbar.listeners.ActionClickListener customListener) {

		final Snackbar snackbar = Snackbar.with(this);
		snackbar.text(text);
		snackbar.type(com.nispok.snackbar.enums.SnackbarType.MULTI_LINE);
		snackbar.eventListener(new SnackbarCallbackAdapter(this));


		if (action != 0) {
			snackbar.actionLabel(action);
			snackbar.actionColor(CompatUtils.getColor(this, R.color.accent));
			snackbar.actionListener((customListener != null) ? customListener : this);
		}

		return snackbar;
	}

	public final Snackbar makeTextSnackbar(String text) {
		return makeTextActionSnackbar(text, 0);
	}

	public final Snackbar makeTextActionSnackbar(String text, int action) {
		return makeTextActionSnackbarWithListener(text, action, null);
	}

	/**
	 * Same as makeActionSnackbarWithListener but takes literal text; action is still a resource
	 * id, with 0 meaning none.
	 */
	public final Snackbar makeTextActionSnackbarWithListener(String text, int action, com.nispok.snackbar.listeners.ActionClickListener customListener) {

		final Snackbar snackbar = Snackbar.with(this);
		snackbar.text(text);
		snackbar.type(com.nispok.snackbar.enums.SnackbarType.MULTI_LINE);
		snackbar.eventListener(new SnackbarCallbackAdapter(this));


		if (action != 0) {
			snackbar.actionLabel(action);
			snackbar.actionColor(CompatUtils.getColor(this, R.color.accent));
			snackbar.actionListener((customListener != null) ? customListener : this);
		}
		return snackbar;
	}


	public Snackbar getSnackbar() {
		return snackbarHelper.getCurrentSnackbar();
	}

	/**
	 * This subscriber is separate from the activity, so it stays on the bus from onCreate to
	 * onDestroy, while the activity itself is registered only between onStart and onStop.
	 */
	public final Object createPermissionListener() {
		return new Object() {
			@com.squareup.otto.Subscribe
			public void onRequestPermissionsResultEvent(PermissionResult permissionResult) {

				// Code 256 is the foreground location request made in onStart and 512 is the
				// background one; other codes are ignored. A foreground request that is not fully
				// granted finishes the activity.
				final int code = permissionResult.getRequestCode();

				if (code != 256) {
					if (code == 512) {
						// the answer does not matter, only the first request is tracked
						localPreferences.putBooleanPref("preference_permission_background_first_request", false);
					}
				} else if (!permissionResult.isAllGranted()) {
					finish();
				}
			}
		};
	}

	@Override
	public void onLocationStateChanged() {
		checkLocationState();
	}

	@Override
	public void onActionClicked(Snackbar snackbar) {
		// Null entries are skipped.
		for (final com.nispok.snackbar.listeners.ActionClickListener l : snackbarListeners) {
			if (l != null) {
				l.onActionClicked(snackbar);
			}
		}
	}

	/**
	 * Height of the snackbar area, as reported by the snackbar manager.
	 */
	public int getSnackbarId() {
		return snackbarHelper.getHeight();
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// restored without an initialized SDK: let the application handle it and abort
		if (!JalterenCore.isInitialized() && savedInstanceState != null) {
			((App) getApplication()).restartFromFirstRun();
			throw new PermissionsRevokedException();
		}

		// eventBus and localPreferences are assigned here; later steps rely on them.
		AppComponentHolder.INSTANCE.main().inject(this);

		// The manager, presenter and handler are built in this order because the presenter wraps
		// the manager and the handler wraps the presenter. The view model factory needs the
		// injected eventBus.
		snackbarHelper = new ErrorSnackbarManager(this);
		final SnackbarErrorPresenter errorPresenter = new AppDialogErrorPresenter(snackbarHelper);
		errorPresenter.setViewModelFactory(new SnackbarErrorViewModelFactory(errorPresenter, eventBus));

		errorHandler = new ErrorHandler(errorPresenter);

		eventListener = createPermissionListener();
		// Registered here and released in onDestroy through unregister.
		eventBus.register(eventListener);

		DayNightFragment.show(this);
	}

	@Override
	public void onDestroy() {
		// The null check and reset keep unregister from running when no listener was registered or
		// it was already released.
		if (eventListener != null) {
			eventBus.unregister(eventListener);
			eventListener = null;
		}

		// Analytics are flushed before super.onDestroy.
		CompositeAnalyticsTracker.getInstance().flush();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause and set after super.onResume, so isActivityResumed is true
		// only between those points.
		resumed = false;

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onSnackbarDismiss(Snackbar snackbar) {
		snackbarShown = false;
	}

	@Override
	public void onSnackbarShow(Snackbar snackbar) {
		snackbarShown = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		eventBus.register(this);

		// Registers for snackbar show and dismiss events, which keep snackbarShown current.
		snackbarHelper.addListener(this);

		connectivityMonitor = new LocationReceiver(this, this);
		connectivityMonitor.register();

		wifiConnectivityReceiver = new WifiConnectivityReceiver(this, this);
		wifiConnectivityReceiver.register();

		// Watches the keys from getSettingObservers; any change reaches onSettingChanged and
		// rechecks the network.
		settingsObserver = new SettingsObserver(this, this, getSettingObservers());
		settingsObserver.start();

		// Without foreground location permission, it asks with request code 256 and returns early,
		// so neither the background request nor the two state checks run during this onStart.
		if (!PermissionHelper.hasLocationPermissions(this)) {
			final String appName = getString(com.zendesk.sdk.R.string.app_name);

			final String[] locationPermissions = PermissionHelper.locationPermissions();

			final Rationale.Builder builder = new Rationale.Builder(this);
			builder.setTitle(getString(R.string.permission_rationale_sdk_title, appName));
			builder.setMessage(getString(R.string.permission_main_rationale_sdk, appName));
			builder.setNegativeText(R.string.permission_negative_sdk_text);
			builder.setShowNegativeButton(false);
			builder.setCancelable(true);


			PermissionHelper.requestIfNeeded(this, locationPermissions, 256, builder.build());

			return;
		}

		if (!PermissionHelper.hasBackgroundLocationPermission(this)
				&& (isBackgroundAllowed() || androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_BACKGROUND_LOCATION"))) {
			//On the first background request or when a rationale should be shown,
			// explain why background location is needed.

			final String appName = getString(com.zendesk.sdk.R.string.app_name);

			final String[] permissions = PermissionHelper.backgroundLocationPermissions();

			final Rationale.Builder rationale = new Rationale.Builder(this);
			rationale.setTitle(getString(R.string.permission_rationale_sdk_title, appName));
			rationale.setMessage(getString(R.string.permission_secondary_rationale_sdk, appName));
			rationale.setNegativeText(R.string.permission_disallow_text);
			rationale.setShowNegativeButton(true);
			rationale.setShowPositiveButton(true);

			// Code 512 makes the permission listener set the first-request preference to false,
			// whatever the answer.
			PermissionHelper.requestIfNeeded(this, permissions, 512, rationale.build());
		}

		// Location is checked before network, so when both are off, errorState ends up as LBS_OFF.
		checkLocationState();
		checkNetworkState();
	}

	@Override
	public void onStop() {
		// Releases the watchers and nulls them. The fields are dereferenced without checks, so
		// onStop relies on onStart having run.
		settingsObserver.stop();
		settingsObserver = null;

		wifiConnectivityReceiver.unregister();
		wifiConnectivityReceiver = null;

		connectivityMonitor.unregister();
		connectivityMonitor = null;

		snackbarHelper.removeListener(this);

		// Releases the registration made by eventBus.register(this) in onStart.
		eventBus.unregister(this);

		super.onStop();
	}

	/**
	 * Builds a new array on each call. Each entry names a Settings.Global key whose change
	 * triggers checkNetworkState.
	 */
	public final SettingsObserver.Setting[] getSettingObservers() {
		return new SettingsObserver.Setting[]{
				new SettingsObserver.Setting(Settings.Global.class, "airplane_mode_on"),
				new SettingsObserver.Setting(Settings.Global.class, "wifi_on"),
				new SettingsObserver.Setting(Settings.Global.class, "bluetooth_on"),
				new SettingsObserver.Setting(Settings.Global.class, "mobile_data")
		};
	}

	@Override
	public void onSettingChanged(SettingsObserver.Setting setting) {
		checkNetworkState();
	}

	public boolean isSnackbarShown() {
		return snackbarShown;
	}

	public boolean isBackgroundAllowed() {
		return localPreferences.isBackgroundPermissionFirstRequest();
	}


	public boolean hasNetworkError() {
		return (errorState != null);
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	public void attachListener(SnackbarListener listener) {
		snackbarHelper.addListener(listener);
	}


	public void removeSnackbarListener(com.nispok.snackbar.listeners.ActionClickListener snackbarListener) {
		snackbarListeners.remove(snackbarListener);
	}


	/**
	 * Each show method returns null while hasNetworkError is true, so callers must handle a null
	 * result. This variant colors the text as an error and picks an indefinite or long duration.
	 */
	public Snackbar showErrorSnackbar(int message, boolean isIndefinite) {


		if (hasNetworkError()) {
			return null;
		}

		// Make sure we have the right duration and text color for snackbars


		final Snackbar snackbar = makeSnackbar(message);
		snackbar.textColorResource(R.color.error);
		snackbar.duration(isIndefinite ? Snackbar.SnackbarDuration.LENGTH_INDEFINITE : Snackbar.SnackbarDuration.LENGTH_LONG);
		snackbar.type(com.nispok.snackbar.enums.SnackbarType.MULTI_LINE);

		snackbarHelper.show(snackbar);

		return snackbar;
	}

	/**
	 * Like showErrorSnackbar but with an action, and shown inside the given container through
	 * showInView.
	 */
	public Snackbar showErrorSnackbarWithAction(ViewGroup container,
										   int message,
										   int actionText,
										   boolean isIndefinite,
										   com.nispok.snackbar.listeners.ActionClickListener listener) {

		if (hasNetworkError()) {
			return null;
		}


		final Snackbar snackbar = makeActionSnackbarWithListener(message, actionText, listener);
		snackbar.textColorResource(R.color.error);
		snackbar.duration(isIndefinite ? Snackbar.SnackbarDuration.LENGTH_INDEFINITE : Snackbar.SnackbarDuration.LENGTH_LONG);
		snackbar.type(com.nispok.snackbar.enums.SnackbarType.MULTI_LINE);

		snackbarHelper.showInView(snackbar, container);

		return snackbar;
	}

	/**
	 * Uses only the defaults from makeSnackbar; no error text color or duration is set here.
	 */
	public Snackbar showErrorSnackbarResId(int message) {

		if (hasNetworkError()) {
			return null;
		}


		final Snackbar snackbar = makeSnackbar(message);

		snackbarHelper.show(snackbar);

		return snackbar;
	}

	public Snackbar showErrorSnackbarText(String message) {

		if (hasNetworkError()) {
			return null;
		}


		final Snackbar snackbar = makeTextSnackbar(message);
		snackbarHelper.show(snackbar);

		return snackbar;
	}

	public Snackbar showErrorSnackbarTextWithAction(String message, int actionText, com.nispok.snackbar.listeners.ActionClickListener listener) {

		if (hasNetworkError()) {
			return null;
		}


		final Snackbar snackbar = makeTextActionSnackbarWithListener(message, actionText, listener);
		snackbarHelper.show(snackbar);

		return snackbar;
	}

	/**
	 * Shown in snackbarHost with the makeActionSnackbarWithListener defaults, without error color
	 * or duration.
	 */
	public Snackbar showErrorSnackbarInGroup(ViewGroup snackbarHost,
										int message,
										int actionText,
										com.nispok.snackbar.listeners.ActionClickListener listener) {
		if (hasNetworkError()) {
			return null;
		}


		Snackbar snackbar = makeActionSnackbarWithListener(message, actionText, listener);
		snackbarHelper.showInView(snackbar, snackbarHost);
		return snackbar;
	}


	public void detachListener(SnackbarListener listener) {
		snackbarHelper.removeListener(listener);
	}


	/**
	 * Does nothing without an error. Otherwise it clears the error handler and posts the held
	 * error again as an ErrorEntity, so subscribers receive it anew.
	 */
	public void reportCurrentError() {
		if (!hasNetworkError()) {
			return;
		}

		errorHandler.clear();
		eventBus.post(new ErrorEntity(errorState));
	}

	@Override
	public void onConnectivityChanged() {
		checkNetworkState();
	}
}
