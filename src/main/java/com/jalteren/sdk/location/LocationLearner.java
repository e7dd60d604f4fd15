/*
 * Listens for geolocation and activity changes and drives terminal detection. It holds a
 * Configuration and a TerminalDetectionManager. updateLearning starts detection only while
 * location learning is enabled in the configuration. Neither listener callback acts on its input.
 * shutdown cancels any subscription and shuts the detection manager down.
 */
package com.jalteren.sdk.location;

import android.content.Context;
import android.location.Location;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionManager;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

public class LocationLearner implements IOnGeolocationChangeListener,
        ActivityRecognitionController.ActivityChangeListener, Shutdownable {

    public final TerminalDetectionManager terminal;
    public final Configuration configuration;
    public ICancellable subscription; // cancelled on shutdown

    public LocationLearner(Configuration configuration, IGeolocationController location,
            TerminalDetectionManager terminal) {
        this.configuration = configuration;
        this.terminal = terminal;
    }

    /**
     * Convenience constructor that takes the configuration from JalterenCore and the shared
     * GeolocationController instance, and creates its own TerminalDetectionManager for this
     * context.
     */
    public LocationLearner(Context context) {
        this(JalterenCore.getConfiguration(), GeolocationController.getInstance(),
                new TerminalDetectionManager(context));
    }

    /**
     * No started flag is kept here, so each call made while learning is enabled calls
     * terminal.start() again.
     */
    public void updateLearning() {
        // Start the terminal detection algorithm
        if (configuration.isLocationLearningEnabled()) {
            terminal.start();
        }
    }

    /**
     * Activity changes are ignored.
     */
    @Override
    public void onActivityChanged(int activity) {

    }

    @Override
    public void onGeolocationChange(Location location) {
        // the location is not processed any further
        location.toString();
    }

    @Override
    public void shutdown() {
        // The subscription is nulled after cancel so a second shutdown does not cancel it again,
        // but terminal.shutdown() still runs on every call.
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
        terminal.shutdown();
    }
}
