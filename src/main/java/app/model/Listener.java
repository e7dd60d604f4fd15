package app.model;

/**
 * Callbacks take Object, so implementers must cast to their own type.
 */
public interface Listener {
    void onFailure(Object obj);

    void onStart(Object obj);

    void onSuccess(Object obj);
}
