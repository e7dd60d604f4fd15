/*
 * Hands out fixed-size bitmaps wrapped as managed handles, reusing released ones from a bounded
 * pool. A handle's recycle() returns its bitmap to the pool, or frees it when the pool is full or
 * already recycled; the pool's recycle() frees every pooled bitmap once, and all pool access is
 * synchronized on the pool object.
 */
package com.jalteren.sdk.ui.util;

import android.graphics.Bitmap;

import androidx.core.util.Pools;

import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapPool {
    public final Bitmap.Config config;
    public final Pools.SimplePool<Bitmap> bitmaps;
    public final int height;
    public final AtomicBoolean recycled;
    public final int width;

    public BitmapPool(int allocatedBitmaps, int width, int height) {
        this(allocatedBitmaps, width, height, Bitmap.Config.ARGB_8888);
    }

    public BitmapPool(int allocatedBitmaps, int width, int height, Bitmap.Config config) {
        // allocatedBitmaps is the pool's capacity, the most bitmaps it keeps for reuse, not a
        // count allocated up front.
        this.bitmaps = new Pools.SimplePool<>(allocatedBitmaps);
        this.width = width;
        this.height = height;
        this.config = config;
        this.recycled = new AtomicBoolean(false);
    }

    /**
     * Reuses a pooled bitmap when acquire() yields one. Otherwise it allocates a new bitmap, and this
     * also happens after recycle().
     */
    public synchronized IManagedBitmap getBitmap() {
        Bitmap freeBitmap;
        freeBitmap = this.bitmaps.acquire();
        return freeBitmap != null ? new ManagedBitmapImpl(freeBitmap) : new ManagedBitmapImpl(Bitmap.createBitmap(this.width, this.height, this.config));
    }

    public synchronized void recycle() {
        // compareAndSet lets the drain run only once; later calls do nothing.
        if (this.recycled.compareAndSet(false, true)) {
            while (true) {
                Bitmap bitmapToRemove = this.bitmaps.acquire();
                if (bitmapToRemove == null) {
                    return;
                }
                bitmapToRemove.recycle();
            }
        }
    }

    public interface IManagedBitmap {
        Bitmap getBitmap();

        void recycle();
    }

    public class ManagedBitmapImpl implements IManagedBitmap {
        public final Bitmap bitmap;

        public ManagedBitmapImpl(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return this.bitmap;
        }

        @Override
        public void recycle() {
            // Locks the outer pool so this check cannot interleave with the pool's recycle()
            // draining the pool.
            synchronized (BitmapPool.this) {
                if (BitmapPool.this.recycled.get()) {
                    this.bitmap.recycle();
                } else if (!BitmapPool.this.bitmaps.release(this.bitmap)) {
                    this.bitmap.recycle();
                }
            }
        }
    }
}
