/*
 * Event the snackbar manager posts on the bus after each show.
 */
package app.error.snackbar;

public class SnackbarHeightEvent {

    public SnackbarHeightEvent(int height) {
    }

}
