package com.jalteren.sdk.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

/**
 * A process-wide pool that hands out wakelocks by int token. Token 0 always means no lock was
 * obtained.
 */
public class WakelockPool {

    /** The timeout for any acquired wakelocks. */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);

    public static final SparseArray<PowerManager.WakeLock> activeLocks = new SparseArray<PowerManager.WakeLock>();

    public static PowerManager powerManager;
    public static int nextId = 1;
    public static boolean hasWakeLockPermission;

    /**
     * Initializes this wakelock pool. This must be called before any other
     * methods.
     */
    public static void initialize(Context context) {
        // Only the first context counts. Later calls are ignored even if they pass a different
        // context.
        if (powerManager != null) {
            // Already initialized.
            return;
        }

        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The permission is checked once, here. Without it, obtain returns 0 instead of creating a
        // lock.
        hasWakeLockPermission = Security.hasPermission(context, "android.permission.WAKE_LOCK");
    }

    /**
     * Obtains a wakelock from the pool.
     *
     * @return An id referencing the obtained wakelock or 0 if wakelock was not
     *         obtained.
     */
    public static int obtain(String lockName) {
        if (powerManager == null) {
            return 0;
        }

        if (!hasWakeLockPermission) {
            return 0;
        }

        synchronized (activeLocks) {
            // Tokens start at 1. After Integer.MAX_VALUE, nextId wraps to a negative number and is
            // reset to 1, so 0 and negatives are never handed out.
            int token = nextId++;
            if (nextId <= 0) {
                // Rolled over to negatives; go back to 1.
                nextId = 1;
            }

            PowerManager.WakeLock wakelock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockName);
            // The lock is not reference counted, so one release() frees it. The 60-second acquire
            // timeout frees it even if release is never called.
            wakelock.setReferenceCounted(false);
            wakelock.acquire(TIMEOUT_MILLIS);
            activeLocks.put(token, wakelock);

            return token;
        }
    }

    /**
     * Releases a wakelock back to the pool.
     *
     * @return false for a 0 id, otherwise true (also when no wakelock is
     *         held under the given id).
     */
    public static boolean release(int id) {
        if (id == 0) {
            return false;
        }

        // An unknown id still returns true, for example one already released or cleared by
        // releaseAll.
        synchronized (activeLocks) {
            PowerManager.WakeLock wakelock = activeLocks.get(id);
            if (wakelock != null) {
                wakelock.release();
                activeLocks.remove(id);
                return true;
            }
        }

        return true;
    }

    /**
     * Releases all active wakelocks held by this pool and resets the id
     * counter.
     */
    public static void releaseAll() {
        synchronized (activeLocks) {
            int count = activeLocks.size();
            for (int i = 0; i < count; ++i) {
                PowerManager.WakeLock lock = activeLocks.valueAt(i);
                try {
                    // A lock whose timeout has already run out is no longer held, so it is
                    // skipped. A failure on one lock is caught so the rest are still released.
                    if (lock.isHeld()) {
                        lock.release();
                    }
                } catch (Exception e) {
                    // Keep going.
                }
            }
            activeLocks.clear();
            // Tokens issued before this call can be handed out again, so a stale id may later
            // match a different lock.
            nextId = 1;
        }
    }

}
