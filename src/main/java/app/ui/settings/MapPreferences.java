/*
 * Reads and writes app settings on top of abstract typed storage that subclasses provide
 * (getBoolean, getInt, getString, contains and the put methods). Boolean settings take their
 * defaults from resources or literals. Enum settings are stored as ordinals. Alert settings are
 * ints wrapped in Flags and tested through hasFlag; the same key is asked about different type
 * values to answer map, route and alert questions. handleAction sends a DeepLink either to a
 * dialog screen or to a URL, then posts PreferenceActionEvent on the bus that postSearchQuery also
 * uses.
 */
package app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.Fragment;

import app.model.Listener;

import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreen;
import com.jalteren.sdk.IFilter;
import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Incident.IncidentType;
import com.jalteren.sdk.ui.chrometabs.ChromeTabsHelper;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.UserPreferences;

import jalteren.android.ui.R;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public abstract class MapPreferences {

    /**
     * handleAction reads type: for "screen", link is a fragment class name; for "url", link is a
     * URI string.
     */
    public static final class DeepLink {
        public final String title;
        public final String type;
        public final String link;

        public DeepLink(String title, String type, String link) {
            this.title = title;
            this.type = type;
            this.link = link;
        }

        /**
         * Only title and type are checked, so a valid link may still have an empty link field.
         */
        public final boolean isValid() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(type);
        }

    }

    public Context context;

    public Listener eventBus;

    public MapPreferences(Context context, Listener eventBus) {
        this.context = context;
        this.eventBus = eventBus;
    }

    public abstract boolean getBoolean(String key, boolean defaultValue);

    public abstract int getInt(String key, int defaultValue);

    public abstract String getString(String key);

    public abstract boolean contains(String key);

    public abstract void putBooleanPref(String key, boolean value);

    public abstract void putStringPref(String key, String value);

    public abstract void putIntPref(String key, int value);

    public void postSearchQuery(String query) {
        eventBus.post(new SearchQueryEvent(query));
    }

    /**
     * Invalid or null links are ignored entirely. A valid link whose type is neither "screen" nor
     * "url", such as "other", runs no branch but still posts the event.
     */
    public void handleAction(Context context, DeepLink link) {
        if (link == null || !link.isValid()) {
            return;
        }

        // Switching on a String throws on null, but isValid has already rejected an empty or null
        // type.
        switch (link.type) {
            case "screen":
                showDialogScreen(context, link);
                break;
            case "url":
                openUrlLink(context, link);
                break;
        }

        eventBus.post(new PreferenceActionEvent(link));
    }

    /**
     * Does nothing unless the context is a androidx.fragment.app.FragmentActivity. Any dialog already under
     * PreferenceScreen.FRAGMENT_TAG is dismissed first so only one screen holds that tag.
     * link.link is used as a fragment class name and must be an AppDialogFragment, or the cast
     * throws.
     */
    public final void showDialogScreen(Context appContext, DeepLink link) {
        if (!(appContext instanceof androidx.fragment.app.FragmentActivity))
        {
            return;
        }

        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) appContext;
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();

        Fragment old = fm.findFragmentByTag(PreferenceScreen.FRAGMENT_TAG);
        if (old != null && old instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) old).dismissAllowingStateLoss();
        }

        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

        AppDialogFragment fragment = (AppDialogFragment) Fragment.instantiate(activity, link.link, new Bundle());
        ft.add(fragment, PreferenceScreen.FRAGMENT_TAG);
        // commitAllowingStateLoss does not throw after the activity has saved its state, but such
        // an add can be lost when the state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * A ContextThemeWrapper is unwrapped one level and its base context is used only when it is a
     * FragmentActivity. Without an activity, the URL opens through a plain ACTION_VIEW
     * intent; the Chrome tabs fallback does the same.
     */
    public final void openUrlLink(Context context, DeepLink link) {
        androidx.fragment.app.FragmentActivity activity = null;
        if (context instanceof androidx.fragment.app.FragmentActivity){
            activity = (androidx.fragment.app.FragmentActivity) context;
        } else if (context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getBaseContext() instanceof androidx.fragment.app.FragmentActivity) {
            activity = (androidx.fragment.app.FragmentActivity) ((ContextThemeWrapper)context).getBaseContext();
        }

        if (activity == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.link));
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            ChromeTabsHelper.openUrl(activity, link.link, new ChromeTabsHelper.Fallback() {
                @Override
                public void openUrl(String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The fallback uses the url that ChromeTabsHelper hands back and the original
                    // context, not the unwrapped activity.
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns false by default
     */
    public boolean isEnabledByDefault() {
        return false;
    }

    public boolean isCameraAlertsEnabled() {
        // The resource boolean is passed as the default, so each build's resource decides the
        // value until the key is written.
        return getBoolean("default_preference_map_alert_settings_camera", context.getResources().getBoolean(R.bool.show_cameras));
    }

    public boolean isFasterRouteAlertOn() {
        // The stored int is wrapped in Flags and asked about type 2; 2 is also the default used
        // when nothing is stored.
        return hasFlag("default_preference_map_alert_settings_faster_route", 2, 2);
    }

    public boolean isSlowdownWarningOn() {
        // This reads the same key as isSlowdownAlertOn with a different default (1 instead of 0),
        // so with nothing stored the two may answer differently.
        return hasFlag("default_preference_map_alert_settings_dangerous_slowdown", 1, 1);
    }

    public boolean isSlowdownAlertOn() {
        return hasFlag("default_preference_map_alert_settings_dangerous_slowdown", 0, 2);
    }

    public boolean isBackgroundPermissionFirstRequest() {
        return getBoolean("preference_permission_background_first_request", true);
    }

    public boolean isDtaEnabled() {
        return getBoolean("preference_dta", context.getResources().getBoolean(R.bool.dta_enabled));
    }

    public boolean isSpeedTilesEnabled() {
        return getBoolean("preference_tiles_speed", context.getResources().getBoolean(R.bool.tiles_speed_enabled));
    }

    public boolean isSpotsTrackingEnabled() {
        return getBoolean("preference_spots_collect_enabled", context.getResources().getBoolean(R.bool.spots_tracking));
    }

    public boolean isSdkOptedOut() {
        return getBoolean("preference_dev_options_sdk_opt_out", context.getResources().getBoolean(R.bool.sdk_opt_out));
    }

    public boolean isCurrentPlaceShown() {
        return getBoolean("preference_show_current_place", true);
    }

    public boolean isCalendarPlacesShown() {
        return getBoolean("preference_show_calendar_places", true);
    }

    public boolean isLearnedPlacesShown() {
        return getBoolean("preference_show_learned_places", true);
    }

    public boolean isDistantPlacesShown() {
        return getBoolean("preference_show_distant_places", false);
    }

    public boolean isGasStationsShown() {
        return getBoolean("default_preference_map_alert_settings_gas_stations", context.getResources().getBoolean(R.bool.show_gas_stations));
    }

    public boolean isParkingShown() {
        return getBoolean("default_preference_map_alert_settings_parking", context.getResources().getBoolean(R.bool.show_parking));
    }

    public boolean isPlacesShown() {
        return getBoolean("default_preference_map_alert_settings_places", context.getResources().getBoolean(R.bool.show_places));
    }

    public int getStartScreen() {
        return getInt("preference_start_screen", 0);
    }

    public UserPreferences.Unit getUnits() {
        // The default of -1 and any stored value outside 0..size-1 both give null instead of
        // throwing. EnumSet.allOf(...).size() equals values().length.
        int unitsOrdinal = getInt("preference_general_units", -1);
        if (unitsOrdinal >= 0 && unitsOrdinal < EnumSet.allOf(UserPreferences.Unit.class).size()) {
            return UserPreferences.Unit.values()[unitsOrdinal];
        }

        return null;
    }

    /**
     * Each avoid setting switches on its own value (ferries 4, highways 2, tolls 1) in a Flags
     * that starts at 0, and the combined int is returned.
     */
    public int getNavigationAvoidFlags() {
        Flags result = new Flags(0);

        if (getBoolean("preference_navigation_avoid_ferries", false)) {
            result.turnOn(4);
        }

        if (getBoolean("preference_navigation_avoid_highways", false)) {
            result.turnOn(2);
        }

        if (getBoolean("preference_navigation_avoid_tolls", false)) {
            result.turnOn(1);
        }

        return result.get();
    }

    public RouteManager.RouteType getRouteType() {
        // The stored ordinal indexes values() directly; FASTEST's ordinal is the default.
        int routeOrdinal = getInt("preference_navigation_route_key", RouteManager.RouteType.FASTEST.ordinal());
        return RouteManager.RouteType.values()[routeOrdinal];
    }

    public Flags getSoundVoiceFlags() {
        Resources r = context.getResources();
        // The default comes from an integer resource, so the starting voice flags depend on the
        // build's resources.
        int voiceFlags = getInt("preference_sound_voice_setting", r.getInteger(R.integer.preference_sound_voice_setting_default));
        return new Flags(voiceFlags);
    }

    /**
     * Read-modify-write: it reads the full stored value (or the resource default), changes one
     * flag, and writes the whole int back, so other flags are kept.
     */
    public void setSoundVoiceFlag(int flag, boolean enabled) {
        Flags voiceFlags = getSoundVoiceFlags();
        if (enabled) {
            voiceFlags.turnOn(flag);
        } else {
            voiceFlags.turnOff(flag);
        }

        putIntPref("preference_sound_voice_setting", voiceFlags.get());
    }


    public IFilter<Incident> getIncidentFilter() {
        if (!isDtaEnabled()) {
            // With DTA off, the filter is built from an empty type set, whatever the alert keys
            // hold.
            return IncidentUtils.getIncidentTypeFilter(Collections.<IncidentType>emptySet());
        }

        Set<IncidentType> typesSet = new HashSet<>();
        // Every map check uses default 3 and type 2. The route filter below asks the same keys
        // about type 1.
        if (hasFlag("default_preference_map_alert_settings_accident", 3, 2)) {
            typesSet.add(IncidentType.ACCIDENT);
        }

        if (hasFlag("default_preference_map_alert_settings_construction", 3, 2)) {
            typesSet.add(IncidentType.CONSTRUCTION);
        }

        if (hasFlag("default_preference_map_alert_settings_event", 3, 2)) {
            typesSet.add(IncidentType.EVENT);
        }

        if (hasFlag("default_preference_map_alert_settings_hazard", 3, 2)) {
            typesSet.add(IncidentType.HAZARD);
        }

        if (hasFlag("default_preference_map_alert_settings_police", 3, 2)) {
            typesSet.add(IncidentType.POLICE);
        }

        if (hasFlag("default_preference_map_alert_settings_closure", 3, 2)) {
            // One closure setting covers both road and lane closures.
            typesSet.add(IncidentType.ROAD_CLOSURE);
            typesSet.add(IncidentType.LANE_CLOSURE);
        }

        if (hasFlag("default_preference_map_alert_settings_congestion", 3, 2)) {
            typesSet.add(IncidentType.CONGESTION);
        }

        if (hasFlag("default_preference_map_alert_settings_weather", 3, 2)) {
            typesSet.add(IncidentType.WEATHER);
        }

        if (hasFlag("default_preference_map_alert_settings_dangerous_slowdown", 3, 2)) {
            typesSet.add(IncidentType.DANGEROUS_SLOWDOWN);
        }

        return IncidentUtils.getIncidentTypeFilter(typesSet);
    }

    public IFilter<Incident> getRouteIncidentFilter() {
        Set<IncidentType> typesSet = new HashSet<>();
        if (hasFlag("default_preference_map_alert_settings_accident", 3, 1)) {
            typesSet.add(IncidentType.ACCIDENT);
        }

        // Construction, event and congestion default to 0 here while the other keys default to 3,
        // so with nothing stored those three are tested against 0.
        if (hasFlag("default_preference_map_alert_settings_construction", 0, 1)) {
            typesSet.add(IncidentType.CONSTRUCTION);
        }

        if (hasFlag("default_preference_map_alert_settings_event", 0, 1)) {
            typesSet.add(IncidentType.EVENT);
        }

        if (hasFlag("default_preference_map_alert_settings_hazard", 3, 1)) {
            typesSet.add(IncidentType.HAZARD);
        }

        if (hasFlag("default_preference_map_alert_settings_police", 3, 1)) {
            typesSet.add(IncidentType.POLICE);
        }

        if (hasFlag("default_preference_map_alert_settings_closure", 3, 1)) {
            typesSet.add(IncidentType.ROAD_CLOSURE);
            typesSet.add(IncidentType.LANE_CLOSURE);
        }

        if (hasFlag("default_preference_map_alert_settings_congestion", 0, 1)) {
            typesSet.add(IncidentType.CONGESTION);
        }

        if (hasFlag("default_preference_map_alert_settings_weather", 3, 1)) {
            typesSet.add(IncidentType.WEATHER);
        }

        if (hasFlag("default_preference_map_alert_settings_dangerous_slowdown", 3, 1)) {
            typesSet.add(IncidentType.DANGEROUS_SLOWDOWN);
        }

        return IncidentUtils.getIncidentTypeFilter(typesSet);
    }

    /**
     * Each key is read with its own default and asked about the caller's typeFlags; each true
     * answer sets a fixed bit. For example, if only accident and police are on, the result is 0x8
     * | 0x20 = 0x28. If none are on, the result is 0.
     */
    public int getAlertFlags(int typeFlags) {
        boolean isHazardOn = hasFlag("default_preference_map_alert_settings_hazard", 1, typeFlags);
        boolean isAccidentOn = hasFlag("default_preference_map_alert_settings_accident", 3, typeFlags);
        boolean isConstructionOn = hasFlag("default_preference_map_alert_settings_construction", 2, typeFlags);
        boolean isEventOn = hasFlag("default_preference_map_alert_settings_event", 2, typeFlags);
        boolean isCongestion = hasFlag("default_preference_map_alert_settings_congestion", 2, typeFlags);
        boolean isPoliceOn = hasFlag("default_preference_map_alert_settings_police", 3, typeFlags);
        boolean isClosureOn = hasFlag("default_preference_map_alert_settings_closure", 3, typeFlags);
        boolean isWeatherOn = hasFlag("default_preference_map_alert_settings_weather", 1, typeFlags);

        if (isHazardOn || isAccidentOn || isConstructionOn ||
                isEventOn || isCongestion || isPoliceOn || isClosureOn || isWeatherOn) {
            int result = 0;

            result |= isAccidentOn ? 0x8 : 0;
            result |= isConstructionOn ? 0x1 : 0;
            result |= isEventOn ? 0x2 : 0;
            result |= isCongestion ? 0x4 : 0;
            result |= isPoliceOn ? 0x20 : 0;
            result |= isHazardOn ? 0x40 : 0;
            // road and lane closures share one setting
            result |= isClosureOn ? (0x80 | 0x100) : 0;

            // Weather takes bit 0x10, the only value that falls between congestion (0x4) and
            // police (0x20).
            result |= isWeatherOn ? 0x10 : 0;

            return result;
        }

        return 0;
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBooleanPref(String prefName) {
        return getBoolean(prefName, false);
    }

    /**
     * The stored int, or defFlag when the key is absent, is wrapped in Flags and asked whether
     * type is on.
     */
    public final boolean hasFlag(String key, int defFlag, int type) {
        int flag = getInt(key, defFlag);
        return new Flags(flag).isOn(type);
    }

}
