/*
 * Provides the traffic manager, and a UserCountFetcher built from a Listener and a
 * CancellableRegistry.
 */
package app.di;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TrafficManager;

import app.model.Listener;
import app.usercount.UserCountFetcher;
import app.util.CancellableRegistry;

import javax.inject.Singleton;

public class TrafficModule {

    /**
     * Returns whatever JalterenCore.getTrafficManager() gives; nothing is built here.
     */
    @Singleton
    public TrafficManager provideTrafficManager() {
        return JalterenCore.getTrafficManager();
    }

    @Singleton
    public UserCountFetcher provideRouteCalculator(Listener core, CancellableRegistry registry) {
        // A new fetcher is constructed on every call of this method; CoreServiceFactory reaches it
        // through both get() and its static proxy.
        return new UserCountFetcher(core, registry);
    }
}
