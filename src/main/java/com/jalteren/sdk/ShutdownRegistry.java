/*
 * Keeps a weakly held set of shutdown handlers. shutdownAll calls each one and then empties both
 * maps. A cancellable is wrapped in a handler that cancels it if it is still reachable. That
 * handler stays alive through the map for as long as the cancellable itself does.
 */
package com.jalteren.sdk;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * SDK shutdown handlers registry.
 * <p>
 * Handlers are held weakly. {@link #shutdownAll()} notifies every registered handler to shut down and then clears the
 * registry.
 */
public class ShutdownRegistry {
	public static final Set<Shutdownable> handlers = Collections.newSetFromMap(new WeakHashMap<Shutdownable, Boolean>());

	private static final Map<ICancellable, Shutdownable> cancellableHandlers = new WeakHashMap<ICancellable, Shutdownable>();

	public static void register(Shutdownable handler) {
		handlers.add(handler);
	}

	public static void registerCancellable(final ICancellable cancellable) {
		// The handler refers to the cancellable only weakly. A strong reference from the map value
		// would keep the key reachable, so the WeakHashMap entry could never be dropped.
		final WeakReference<ICancellable> ref = new WeakReference<ICancellable>(cancellable);
		Shutdownable handler = new Shutdownable() {
			@Override
			public void shutdown() {
				ICancellable target = ref.get();
				if (target != null) {
					target.cancel();
				}
			}
		};
		cancellableHandlers.put(cancellable, handler);
		handlers.add(handler);
	}

	public static void shutdownAll() {
		for (Shutdownable handler : handlers) {
			handler.shutdown();
		}

		// Clearing happens only after every handler has been called, so the next shutdownAll
		// starts with an empty registry.
		handlers.clear();
		cancellableHandlers.clear();
	}
}
