/*
 * Lets one SnackbarListener, which ErrorSnackbarManager passes as itself, receive the library's
 * event callbacks. Replacements count as ordinary shows and dismissals, so the manager's stack is
 * updated either way.
 */
package app.error.snackbar;

import com.nispok.snackbar.Snackbar;

/**
 * Forwards onShow and onShowByReplace to onSnackbarShow and onDismiss and onDismissByReplace to
 * onSnackbarDismiss; onShown and onDismissed do nothing.
 */
public class SnackbarCallbackAdapter implements com.nispok.snackbar.listeners.EventListener {

    public final SnackbarListener listener;

    public SnackbarCallbackAdapter(SnackbarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShown(Snackbar snackbar) {
    }

    @Override
    public void onShow(Snackbar snackbar) {
        listener.onSnackbarShow(snackbar);
    }

    @Override
    public void onDismiss(Snackbar snackbar) {
        listener.onSnackbarDismiss(snackbar);
    }

    /**
     * Forwarding through onShow means a snackbar that replaces another is pushed onto the
     * manager's stack like any new one.
     */
    @Override
    public void onShowByReplace(Snackbar snackbar) {
        onShow(snackbar);
    }

    @Override
    public void onDismissByReplace(Snackbar snackbar) {
        onDismiss(snackbar);
    }

    @Override
    public void onDismissed(Snackbar snackbar) {
    }
}
