/*
 * Persists cache items in a SQLite table through DatabaseBackingStoreAdapter, running each
 * database operation as a task on the executor. Writes (add, update, remove, clear) are queued and
 * return at once. Reads (contains, get, getAll) submit a task and block on its Future. Once the
 * executor is shut down, each public method either does nothing or returns false, null or an empty
 * map. release shuts the executor down, waits for queued tasks, then closes the database helper.
 */
package com.jalteren.sdk.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalteren.sdk.cache.CacheItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatabaseBackingStore extends BackingStoreBase
{
	public final DatabaseBackingStoreAdapter adapter;
	public final ExecutorService executor;

	public DatabaseBackingStore(Context context, BackingStoreCreatorInfo info)
	{
		// With zero core threads and an unbounded queue, ThreadPoolExecutor never starts more than
		// one worker, so tasks run one at a time in submission order. The idle worker exits after
		// 60 seconds.
		this(context, info, new DatabaseBackingStoreAdapter(context, buildStoreName(info), info.version, info.codec), new ThreadPoolExecutor(0, 100, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory()));
	}

	public DatabaseBackingStore(Context context, BackingStoreCreatorInfo info, DatabaseBackingStoreAdapter adapter, ExecutorService executor)
	{
		super(context, info);
		this.adapter = adapter;
		this.executor = executor;
	}

	/**
	 * Gives one database name per cache and version: cache "images" at version 7 gives
	 * "images_v7", so a new app version code opens a separate database file.
	 */
	public static String buildStoreName(BackingStoreCreatorInfo info)
	{
		return info.cacheName + "_v" + info.version;
	}

	@Override
	public final void add(final CacheItem cacheItem)
	{
		if (executor.isShutdown())
			return;

		executor.submit(new Runnable() {
			@Override
			public final void run()
			{
				// Existing entries are updated in place instead of inserted again
				if (adapter.hasItem(cacheItem.getKey()))
				{
					adapter.updateItem(cacheItem);
					return;
				}

				// A null encoding means the codec failed, and nothing is written.
				byte[] itemData = adapter.codec.encode(cacheItem);

				if (itemData != null)
				{
					SQLiteDatabase db;

					try
					{
						db = adapter.dataHelper.getWritableDatabase();
					}

					catch (SQLiteException ex)
					{
						// If the database cannot be opened, the write is skipped.
						return;
					}

					db.beginTransactionNonExclusive();

					try
					{
						ContentValues values = new ContentValues();
						values.put(DatabaseBackingStoreAdapter.Tables.CacheTable.ITEM_NAME, cacheItem.getKey());
						values.put(DatabaseBackingStoreAdapter.Tables.CacheTable.ITEM_DATA, itemData);

						// insert returns -1 on error. The transaction is still committed, so a
						// failed insert leaves the table unchanged.
						long rowId = db.insert(DatabaseBackingStoreAdapter.Tables.CacheTable.TABLE_NAME, null, values);

						if (rowId >= 0)
							db.yieldIfContendedSafely();

						db.setTransactionSuccessful();
					}

					finally
					{
						db.endTransaction();
					}
				}
			}
		});
	}

	@Override
	public void clear()
	{
		if (executor.isShutdown())
			return;

		executor.submit(new Runnable()
		{
			@Override
			public final void run()
			{
				SQLiteDatabase db = adapter.dataHelper.getWritableDatabase();

				db.beginTransactionNonExclusive();

				try
				{
					// Deletes every row but keeps the table.
					db.delete(DatabaseBackingStoreAdapter.Tables.CacheTable.TABLE_NAME, null, null);
					db.yieldIfContendedSafely();
					db.setTransactionSuccessful();
				}

				finally
				{
					db.endTransaction();
				}
			}
		});
	}

	@Override
	public final boolean contains(final String key)
	{
		if (executor.isShutdown())
			return false;

		Future<Boolean> result = executor.submit(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				return adapter.hasItem(key);
			}
		});

		try
		{
			// Any exception from the task or from waiting, including interruption, falls through
			// to false.
			return result.get();
		}

		catch (Exception ex)
		{
		}

		return false;
	}

	@Override
	public final CacheItem get(final String key)
	{
		if (executor.isShutdown())
			return null;

		Future<CacheItem> result = executor.submit(new Callable<CacheItem>()
		{
			@Override
			public CacheItem call() throws Exception
			{
				return adapter.getItem(key);
			}
		});

		try
		{
			return result.get();
		}

		catch (Exception ex)
		{
		}

		return null;
	}

	@Override
	public final Map<String, CacheItem> getAll()
	{
		// The shut-down path returns an immutable empty map, while a failed read below returns a
		// new mutable one.
		if (executor.isShutdown())
			return Collections.<String, CacheItem>emptyMap();

		Future<Map<String, CacheItem>> result = executor.submit(new Callable<Map<String, CacheItem>>()
		{
			@Override
			public Map<String, CacheItem> call() throws Exception
			{
				return adapter.getAllItems();
			}
		});

		try
		{
			return result.get();
		}

		catch (Exception ex)
		{
		}

		return new HashMap<String, CacheItem>();
	}

	@Override
	public void release()
	{
		super.release();

		// Shutdown lets already queued writes finish. awaitTermination waits up to 5 seconds for
		// them before the helper is closed, and an interrupt cuts the wait short.
		executor.shutdown();

		try
		{
			executor.awaitTermination(5000, TimeUnit.MILLISECONDS);
		}

		catch (InterruptedException e)
		{
		}

		adapter.dataHelper.close();
	}

	@Override
	public final void remove(final CacheItem cacheItem)
	{
		if (executor.isShutdown())
			return;

		executor.submit(new Runnable() {
			@Override
			public final void run()
			{
				String key = cacheItem.getKey();
				// Deletes every row with this key, so duplicate rows are removed together.
				String where = DatabaseBackingStoreAdapter.Tables.CacheTable.ITEM_NAME + " = ?";
				String[] whereArgs = { key };

				SQLiteDatabase db = adapter.dataHelper.getWritableDatabase();

				db.beginTransactionNonExclusive();

				try
				{
					db.delete(DatabaseBackingStoreAdapter.Tables.CacheTable.TABLE_NAME, where, whereArgs);
					db.yieldIfContendedSafely();
					db.setTransactionSuccessful();
				}

				finally
				{
					db.endTransaction();
				}
			}
		});
	}

	@Override
	public final void update(final CacheItem cacheItem)
	{
		if (executor.isShutdown())
			return;

		executor.submit(new Runnable()
		{
			@Override
			public final void run()
			{
				adapter.updateItem(cacheItem);
			}
		});
	}
}
