package com.jalteren.sdk.ui.util;

import com.jalteren.sdk.ICancellable;

/**
 * Runs runTask() at most once per run() call. cancel() may come from another thread, hence the
 * volatile fields.
 */
public abstract class NetworkTask implements ICancellable, Runnable {
    // =========================================================================
    // Data
    // =========================================================================

    public volatile ICancellable runningTask;
    public volatile boolean cancelled;

    // =========================================================================
    // Construction
    // =========================================================================

    public NetworkTask() {
    }

    // =========================================================================
    // Abstract
    // =========================================================================

    public abstract ICancellable runTask();

    // =========================================================================
    // Runnable Interface
    // =========================================================================

    @Override
    public final void run() {
        // Once cancel() has been called, run() does nothing. The handle from runTask() is kept so
        // a later cancel() can pass it on.
        if (!cancelled) {
            // Only run the task if it hasn't been cancelled before we got here.
            ICancellable task = runTask();
            synchronized (this) {
                if (!cancelled) {
                    runningTask = task;
                    task = null;
                }
            }
            if (task != null) {
                task.cancel();
            }
        }
    }

    // =========================================================================
    // ICancellable Interface
    // =========================================================================

    @Override
    public final void cancel() {
        ICancellable task;
        synchronized (this) {
            cancelled = true;
            task = runningTask;
            runningTask = null;
        }

        // The handle is cleared when cancelling, so it is cancelled only once; cancel() can be
        // called again safely.
        if (task != null) {
            task.cancel();
        }
    }
}
