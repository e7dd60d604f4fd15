package app.error;

/**
 * Action performed on user interaction with the error UI
 * <p/>
 */
public interface ErrorAction {
    /**
     * Invoked on every click of the snackbar action, so it may run more than once.
     */
    void run();
}
