package app.places.edit;

/**
 * Allows to show snackbar on parent component
 */
public interface SnackbarPresenter {
    /**
     * Shows a snackbar with an action
     *
     * @param messageId      snackbar message resource identifier
     * @param actionId       snackbar action label resource identifier
     * @param iActionCallback callback for action
     */
    void showSnackbar(int messageId, int actionId, com.nispok.snackbar.listeners.ActionClickListener iActionCallback);
}
