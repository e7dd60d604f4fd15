package app.model;

/**
 * The app's event bus: register adds a subscriber, unregister removes it and post posts an
 * event.
 */
public class ListenerImpl extends com.squareup.otto.Bus implements Listener {
    public ListenerImpl(com.squareup.otto.ThreadEnforcer threadEnforcer) {
        super(threadEnforcer);
    }
}
