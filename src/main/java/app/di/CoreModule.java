/*
 * Supplies the event Listener as a ListenerImpl given Otto's ThreadEnforcer.ANY, which enforces no
 * thread.
 */
package app.di;

import app.model.Listener;
import app.model.ListenerImpl;

import javax.inject.Singleton;

public class CoreModule {
    @Singleton
    public Listener provideCore() {
        return new ListenerImpl(com.squareup.otto.ThreadEnforcer.ANY);
    }
}
