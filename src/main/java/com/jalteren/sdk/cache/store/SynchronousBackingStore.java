/*
 * Works like the database store, but its executor runs each task on the calling thread. Writes
 * therefore finish before add, update, remove or clear return, and reads need no second thread.
 * After release, the flag set by shutdown makes the store's methods return early, and execute
 * itself rejects new tasks.
 */
package com.jalteren.sdk.cache.store;

import android.content.Context;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public class SynchronousBackingStore extends DatabaseBackingStore
{
	public SynchronousBackingStore(Context context, BackingStoreCreatorInfo info)
	{
		super(context, info, new DatabaseBackingStoreAdapter(context, DatabaseBackingStore.buildStoreName(info), info.version, info.codec), new SynchronousExecutor());
	}

	public static final class SynchronousExecutor extends AbstractExecutorService
	{
		public final Object lock = new Object();

		public boolean terminated;

		@Override
		public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException
		{
			return true;
		}

		@Override
		public final void execute(Runnable runnable)
		{
			// The flag is checked under the lock, but the task runs after the lock is released, so
			// shutdown never waits on a running task.
			synchronized (this.lock)
			{
				if (this.terminated)
					throw new IllegalStateException("Executor already terminated.");
			}

			runnable.run();
		}

		@Override
		public final boolean isShutdown()
		{
			synchronized (this.lock)
			{
				return this.terminated;
			}
		}

		@Override
		public final boolean isTerminated()
		{
			synchronized (this.lock)
			{
				return this.terminated;
			}
		}

		@Override
		public final void shutdown()
		{
			synchronized (this.lock)
			{
				this.terminated = true;
			}
		}

		@Override
		public final List<Runnable> shutdownNow()
		{
			synchronized (this.lock)
			{
				this.terminated = true;
			}

			return null;
		}
	}
}
