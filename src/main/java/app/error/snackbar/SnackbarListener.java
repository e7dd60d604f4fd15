/*
 * Receives snackbar show and dismiss callbacks from the adapter or the manager.
 */
package app.error.snackbar;

import com.nispok.snackbar.Snackbar;

public interface SnackbarListener  {

    void onSnackbarShow(Snackbar snackbar);

    void onSnackbarDismiss(Snackbar snackbar);
}
