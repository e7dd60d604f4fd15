/*
 * Shows the map and alert settings screen and reports which settings changed while it was open.
 * onCreate injects the remote MapPreferences and copies each current value into the fragment
 * arguments as a snapshot. onDestroyView reads every value again, posts a separate event type for
 * each one that differs from the snapshot, and posts one RouteSettings event if any of them other
 * than units changed. onViewCreated shows the gas-station switch only for subscribers and posts a
 * visibility event just before the first draw. The arguments snapshot is the only state shared
 * between creation and destruction, so onCreate must run before onDestroyView.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;
import com.jalteren.sdk.utils.UserPreferences;

import app.analytics.settings.MapActiveLayersSetting;
import app.billing.PremiumChecker;
import app.di.AppComponentHolder;
import app.model.ActiveFlag;
import app.model.CountHolder;
import app.model.EmptyEvent;
import app.model.EnabledFlag;
import app.model.ExpandedFlag;
import app.model.FlagOption;
import app.model.IntOption;
import app.model.RouteSettings;
import app.model.SelectedFlag;
import app.model.VisibleFlag;
import app.ui.settings.MapPreferences;

import jalteren.android.ui.R;

import javax.inject.Inject;
import javax.inject.Named;

public final class PreferenceScreenMapAlertSettings extends PreferenceScreen {

	/**
	 * Each key is the base FRAGMENT_TAG plus a suffix and names an entry in this fragment's
	 * arguments bundle, not a stored preference.
	 */
	public static final String INCIDENT_DISPLAY_TYPE_KEY = PreferenceScreen.FRAGMENT_TAG + "_incident_display_type";
	public static final String CAMERAS_ENABLED_KEY = PreferenceScreen.FRAGMENT_TAG + "_cameras_enabled";
	public static final String DANGEROUS_SLOWDOWN_ENABLED_KEY = PreferenceScreen.FRAGMENT_TAG + "_dangerous_slowdown_enabled";
	public static final String PARKING_DISPLAY_KEY = PreferenceScreen.FRAGMENT_TAG + "_parking_display";
	public static final String GAS_STATION_DISPLAY_KEY = PreferenceScreen.FRAGMENT_TAG + "_gas_station_display";
	public static final String PLACES_DISPLAY_KEY = PreferenceScreen.FRAGMENT_TAG + "_places_display";
	public static final String UNITS_PREFERENCE_KEY = PreferenceScreen.FRAGMENT_TAG + "_units_preference";
	public static final String INCIDENT_ALERT_TYPE_KEY = PreferenceScreen.FRAGMENT_TAG + "_incident_alert_type";
	public static final String DANGEROUS_SLOWDOWN_ALERT_ENABLED_KEY = PreferenceScreen.FRAGMENT_TAG + "_dangerous_slowdown_alert_enabled";

	/**
	 * Filled by the inject call in onCreate and null before it.
	 */
	@Inject @Named("remote") public MapPreferences preferences;
	@Inject public PremiumChecker featureToggles;
	@BindView(R.id.switch_display_on_map_gas_stations) public PreferenceSwitch gasSettingDisplay;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppComponentHolder.INSTANCE.main().inject(this);
		// getArguments must not be null here, so the screen has to be created with an arguments
		// bundle. Alert flags 1 feed the incident display entry and flags 2 feed the incident
		// alert entry.
		getArguments().putInt(INCIDENT_DISPLAY_TYPE_KEY, preferences.getAlertFlags(1));
		getArguments().putBoolean(CAMERAS_ENABLED_KEY, preferences.isCameraAlertsEnabled());
		getArguments().putBoolean(DANGEROUS_SLOWDOWN_ENABLED_KEY, preferences.isSlowdownWarningOn());
		getArguments().putBoolean(DANGEROUS_SLOWDOWN_ALERT_ENABLED_KEY, preferences.isSlowdownAlertOn());
		getArguments().putBoolean(GAS_STATION_DISPLAY_KEY, preferences.isGasStationsShown());
		getArguments().putBoolean(PARKING_DISPLAY_KEY, preferences.isParkingShown());
		getArguments().putBoolean(PLACES_DISPLAY_KEY, preferences.isPlacesShown());
		getArguments().putSerializable(UNITS_PREFERENCE_KEY, preferences.getUnits());
		getArguments().putSerializable(INCIDENT_ALERT_TYPE_KEY, preferences.getAlertFlags(2));
		getArguments().putSerializable(DANGEROUS_SLOWDOWN_ALERT_ENABLED_KEY, preferences.isSlowdownAlertOn());
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_preference_screen_map_alert_settings;
	}

	@Override
	public void onDestroyView() {
		// Units are compared as enum references. A change pushes the new unit into UserPreferences
		// and posts EmptyEvent, but does not set isSettingsChanged, so units alone never trigger
		// the RouteSettings event.
		boolean isSettingsChanged = false;
		final UserPreferences.Unit unit = (UserPreferences.Unit) getArguments().getSerializable(UNITS_PREFERENCE_KEY);
		final UserPreferences.Unit userPreferencesSetting = preferences.getUnits();
		if (unit != userPreferencesSetting) {
			UserPreferences.setSettingUnits(userPreferencesSetting);
			eventBus.post(new EmptyEvent());
		}

		// Each block below compares the snapshot with the current value and posts its own event
		// type carrying the new value; for example, parking going from false to true posts
		// SelectedFlag(true) and sets isSettingsChanged.
		final int incidentDisplayType = getArguments().getInt(INCIDENT_DISPLAY_TYPE_KEY);
		final int settingIncidentDisplayType = preferences.getAlertFlags(1);
		if (incidentDisplayType != settingIncidentDisplayType) {
			eventBus.post(new CountHolder(settingIncidentDisplayType));
			isSettingsChanged = true;
		}

		final boolean parkingDisplayEnabled = getArguments().getBoolean(PARKING_DISPLAY_KEY);
		final boolean isParkingDisplayEnabled = preferences.isParkingShown();
		if (parkingDisplayEnabled != isParkingDisplayEnabled) {
			eventBus.post(new SelectedFlag(isParkingDisplayEnabled));
			isSettingsChanged = true;
		}

		final boolean areCamerasEnabled = getArguments().getBoolean(CAMERAS_ENABLED_KEY);
		final boolean areCameraAlertsEnabled = preferences.isCameraAlertsEnabled();
		if (areCamerasEnabled != areCameraAlertsEnabled) {
			eventBus.post(new EnabledFlag(areCameraAlertsEnabled));
			isSettingsChanged = true;
		}

		final boolean isDangerousSlowdownEnabled = getArguments().getBoolean(DANGEROUS_SLOWDOWN_ENABLED_KEY);
		final boolean isSlowdownWarningOn = preferences.isSlowdownWarningOn();
		if (isDangerousSlowdownEnabled != isSlowdownWarningOn) {
			eventBus.post(new VisibleFlag(isSlowdownWarningOn));
			isSettingsChanged = true;
		}

		final boolean isGasEnabled = getArguments().getBoolean(GAS_STATION_DISPLAY_KEY);
		final boolean isGasStationsShown = preferences.isGasStationsShown();
		if (isGasEnabled != isGasStationsShown) {
			eventBus.post(new ActiveFlag(isGasStationsShown));
			isSettingsChanged = true;
		}

		final boolean isPlacesEnabled = getArguments().getBoolean(PLACES_DISPLAY_KEY);
		final boolean isPlacesShown = preferences.isPlacesShown();
		if (isPlacesEnabled != isPlacesShown) {
			eventBus.post(new ExpandedFlag(isPlacesShown));
			isSettingsChanged = true;
		}

		final int incidentAlertType = getArguments().getInt(INCIDENT_ALERT_TYPE_KEY);
		final int settingIncidentAlertType = preferences.getAlertFlags(2);
		if (incidentAlertType != settingIncidentAlertType) {
			eventBus.post(new IntOption(settingIncidentAlertType));
			isSettingsChanged = true;
		}

		final boolean isDangerousSlowdownAlertEnabled = getArguments().getBoolean(DANGEROUS_SLOWDOWN_ALERT_ENABLED_KEY);
		final boolean isSlowdownAlertOn = preferences.isSlowdownAlertOn();
		if (isDangerousSlowdownAlertEnabled != isSlowdownAlertOn) {
			eventBus.post(new FlagOption(isSlowdownAlertOn));
			isSettingsChanged = true;
		}

		// Only one RouteSettings event is posted, however many of the layer settings changed.
		if (isSettingsChanged) {
			eventBus.post(new RouteSettings(new MapActiveLayersSetting()));
		}

		super.onDestroyView();
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (toolbar != null) {
			toolbar.setTitle(R.string.preference_map_alert_settings);
		}
		// Non-subscribers get no change here, so the switch keeps whatever visibility the layout
		// gives it.
		if (featureToggles.isSubscribed()) {
			gasSettingDisplay.setVisibility(View.VISIBLE);
		}
		// The listener removes itself before posting, so the event fires once, on the first
		// pre-draw after layout; returning true lets that draw go ahead.
		final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				eventBus.post(new MapAlertPreferenceScreenVisibleEvent());
				return true;
			}
		};
		view.getViewTreeObserver().addOnPreDrawListener(listener);
	}

	/**
	 * Carries no data; its type alone tells subscribers that the screen is laid out and about to
	 * draw.
	 */
	public static class MapAlertPreferenceScreenVisibleEvent {
	}

}
