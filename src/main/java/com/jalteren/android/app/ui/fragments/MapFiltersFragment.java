/*
 * Shows a panel of map filter toggles, saves each toggle as soon as it is tapped, and reports the
 * net changes when the panel's view is destroyed. onCreateView injects the preferences, the
 * gasFeature checker, the event bus and the leaderboard service, then binds the views.
 * onViewCreated snapshots the current filter values and selects the buttons from preferences. Each
 * click flips its button and writes a preference. onDestroyView compares the preferences with the
 * snapshot, posts one event per changed filter, and if anything changed reports to the leaderboard
 * service and posts a RouteSettings event.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.billing.PremiumChecker;
import app.di.AppComponentHolder;
import app.analytics.settings.MapActiveLayersSetting;
import app.model.ActiveFlag;
import app.model.CountHolder;
import app.model.EnabledFlag;
import app.model.ExpandedFlag;
import app.model.Listener;
import app.model.LocationHolder;
import app.model.RouteSettings;
import app.model.SelectedFlag;
import app.model.VisibleFlag;
import app.ui.settings.MapPreferences;

import jalteren.android.ui.R;

import javax.inject.Inject;
import javax.inject.Named;

public class MapFiltersFragment extends Fragment {
    public static final String TAG = MapFiltersFragment.class.getName();
    /**
     * Source of every filter value read and written here, both the alert bit flags and the boolean
     * layer settings.
     */
    @Inject
    @Named("remote")
    public MapPreferences preferences;
    /**
     * Only isSubscribed() is used, to decide whether the gas button stays visible.
     */
    @Inject
    public PremiumChecker gasFeature;
    @Inject
    public Listener eventBus;
    @Inject
    public LeaderboardService leaderboardService;

    @BindView(R.id.map_filter_accident)
    public TextView accidentButton;

    @BindView(R.id.map_filter_closure)
    public TextView roadClosureButton;

    @BindView(R.id.map_filter_hazard)
    public TextView hazardButton;

    @BindView(R.id.map_filter_dslowdown)
    public TextView dangerousSlowdownButton;

    @BindView(R.id.map_filter_congestion)
    public TextView congestionButton;

    @BindView(R.id.map_filter_construction)
    public TextView constructionButton;

    @BindView(R.id.map_filter_event)
    public TextView eventButton;

    @BindView(R.id.map_filter_police)
    public TextView policeButton;

    @BindView(R.id.map_filter_weather)
    public TextView weatherButton;

    @BindView(R.id.map_filter_lot)
    public TextView parkingButton;

    @BindView(R.id.map_filter_gas)
    public TextView gasButton;

    @BindView(R.id.map_filter_saved)
    public TextView savedPlaceButton;

    @BindView(R.id.map_filter_camera)
    public TextView cameraButton;

    /**
     * Set by ButterKnife.bind in onCreateView and released first thing in onDestroyView.
     */
    public Unbinder unbinder;

    /**
     * Snapshot of the alert flags and five layer booleans, taken in onViewCreated; onDestroyView
     * diffs current preferences against it to choose which events to post.
     */
    public int savedFilterFlags;
    public boolean savedCameraFilter;
    public boolean savedSlowdownFilter;
    public boolean savedGasFilter;
    public boolean savedParkingFilter;
    public boolean savedPlaceFilter;


    /**
     * Eight alert buttons read one bit each of getAlertFlags(1): construction 1, event 2,
     * congestion 4, accident 8, weather 0x10, police 0x20, hazard 0x40, closure 0x80; the other
     * five read boolean preferences. For example flags 0x0C select only congestion and accident.
     */
    public final void applyFilterState() {
        // Without a subscription the gas button is hidden; nothing in this class shows it again.
        if (!gasFeature.isSubscribed()) {
            gasButton.setVisibility(View.GONE);
        }

        // each alert type is one bit of the map alert flags
        int flags = preferences.getAlertFlags(1);

        accidentButton.setSelected((flags & 8) != 0);

        roadClosureButton.setSelected((flags & 0x80) != 0);
        hazardButton.setSelected((flags & 0x40) != 0);

        congestionButton.setSelected((flags & 4) != 0);
        constructionButton.setSelected((flags & 1) != 0);
        eventButton.setSelected((flags & 2) != 0);
        policeButton.setSelected((flags & 0x20) != 0);

        weatherButton.setSelected((flags & 0x10) != 0);
        parkingButton.setSelected(preferences.isParkingShown());
        gasButton.setSelected(preferences.isGasStationsShown());
        savedPlaceButton.setSelected(preferences.isPlacesShown());

        cameraButton.setSelected(preferences.isCameraAlertsEnabled());
        dangerousSlowdownButton.setSelected(preferences.isSlowdownWarningOn());
    }

    @OnClick(R.id.map_filter_accident)
    public void onAccidentFilterClicked() {
        // Each handler flips the button's current selection, so the view supplies the new value;
        // the eight alert filters and dangerous slowdown write through savePreference, which
        // changes only the lowest bit of their own int preference.
        final boolean isEnabled = !accidentButton.isSelected();
        accidentButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_accident", isEnabled);
    }

    @OnClick(R.id.map_filter_closure)
    public void onRoadClosuresFilterClicked() {
        final boolean isEnabled = !roadClosureButton.isSelected();
        roadClosureButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_closure", isEnabled);
    }

    @OnClick(R.id.map_filter_hazard)
    public void onHazardFilterClicked() {
        final boolean isEnabled = !hazardButton.isSelected();
        hazardButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_hazard", isEnabled);
    }

    @OnClick(R.id.map_filter_dslowdown)
    public void onDSlowDownFilterClicked() {
        final boolean isEnabled = !dangerousSlowdownButton.isSelected();
        dangerousSlowdownButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_dangerous_slowdown", isEnabled);
    }

    @OnClick(R.id.map_filter_congestion)
    public void onCongestionFilterClicked() {
        final boolean isEnabled = !congestionButton.isSelected();
        congestionButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_congestion", isEnabled);
    }

    @OnClick(R.id.map_filter_construction)
    public void onConstructionFilterClicked() {
        final boolean isEnabled = !constructionButton.isSelected();
        constructionButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_construction", isEnabled);
    }

    @OnClick(R.id.map_filter_event)
    public void onEventFilterClicked() {
        final boolean isEnabled = !eventButton.isSelected();
        eventButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_event", isEnabled);
    }

    @OnClick(R.id.map_filter_police)
    public void onPoliceFilterClicked() {
        final boolean isEnabled = !policeButton.isSelected();
        policeButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_police", isEnabled);
    }

    @OnClick(R.id.map_filter_weather)
    public void onWeatherFilterClicked() {
        final boolean isEnabled = !weatherButton.isSelected();
        weatherButton.setSelected(isEnabled);
        savePreference("default_preference_map_alert_settings_weather", isEnabled);
    }

    @OnClick(R.id.map_filter_lot)
    public void onParkingFilterClicked() {
        final boolean isEnabled = !parkingButton.isSelected();
        parkingButton.setSelected(isEnabled);
        // The four layer filters, parking, gas stations, places and camera, store a plain boolean
        // instead of a bit.
        preferences.putBooleanPref("default_preference_map_alert_settings_parking", isEnabled);
    }

    @OnClick(R.id.map_filter_gas)
    public void onGasStationFilterClicked() {
        final boolean isEnabled = !gasButton.isSelected();
        gasButton.setSelected(isEnabled);
        preferences.putBooleanPref("default_preference_map_alert_settings_gas_stations", isEnabled);
    }

    @OnClick(R.id.map_filter_saved)
    public void onSavedPlaceFilterClicked() {
        final boolean isEnabled = !savedPlaceButton.isSelected();
        savedPlaceButton.setSelected(isEnabled);
        preferences.putBooleanPref("default_preference_map_alert_settings_places", isEnabled);
    }

    @OnClick(R.id.map_filter_camera)
    public void onCameraButtonFilterClicked() {
        final boolean isEnabled = !cameraButton.isSelected();
        cameraButton.setSelected(isEnabled);
        preferences.putBooleanPref("default_preference_map_alert_settings_camera", isEnabled);
    }

    /**
     * Posts a LocationHolder carrying null on the event bus; the panel's filters are left
     * unchanged.
     */
    @OnClick(2131296670)
    public void onTrafficForecastClicked() {
        eventBus.post(new LocationHolder(null));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Injection runs before inflation and binding, so preferences and the other fields are set
        // by the time onViewCreated reads them.
        AppComponentHolder.INSTANCE.main().inject(this);

        final View rootView = inflater.inflate(R.layout.fragment_map_filters, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taken once per view creation; later clicks change the preferences but not these fields.
        savedFilterFlags = preferences.getAlertFlags(1);
        savedCameraFilter = preferences.isCameraAlertsEnabled();
        savedGasFilter = preferences.isGasStationsShown();
        savedParkingFilter = preferences.isParkingShown();
        savedPlaceFilter = preferences.isPlacesShown();
        savedSlowdownFilter = preferences.isSlowdownWarningOn();

        // One-shot pre-draw listener: it removes itself on the first call, then asks MainActivity
        // to adjust its tab height before the panel's first frame; returning true lets that frame
        // draw.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setupTabsHeight(2131230964);
                }
                return true;
            }
        });

        applyFilterState();
    }

    // sets or clears the lowest bit of the stored int preference
    public final void savePreference(final String name, final boolean enabled) {
        // A missing preference counts as 0. Example: a stored 6 becomes 7 when enabled and returns
        // to 6 when disabled, with the other bits kept.
        int flags = preferences.getInt(name, 0);
        if (enabled) {
            preferences.putIntPref(name, flags | 1);
        } else {
            preferences.putIntPref(name, flags & (~1));
        }
    }

    @Override
    public void onDestroyView() {
        // Bindings are released first; everything below reads preferences only, not views.
        unbinder.unbind();
        // Counterpart of the pre-draw call in onViewCreated, setting MainActivity's tab height
        // again as the panel goes away.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupTabsHeight(2131230990);
        }
        boolean reportEvent = false;

        // post an event for every filter changed since the view was created
        final int filterFlags = preferences.getAlertFlags(1);
        // The whole flag word is compared, so two toggles that cancel out post nothing, and any
        // net change posts one CountHolder carrying the new flags.
        if (savedFilterFlags != filterFlags) {
            eventBus.post(new CountHolder(filterFlags));
            reportEvent = true;
        }
        // Each boolean filter has its own event type carrying the new value: slowdown VisibleFlag,
        // parking SelectedFlag, camera EnabledFlag, gas ActiveFlag, places ExpandedFlag.
        final boolean slowdownFilter = preferences.isSlowdownWarningOn();
        if (savedSlowdownFilter != slowdownFilter) {
            eventBus.post(new VisibleFlag(slowdownFilter));
            reportEvent = true;
        }

        final boolean parkingFilter = preferences.isParkingShown();
        if (savedParkingFilter != parkingFilter) {
            eventBus.post(new SelectedFlag(parkingFilter));
            reportEvent = true;
        }

        final boolean cameraFilter = preferences.isCameraAlertsEnabled();
        if (savedCameraFilter != cameraFilter) {
            eventBus.post(new EnabledFlag(cameraFilter));
            reportEvent = true;
        }

        final boolean gasFilter = preferences.isGasStationsShown();
        if (savedGasFilter != gasFilter) {
            eventBus.post(new ActiveFlag(gasFilter));
            reportEvent = true;
        }

        final boolean placeFilter = preferences.isPlacesShown();
        if (savedPlaceFilter != placeFilter) {
            eventBus.post(new ExpandedFlag(placeFilter));
            reportEvent = true;
        }

        // Sent at most once per destroyed view, however many filters changed.
        if (reportEvent) {
            leaderboardService.reportEvent(4);
            eventBus.post(new RouteSettings(new MapActiveLayersSetting()));
        }

        super.onDestroyView();
    }
}
