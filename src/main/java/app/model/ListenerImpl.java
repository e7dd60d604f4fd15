package app.model;

/**
 * The app's event bus: onStart registers a subscriber, onSuccess unregisters it and onFailure
 * posts an event.
 */
public class ListenerImpl extends com.squareup.otto.Bus implements Listener {
    public ListenerImpl(com.squareup.otto.ThreadEnforcer requestFactory) {
        super(requestFactory);
    }

    @Override
    public void onFailure(Object obj) {
        post(obj);
    }

    @Override
    public void onStart(Object obj) {
        register(obj);
    }

    @Override
    public void onSuccess(Object obj) {
        unregister(obj);
    }
}
