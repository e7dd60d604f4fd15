/*
 * Counts outstanding work per owner and reports busy or idle to the resource watcher. Every
 * increment reports busy. Idle is reported only when a remove or decrement leaves the map empty.
 * Because owners are weak keys, a collected owner's count vanishes with no idle report until the
 * next remove or decrement.
 */
package app.util;

import java.util.Map;
import java.util.WeakHashMap;

public class RefCounter {

    public final Map<Object, Integer> counts = new WeakHashMap<Object, Integer>();
    public final com.metova.cappuccino.CappuccinoResourceWatcher listener;

    public RefCounter(com.metova.cappuccino.CappuccinoResourceWatcher listener) {
        this.listener = listener;
    }

    public synchronized void increment(Object owner) {
        if (counts.containsKey(owner)) {
            counts.put(owner, counts.get(owner) + 1);
        } else {
            counts.put(owner, 1);
        }
        listener.busy();
    }

    public final void notifyIfEmpty() {
        if (counts.isEmpty()) {
            listener.idle();
        }
    }

    public synchronized void remove(Object owner) {
        counts.remove(owner);
        notifyIfEmpty();
    }

    /**
     * Unknown owners are ignored, with no idle check. For example, two increments followed by two
     * decrements drop the owner and report idle.
     */
    public synchronized void decrement(Object owner) {
        if (counts.containsKey(owner)) {
            int refs = counts.get(owner) - 1;

            if (refs <= 0) {
                counts.remove(owner);
            } else {
                counts.put(owner, refs);
            }

            notifyIfEmpty();
        }
    }
}
