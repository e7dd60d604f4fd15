package app.error.snackbar;

import com.nispok.snackbar.Snackbar;

/**
 * Forwards b and d to onSnackbarShow and c and e to onSnackbarDismiss; a and f do nothing.
 */
public class SnackbarCallbackAdapter implements com.nispok.snackbar.listeners.EventListener {

    public final SnackbarListener listener;

    public SnackbarCallbackAdapter(SnackbarListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(Snackbar snackbar) {
    }

    @Override
    public void b(Snackbar snackbar) {
        listener.onSnackbarShow(snackbar);
    }

    @Override
    public void c(Snackbar snackbar) {
        listener.onSnackbarDismiss(snackbar);
    }

    @Override
    public void d(Snackbar snackbar) {
        b(snackbar);
    }

    @Override
    public void e(Snackbar snackbar) {
        c(snackbar);
    }

    @Override
    public void f(Snackbar snackbar) {
    }
}
