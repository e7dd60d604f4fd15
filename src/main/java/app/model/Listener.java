package app.model;

/**
 * Callbacks take Object, so implementers must cast to their own type.
 * <p>
 * The app's event bus (ListenerImpl, an otto Bus) implements this; post, register and unregister
 * are the bus's own names for onFailure, onStart and onSuccess.
 */
public interface Listener {
    void onFailure(Object obj);

    void onStart(Object obj);

    void onSuccess(Object obj);

    void post(Object event);

    void register(Object object);

    void unregister(Object object);
}
