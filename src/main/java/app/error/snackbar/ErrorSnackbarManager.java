/*
 * Each snackbar it shows gets a SnackbarCallbackAdapter pointing back at this manager, so the
 * library's show and dismiss callbacks land in onSnackbarShow and onSnackbarDismiss, which keep
 * shownSnackbars and the last height up to date. Both callbacks also post an event on the injected
 * bus on every call, unlike the listener notifications. addListener ignores duplicates.
 */
package app.error.snackbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.di.AppComponentHolder;
import app.model.Listener;

import com.nispok.snackbar.Snackbar;

import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

/**
 * Shows error snackbars and keeps a stack of the ones currently shown.
 * Listeners are told when the first snackbar is shown and when the last one is dismissed.
 */
public class ErrorSnackbarManager implements SnackbarListener {

    public final Activity activity;

    public final CopyOnWriteArrayList<SnackbarListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The most recently shown snackbar is on top; getCurrentSnackbar peeks at it and returns null
     * when the stack is empty.
     */
    public Stack<Snackbar> shownSnackbars = new Stack<>();

    /**
     * Height of whichever snackbar last reported a show or dismiss, not necessarily the one on top
     * of the stack.
     */
    public int height;

    @Inject
    public Listener bus;

    /**
     * Injection must run first: bus is null until inject runs, and register is called on it before
     * activity is assigned.
     */
    public ErrorSnackbarManager(Activity activity) {
        AppComponentHolder.INSTANCE.main().inject(this);
        bus.register(this);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Snackbar getCurrentSnackbar() {
        return shownSnackbars.isEmpty() ? null : shownSnackbars.peek();
    }

    public int getHeight() {
        return height;
    }

    public void addListener(SnackbarListener snackbarListener) {
        listeners.addIfAbsent(snackbarListener);
    }

    public void show(final Snackbar snackbar) {
        showOnActivity(snackbar, activity);
    }

    public final void showOnActivity(Snackbar snackbar, Activity activity) {
        snackbar.eventListener(new SnackbarCallbackAdapter(this));
        snackbar.show(activity);
    }

    public void showInView(final Snackbar snackbar,
            final ViewGroup container) {
        // If the container leaves the window while the snackbar is still on the stack, it is
        // treated as dismissed, so the stack and listeners never keep a snackbar that can no
        // longer be seen; the listener removes itself on the first detach.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                container.removeOnAttachStateChangeListener(this);
                if (shownSnackbars.contains(snackbar)) {
                    onSnackbarDismiss(snackbar);
                }
            }
        });
        snackbar.eventListener(new SnackbarCallbackAdapter(this));
        snackbar.show(container);
    }

    public void removeListener(SnackbarListener snackbarManagerListener) {
        listeners.remove(snackbarManagerListener);
    }

    @Override
    public synchronized void onSnackbarDismiss(Snackbar snackbar) {
        height = snackbar.getHeight();
        if (!shownSnackbars.isEmpty()) {
            shownSnackbars.remove(snackbar);
        }
        // Example: showing A then B notifies listeners once, with A; dismissing A leaves B and
        // notifies nobody; dismissing B empties the stack and notifies listeners with B.
        if (shownSnackbars.isEmpty()) {
            for (SnackbarListener listener : listeners) {
                listener.onSnackbarDismiss(snackbar);
            }
        }
        bus.post(new SnackbarDismissEvent());
    }

    @Override
    public synchronized void onSnackbarShow(Snackbar snackbar) {
        height = snackbar.getHeight();
        if (shownSnackbars.isEmpty()) {
            for (SnackbarListener listener : listeners) {
                listener.onSnackbarShow(snackbar);
            }
        }
        shownSnackbars.push(snackbar);
        bus.post(new SnackbarHeightEvent(height));
    }
}
