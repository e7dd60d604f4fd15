package app.model;

/**
 * The app's event bus (ListenerImpl, an otto Bus) implements this with the bus's own post,
 * register and unregister.
 */
public interface Listener {
    void post(Object event);

    void register(Object object);

    void unregister(Object object);
}
