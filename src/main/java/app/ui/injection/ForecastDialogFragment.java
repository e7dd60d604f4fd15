/*
 * Shows a dialog with a map that has its traffic overlay on, and a forecast bar below it, and
 * redraws the traffic tiles for the time picked in the bar. show() replaces any dialog already
 * under DIALOG_TAG and passes the map centre in the arguments. onViewCreated adds or finds the two
 * child fragments and subscribes to both. onMapReady moves the camera and draws the tiles, and
 * each bar selection redraws them. The map centre and the selected time live in the arguments
 * bundle: onSaveInstanceState updates it, and onCreate and onMapReady read it back after
 * recreation.
 */
package app.ui.injection;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.android.app.ui.fragments.ForecastBarFragment;
import com.jalteren.sdk.ui.map.MapFragmentBase;

import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import app.forecast.hourly.ForecastEntry;

import jalteren.android.ui.R;

import java.util.Date;

public class ForecastDialogFragment extends AppDialogFragment
        implements com.google.android.gms.maps.OnMapReadyCallback,
        ForecastBarFragment.OnForecastSelectedListener {

    /**
     * Built from the class name, so the tag belongs to this dialog class alone; FORECAST_TAG is
     * derived from it.
     */
    public static final String DIALOG_TAG =
            "dialog_" + ForecastDialogFragment.class.getName();
    /**
     * Tag for the forecast bar child fragment, used both when adding it and when finding it again
     * after recreation.
     */
    public static final String FORECAST_TAG = DIALOG_TAG + "_forecast";

    public MapFragmentBase mapFragment;
    public ForecastBarFragment forecastBarFragment;

    /**
     * Forecast time for the traffic tiles, or null for none; refreshTrafficTiles resets it to null
     * when it lies in the past.
     */
    public Date selectedTime;

    public static ForecastDialogFragment show(final androidx.fragment.app.FragmentActivity activity,
                                              final LatLng center,
                                              final Bundle extras) {

        final androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        // Dismissing an existing dialog under the same tag means a second call replaces the first
        // dialog rather than stacking another.
        Fragment dialog = fm.findFragmentByTag(DIALOG_TAG);
        if (dialog != null && dialog instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) dialog).dismiss();
        }

        final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        dialog = new ForecastDialogFragment();
        // A caller's bundle is used as is, so "_map_center" is written into the caller's own
        // extras, which then become this fragment's arguments.
        Bundle arguments = extras;
        if (arguments == null) {
            arguments = new Bundle();
        }

        arguments.putParcelable("_map_center", center);

        dialog.setArguments(arguments);
        ((androidx.fragment.app.DialogFragment) dialog).show(ft, DIALOG_TAG);

        return (ForecastDialogFragment) dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_forecast_dialog;
    }

    @Override
    public int getDialogTheme() {
        return R.style.Forecast_Dialog;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog and its window exist by this point in the lifecycle, so the slide animation
        // is set on the window here.
        this.getDialog().getWindow().setWindowAnimations(R.style.BottomSlideAnimation);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The key is present only if onSaveInstanceState stored it earlier or the caller put
            // epoch milliseconds into the extras passed to show().
            if (getArguments().containsKey("_selected_time")) {
                selectedTime = new Date(getArguments().getLong("_selected_time"));
            }
        }

    }

    @Override
    public void onForecastSelected(final ForecastEntry entry) {
        // The entry's time in milliseconds becomes the selection; refreshTrafficTiles may clear it
        // again if that time has already passed.
        selectedTime = new Date(entry.getTimeMillis());

        refreshTrafficTiles();
    }

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap map) {
        // Holds either the centre given to show() or the camera position saved by
        // onSaveInstanceState before a recreation.
        final LatLng center = getArguments().getParcelable("_map_center");
        mapFragment.animateToLocation(center, null, 0f, 0f);
        refreshTrafficTiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.TRAFFIC_FORECAST);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current map center
        final LatLng position = mapFragment != null ? mapFragment.getCameraPosition() : null;
        // Written into the arguments rather than outState, because arguments are kept with the
        // fragment and are what onMapReady and onCreate read; a null camera position keeps the
        // previous centre.
        if (position != null) {
            getArguments().putParcelable("_map_center", position);
        }

        if (selectedTime != null) {
            getArguments().putLong("_selected_time", selectedTime.getTime());
        }
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar is configured only when the base class supplied one; its navigation button
        // dismisses the dialog.
        if (toolbar != null) {
            toolbar.setTitle(R.string.forecast_dialog_title);
            toolbar.setNavigationIcon(2131230964);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });
        }

        final androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        mapFragment = (MapFragmentBase) fm
                .findFragmentByTag(MapFragmentBase.class.getName());

        // On first creation neither child exists, so both are created here; after recreation the
        // child manager restores them under their tags and this branch is skipped.
        if (mapFragment == null) {
            mapFragment = new MapFragmentBase();
            // Kept in the field directly because commit() runs asynchronously, so a lookup by tag
            // right after it could still return null.
            forecastBarFragment = ForecastBarFragment.newInstance(false);

            final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.map_container,
                    mapFragment,
                    MapFragmentBase.class.getName());
            ft.add(R.id.forecast_container,
                    forecastBarFragment,
                    FORECAST_TAG);
            ft.commit();
        }

        // These settings run on every view creation, so a new map fragment and a restored one end
        // up configured the same way.
        mapFragment.setGesturesEnabled(true);
        // Registers for onMapReady, which reads the centre from the arguments and does the first
        // tile refresh.
        mapFragment.addOnMapReadyListener(this);
        mapFragment.enableCurrentLocationTracking(false);
        mapFragment.setTrafficOverlayVisible(true);

        mapFragment.setOnMapClickListener(null);

        // Only reached after recreation, when the bar came back from the child manager instead of
        // being created above.
        if (forecastBarFragment == null) {
            forecastBarFragment = (ForecastBarFragment) fm.findFragmentByTag(FORECAST_TAG);
        }

        forecastBarFragment.setOnForecastSelectedListener(this);
    }

    /**
     * A selected time earlier than now is dropped to null before the map is updated; for example,
     * an entry one minute in the past passes null to updateTrafficTilesForTime.
     */
    public final void refreshTrafficTiles() {
        if (selectedTime != null
                // History
                && selectedTime.before(new Date())) {
            selectedTime = null;
        }

        // The time is handed over before the refresh so that the reloaded tiles use it.
        mapFragment.updateTrafficTilesForTime(selectedTime);
        mapFragment.refreshTrafficTiles();
    }
}
