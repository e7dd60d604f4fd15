/*
 * Tracks cancellable tasks per owner so they can be cancelled one at a time or all at once,
 * without keeping the owner or the task alive. Owners are weak keys in a WeakHashMap and tasks are
 * held through WeakReference, so an entry can vanish, or its referent read as null, once either
 * object is collected. Every lookup therefore checks both the entry and the referent.
 */
package app.util;

import com.jalteren.sdk.ICancellable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;

public class CancellableRegistry {
    public final Map<Object, WeakReference<ICancellable>> cancellables;

    @Inject
    public CancellableRegistry() {
        cancellables = new WeakHashMap<Object, WeakReference<ICancellable>>();
    }

    public void cancel(Object owner) {
        // Removing before cancelling unregisters the owner even if its task was already collected,
        // and a second call for the same owner does nothing.
        final WeakReference<ICancellable> weakRef = cancellables.remove(owner);
        if (weakRef == null) {
            return;
        }

        final ICancellable cancellable = weakRef.get();

        if (cancellable != null) {
            cancellable.cancel();
        }
    }

    public void cancelAll() {
        final Iterator<Map.Entry<Object, WeakReference<ICancellable>>> iterator =
                cancellables.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<Object, WeakReference<ICancellable>> next = iterator.next();
            final WeakReference<ICancellable> weakRef = next.getValue();
            final ICancellable cancellable = (weakRef != null) ? weakRef.get() : null;

            if (cancellable != null) {
                cancellable.cancel();
            }

            // Removal goes through the iterator, which is the only way to remove while iterating,
            // so the map is empty when the loop ends.
            iterator.remove();
        }
    }

    public boolean isRunning(Object owner) {
        final WeakReference<ICancellable> weakRef = cancellables.get(owner);
        final ICancellable cancellable = (weakRef != null) ? weakRef.get() : null;

        return cancellable != null;
    }

    public void add(ICancellable cancellable) {
        if (cancellable == null) {
            return;
        }

        put(cancellable, cancellable);
    }

    /**
     * A second put for the same owner replaces the old reference without cancelling the old task.
     */
    public void put(Object owner, ICancellable cancellable) {
        if (cancellable == null) {
            return;
        }

        cancellables.put(owner, new WeakReference<ICancellable>(cancellable));
    }
}
