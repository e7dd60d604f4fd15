/*
 * Empty marker posted on the bus after each snackbar dismissal callback.
 */
package app.error.snackbar;

public class SnackbarDismissEvent {

    public SnackbarDismissEvent() {

    }

}
