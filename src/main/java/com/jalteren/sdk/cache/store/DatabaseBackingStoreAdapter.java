/*
 * Wraps a SQLiteOpenHelper over one table of (name, encoded blob) rows and uses the codec to turn
 * blobs into CacheItem objects and back. Lookups by name go through hasItem, which getItem calls
 * first. updateItem rewrites existing rows only; inserting new rows is left to callers that write
 * the table directly. The helper recreates the table empty whenever the database version rises.
 */
package com.jalteren.sdk.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.jalteren.sdk.cache.CacheItem;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseBackingStoreAdapter
{
	public static final Logger log = LoggerFactory.getLogger(DatabaseBackingStoreAdapter.class);

	public final BackingStoreDataHelper dataHelper;
	public final CacheItemCodec codec;

	public DatabaseBackingStoreAdapter(Context context, String storeName, int version, CacheItemCodec codec)
	{
		this.dataHelper = new BackingStoreDataHelper(context, storeName, version);
		this.codec = codec;
	}

	public final Map<String, CacheItem> getAllItems()
	{
		SQLiteDatabase db;
		Map<String, CacheItem> items = new HashMap<String, CacheItem>();

		try
		{
			// A database that cannot be opened yields an empty map.
			db = dataHelper.getReadableDatabase();
		}

		catch (SQLiteException ex)
		{
			return items;
		}

		Cursor cursor = db.query(Tables.CacheTable.TABLE_NAME, null, null, null, null, null, null);

		// Rows whose blob fails to decode are skipped. If two rows share a name, the later one
		// read replaces the earlier one in the map.
		if ((cursor != null) && (cursor.getCount() != 0))
		{
			try
			{
				final int nameIndex = cursor.getColumnIndex(Tables.CacheTable.ITEM_NAME);
				final int dataIndex = cursor.getColumnIndex(Tables.CacheTable.ITEM_DATA);
				
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					String name = cursor.getString(nameIndex);
					byte[] data = cursor.getBlob(dataIndex);
					CacheItem item = codec.decode(data);
					
					if (null != item)
						items.put(name, item);
				}
			}

			catch (SQLException ex)
			{
				// A read error part way through discards the partial result and returns an empty
				// map.
				items.clear();
			}

			finally
			{
				cursor.close();
			}

			return items;
		}

		if (cursor != null)
			cursor.close();
	
		return items;
	}

	public final CacheItem getItem(String name)
	{
		// Runs a separate existence query first, so a missing or duplicated name returns null
		// without reading any blob.
		if (!hasItem(name))
			return null;

		SQLiteDatabase db;
		CacheItem cacheItem;

		try
		{
			db = dataHelper.getReadableDatabase();
		}

		catch (SQLiteException ex)
		{
			return null;
		}

		String fromTable = Tables.CacheTable.TABLE_NAME;
		String[] columnsWanted = new String[] {BaseColumns._ID, Tables.CacheTable.ITEM_NAME, Tables.CacheTable.ITEM_DATA};
		// Square brackets quote the column name as an identifier in SQLite; the name itself is
		// bound through the ? parameter.
		String where = ("[" + Tables.CacheTable.ITEM_NAME + "]" + " = ?");
		String[] whereArgs = new String[] { name };
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(fromTable);

		String sql = qb.buildQuery(columnsWanted, where, null, null, null, null);

		Cursor cursor = db.rawQuery(sql, whereArgs);

		if ((cursor != null) && (cursor.getCount() != 0))
		{
			try
			{
				// Only a single matching row is decoded. A count above one, a read error or a
				// decode failure all return null.
				if (cursor.getCount() == 1)
				{
					cursor.moveToFirst();
	
					byte[] data = cursor.getBlob(cursor.getColumnIndex(Tables.CacheTable.ITEM_DATA));
					cacheItem = codec.decode(data);

					return cacheItem;
				}
			}

			catch (SQLException ex)
			{
			}

			finally
			{
				cursor.close();
			}
		}
		
		else
		{
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	public final boolean hasItem(String name)
	{
		SQLiteDatabase db;

		try
		{
			db = dataHelper.getReadableDatabase();
		}

		catch (SQLiteException ex)
		{
			return false;
		}

		String fromTable = Tables.CacheTable.TABLE_NAME;
		String[] columnsWanted = new String[] {BaseColumns._ID, Tables.CacheTable.ITEM_NAME };
		String where = ("[" + Tables.CacheTable.ITEM_NAME + "]" + " = ?");
		String[] whereArgs = new String[] { name };
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(fromTable);
		String sql = qb.buildQuery(columnsWanted, where, null, null, null, null);

		Cursor cursor = db.rawQuery(sql, whereArgs);

		// Exactly one matching row counts as present. Zero rows, or two or more rows with the same
		// name, return false.
		if ((cursor != null) && (cursor.getCount() != 0))
		{
			if (cursor.getCount() == 1)
			{
				cursor.close();

				return true;
			}

			cursor.close();
		}

		else
		{
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	public final void updateItem(CacheItem item)
	{
		// An item the codec cannot encode leaves the table untouched.
		byte[] itemData = codec.encode(item);
		
		if (null == itemData)
			return;

		SQLiteDatabase db = dataHelper.getWritableDatabase();

		db.beginTransactionNonExclusive();

		try
		{
			ContentValues itemValues = new ContentValues();
			itemValues.put(Tables.CacheTable.ITEM_NAME, item.getKey());
			itemValues.put(Tables.CacheTable.ITEM_DATA, itemData);

			String whereSql = (Tables.CacheTable.ITEM_NAME + " = ?");
			String[] whereArgs = { item.getKey() };
			// Rewrites every row with this name. If none exists, nothing is inserted, and the
			// transaction is committed either way.
			int updateCount = db.update(Tables.CacheTable.TABLE_NAME, itemValues, whereSql, whereArgs);

			if (1 == updateCount)
			{
				db.yieldIfContendedSafely();
			}

			db.setTransactionSuccessful();
		}

		finally
		{
			db.endTransaction();
		}
	}

	public static final class Tables
	{
		public static final class CacheTable implements BaseColumns
		{
			public static final String TABLE_NAME = "Cache";
			public static final String ITEM_NAME = "Name";
			public static final String ITEM_DATA = "DataBlob";
			/**
			 * Name has no unique constraint, so keeping one row per name relies on callers
			 * checking hasItem before inserting.
			 */
			public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ITEM_NAME + " TEXT NOT NULL, " + ITEM_DATA + " BLOB);";
			public static final String DELETE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
		}
	}

	public final class BackingStoreDataHelper extends SQLiteOpenHelper
	{
		public BackingStoreDataHelper(Context context, String cacheName, int version)
		{
			super(context, cacheName, null, version);
		}

		@Override
		public final void onCreate(SQLiteDatabase db)
		{
			db.execSQL(Tables.CacheTable.CREATE_QUERY);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only a higher version rebuilds the table. The drop and recreate run in one
			// transaction, so every cached row is discarded on upgrade.
			if (newVersion <= oldVersion)
			{
				return;
			}

			db.beginTransaction();

			try
			{
				db.execSQL(Tables.CacheTable.DELETE_QUERY);
				
				onCreate(db);
				
				db.setTransactionSuccessful();
			}
			
			finally
			{
				db.endTransaction();
			}
		}
	}
}
