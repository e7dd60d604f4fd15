/*
 * Analytics setting named MapActiveLayers whose value is a comma-separated list of the map layers
 * that are on. The constructor injects the remote preferences and builds the list once. Alert
 * layers come from individual flags in an alert flag set, and the rest come from four boolean
 * preferences.
 */
package app.analytics.settings;

import android.text.TextUtils;

import app.di.AppComponentHolder;
import app.ui.settings.MapPreferences;

import com.jalteren.sdk.utils.Flags;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class MapActiveLayersSetting extends Setting {

    public final List<String> layers = new LinkedList<String>();
    @Inject @Named("remote") public MapPreferences remoteConfig;

    public MapActiveLayersSetting() {
        super("MapActiveLayers");
        AppComponentHolder.INSTANCE.main().inject(this);
        buildLayers();
    }

    public final void buildLayers() {
        // Names are added in this fixed order, not in flag order; for example, flags 8 and 4 on
        // with parking shown give "accidents,congestion,parking".
        final Flags flags = new Flags(remoteConfig.getAlertFlags(1));

        if (flags.isOn(8)) {
            layers.add("accidents");
        }
        if (flags.isOn(128)) {
            layers.add("closures");
        }
        if (flags.isOn(64)) {
            layers.add("hazards");
        }
        if (flags.isOn(4)) {
            layers.add("congestion");
        }
        if (flags.isOn(1)) {
            layers.add("construction");
        }
        if (flags.isOn(2)) {
            layers.add("events");
        }
        if (flags.isOn(32)) {
            layers.add("police");
        }
        if (flags.isOn(16)) {
            layers.add("weather");
        }

        if (remoteConfig.isParkingShown()) {
            layers.add("parking");
        }

        if (remoteConfig.isCameraAlertsEnabled()) {
            layers.add("cameras");
        }

        if (remoteConfig.isGasStationsShown()) {
            layers.add("gas");
        }

        if (remoteConfig.isPlacesShown()) {
            layers.add("places");
        }

        // layers is not cleared beforehand, so a second call appends to the entries already
        // present.
        setValue(TextUtils.join(",", layers));
    }
}
