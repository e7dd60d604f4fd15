/*
 * Creates the two named idling-resource watchers; one is returned as is and the other is wrapped
 * in a RefCounter.
 */
package app.di;

import app.util.RefCounter;

import javax.inject.Named;
import javax.inject.Singleton;

public class IdlingResourceModule {

    @Named("CappuccinoIdlingResource")
    @Singleton
    public com.metova.cappuccino.CappuccinoResourceWatcher provideCappuccinoIdlingResource() {
        return com.metova.cappuccino.Cappuccino.newIdlingResourceWatcher("CappuccinoIdlingResource");
    }

    @Named("ReferencedCappuccinoIdlingResource")
    @Singleton
    public RefCounter provideReferencedIdlingResource() {
        // Every call creates a new watcher before wrapping it, so each RefCounter owns a watcher
        // of its own.
        return new RefCounter(com.metova.cappuccino.Cappuccino.newIdlingResourceWatcher("ReferencedCappuccinoIdlingResource"));
    }
}
