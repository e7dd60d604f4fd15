/*
 * Posts a stored payload to a Listener when the error UI's action is run.
 */
package app.error.action;

import app.error.ErrorAction;
import app.model.Listener;

/**
 * Passes the payload to the callback when run
 */
public class CallbackErrorAction implements ErrorAction {

    public final Listener callback;

    public Object payload;

    public CallbackErrorAction(Listener callback) {
        this.callback = callback;
    }

    public CallbackErrorAction(Listener callback, Object payload) {
        this(callback);
        setPayload(payload);
    }

    /**
     * Posts whatever payload is set at run time, which is null when the one-argument constructor
     * was used and setPayload was never called.
     */
    @Override public void run() {
        callback.post(payload);
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
