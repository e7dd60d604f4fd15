package app.model;

/**
 * Defines nothing itself; it only passes the constructor argument upward.
 */
public class ListenerImpl extends com.squareup.otto.Bus implements Listener {
    public ListenerImpl(com.squareup.otto.ThreadEnforcer requestFactory) {
        super(requestFactory);
    }
}
