/*
 * Holds static setters, each writing one dependency straight onto its own MainActivity field, so
 * they can run in any order and none reads another's result. Four fields take a dagger Lazy, whose
 * wrapped object is created only on its first get(), while the others take the instance itself. No
 * setter checks for null or calls into the activity; each only assigns.
 */
package app.base.activity;

import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.sdk.TrafficManager;

import app.billing.PremiumChecker;
import app.incidents.LocalIncidentsManager;
import app.ui.settings.MapPreferences;
import app.util.CancellableRegistry;
import app.util.FeedbackHelper;
import app.util.RefCounter;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Named;

/**
 * Static setters that each store one dependency on a MainActivity field.
 */
public final class MainActivityMembersInjector {

    /**
     * Stores the PremiumChecker in billingManager; the method name and the field name differ, so
     * trace its use by the field.
     */
    public static void injectFactory(MainActivity instance, PremiumChecker billingManager) {
        instance.billingManager = billingManager;
    }

    public static void injectIncidentReporterProvider(MainActivity instance,
            Lazy<LocalIncidentsManager> incidentReporterProvider) {
        instance.incidentReporterProvider = incidentReporterProvider;
    }

    /**
     * The "remote" qualifier picks this MapPreferences binding. injectLocalPreferences gets the
     * separate "local" one, held directly rather than as a Lazy.
     */
    @Named("remote")
    public static void injectRemotePreferences(MainActivity instance,
            Lazy<MapPreferences> remotePreferences) {
        instance.remotePreferences = remotePreferences;
    }

    public static void injectTrafficManagerProvider(MainActivity instance,
            Lazy<TrafficManager> trafficManagerProvider) {
        instance.trafficManagerProvider = trafficManagerProvider;
    }

    public static void injectFeedbackHelperProvider(MainActivity instance,
            Lazy<FeedbackHelper> feedbackHelperProvider) {
        instance.feedbackHelperProvider = feedbackHelperProvider;
    }

    @Named("local")
    public static void injectLocalPreferences(MainActivity instance, MapPreferences localPreferences) {
        instance.localPreferences = localPreferences;
    }

    public static void injectCancellableRegistry(MainActivity instance, CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }

    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(MainActivity instance, RefCounter idlingResource) {
        instance.idlingResource = idlingResource;
    }
}
