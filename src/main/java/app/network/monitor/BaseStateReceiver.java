package app.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Base receiver to notify registered listener on some system broadcasts.
 */
public abstract class BaseStateReceiver extends BroadcastReceiver {
    public final Context context;
    public final IntentFilter filter;
    public Boolean isRegistered = false;

    public BaseStateReceiver(Context context) {
        this.context = context;
        // createFilter runs inside this constructor, before any subclass field is assigned, so
        // overrides must not read their own fields (a subclass listener is still null here).
        filter = createFilter(context);
    }

    /**
     * Registers the receiver.
     */
    public synchronized void register() {
        // The flag makes repeated calls a no-op, so the receiver is registered at most once.
        if (!isRegistered) {
            context.registerReceiver(this, filter);
        }

        isRegistered = true;
    }

    /**
     * Unregisters the receiver.
     */
    public synchronized void unregister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call only happens while the flag is set.
        if (isRegistered) {
            context.unregisterReceiver(this);
        }

        isRegistered = false;
    }

    /**
     * Creates an intent filter to be used by Android to check if this receiver should be notified.
     *
     * @param context Context used to get required services.
     * @return Configured {@link IntentFilter}.
     */
    public abstract IntentFilter createFilter(Context context);
}
