/*
 * Keeps a local SQLite copy of location entities in a single Locations table and converts between
 * table rows and LocationEntity objects. All instances share one static open helper, created under
 * a class lock by the first constructor call, so every adapter reads and writes the same database.
 * Reads in getAll, getItem and exists map cursor columns back into entities, turning the stored
 * place-type ordinal into an Enums.PlaceType and the description text into LocationFavoriteInfo.
 * Writes build their column values through generateInsertStatement and run inside a transaction
 * that is committed only on the success path, so an exception or a rejected step leaves the table
 * as it was. saveServerLocations replaces the whole table with a server list in one transaction.
 */
package com.jalteren.lib.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.util.Enums;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for saving locations to offline storage.
 */
public final class InternalLocationsDataAdapter
{
	/**
	 * Application context captured at construction; it is used only to build the shared helper on
	 * first use.
	 */
	private final Context adapterContext;
	/**
	 * Shared by all instances and never replaced once set, so a later adapter built with another
	 * context still uses the first helper.
	 */
	private static InternalLocationsReaderDbHelper dataHelper;

	/**
	 * Creates a new instance of <see cref="InternalLocationsDataAdapter"/>.
	 * @param context A context where the adapte is working.
	 */
	public InternalLocationsDataAdapter(final Context context)
	{
		// Taking the application context means the static helper keeps no reference to a
		// shorter-lived context such as an activity.
		adapterContext = context.getApplicationContext();
		initialize();
	}

	private void initialize()
	{
		// Locks on the class because the helper is static: without it, two adapters built on
		// different threads could both see null, each create a helper, and one would overwrite the
		// other.
		synchronized (InternalLocationsDataAdapter.class)
		{
			if(dataHelper == null)
			{
				dataHelper = new InternalLocationsReaderDbHelper(adapterContext);
			}
		}
	}

	/**
	 * Gets <see cref="LocationEntity"/> collection from local data storage.
	 * @return Local <see cref="LocationEntity"/> collection.
	 */
	public synchronized List<LocationEntity> getAll()
	{
		final ArrayList<LocationEntity> items = new ArrayList<LocationEntity>();

		Cursor locationsCursor = null;
		try
		{
			final SQLiteDatabase db = dataHelper.getReadableDatabase();
			// Null arguments select every column of every row; no ordering is requested, so rows
			// come back in SQLite's own order.
			locationsCursor = db.query(Tables.LocationsTable.TABLE_NAME, null, null, null, null, null,	null);
			// An empty table yields the empty list; the finally block still closes the cursor
			// before returning.
			if ((locationsCursor == null) || (locationsCursor.getCount() == 0))
			{
				return items;
			}

			// Column indexes are looked up once by name, so the loop does not depend on the column
			// order in CREATE_ENTRIES.
			final int idColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_ID);
			final int externalIdColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_EXTERNAL_ID);
			final int locationNameColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_NAME);
			final int addressColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_ADDRESS);
			final int descriptionColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_DESCRIPTION);
			final int placeTypeColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_EXTERNAL_POINT_TYPE);
			final int latitudeColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_LATITUDE);
			final int longitudeColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_LONGITUDE);

			int locationId;
			int externalId;
			String locationName;
			String address;
			String favoriteInfoString;
			Integer placeType;
			double latitude;
			double longitude;

			// Walks the rows from first to last: moveToNext at the end of the body advances, and
			// isAfterLast ends the loop after the final row.
			locationsCursor.moveToFirst();
			while(!locationsCursor.isAfterLast())
			{
				locationId = locationsCursor.getInt(idColumnIndex);
				externalId = locationsCursor.getInt(externalIdColumnIndex);
				locationName = locationsCursor.getString(locationNameColumnIndex);
				address = locationsCursor.getString(addressColumnIndex);
				favoriteInfoString = locationsCursor.getString(descriptionColumnIndex);
				placeType = locationsCursor.getInt(placeTypeColumnIndex);
				latitude = locationsCursor.getDouble(latitudeColumnIndex);
				longitude = locationsCursor.getDouble(longitudeColumnIndex);

				final LocationEntity location = new LocationEntity();
				location.setLocationId(locationId);
				location.setLocationName(locationName);
				location.setExternalId(externalId);
				// The column holds the ordinal written by generateInsertStatement, so a stored 2
				// becomes values()[2]. Reordering Enums.PlaceType changes what saved rows mean,
				// and an out-of-range number throws ArrayIndexOutOfBoundsException, which the
				// SQLException handler below does not catch.
				location.setPlaceType(Enums.PlaceType.values()[placeType]);
				location.setAddress(address);
				location.setLatitude(latitude);
				location.setLongitude(longitude);

				// The description column holds serialized favorite info; null or empty text leaves
				// the entity without favorite info, matching the null written for entities that
				// have none.
				if (!TextUtils.isEmpty(favoriteInfoString))
				{
					final LocationFavoriteInfo favoriteInfo = new LocationFavoriteInfo(favoriteInfoString);
					location.setFavoriteInfo(favoriteInfo);
				}

				items.add(location);
				locationsCursor.moveToNext();
			}
		}
		catch (SQLException sqlEx)
		{
			// On a database error, entities already read are dropped, so the caller gets an empty
			// list rather than a partial one.
			items.clear();
		}
		finally
		{
			if (locationsCursor != null)
			{
				locationsCursor.close();
			}
		}
		return items;
	}

	/**
	 * Checks for location existance in the local storage.
	 * @param locationId <see cref="LocationEntity"/> unique identifier.
	 * @return True if <see cref="LocationEntity"/> already exists.
	 */
	public boolean exists(final int locationId)
	{
		JalterenDebug.LogD("Checking for location: " + locationId);
		final SQLiteDatabase db = dataHelper.getReadableDatabase();
		boolean isExists;

		final String[] projection = new String[] { BaseColumns._ID, Tables.LocationsTable.LOCATION_ID };

		// Builds the clause [LocationId] = ?; for id 42 the bound argument is the string "42".
		final String selection = String.format("[%s] = ?",
								Tables.LocationsTable.LOCATION_ID);

		final String[] selectionArgs = new String[] { String.valueOf(locationId) };

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(Tables.LocationsTable.TABLE_NAME);
		// buildQuery only assembles the SELECT text with the placeholder; the value is bound by
		// rawQuery on the next line.
		String sqlQuery = queryBuilder.buildQuery(projection, selection, selectionArgs, null, null, null, null);
		Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);

		if ((cursor != null) && (cursor.getCount() != 0))
		{
			// Only exactly one matching row counts as found. LocationId has no unique constraint,
			// so two rows with the same id make this return false.
			if (cursor.getCount() == 1)
			{
				JalterenDebug.LogD("Location with id: " + locationId + " was found.");
				isExists = true;
			}
			else
			{
				JalterenDebug.LogD("Location with id: " + locationId + " wasn't found.");
				isExists = false;
			}
			// The cursor is closed on both branches before the result is returned.
			cursor.close();
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}

			JalterenDebug.LogD("Location with id: " + locationId + " wasn't found.");
			isExists = false;
		}


		return isExists;
	}

	/**
	 * Updates <see cref="LocationEntity"/> in the local storage.
	 * @param location <see cref="LocationEntity"/> data to update.
	 */
	public void update(final LocationEntity location)
	{
		JalterenDebug.LogD("Updating local Location - " + location.toString());

		final SQLiteDatabase db = dataHelper.getWritableDatabase();
		db.beginTransaction();

		try
		{
			final String[] selectionArgs = new String[] { String.valueOf(location.getLocationId())};
			// The values include LocationId itself, so the matched row is rewritten with the same
			// id; the _ID key column is not part of the values and stays unchanged.
			final ContentValues values = generateInsertStatement(location);

			final int affectedRows = db.update(Tables.LocationsTable.TABLE_NAME, values,
					Tables.LocationsTable.LOCATION_ID + " = ?", selectionArgs);
			// Commits only when exactly one row changed. With zero rows, or several rows sharing
			// the id, the commit is skipped and endTransaction rolls the update back.
			if (affectedRows == 1)
			{
				JalterenDebug.LogD("Local location was successfully updated");

				db.setTransactionSuccessful();
			}
			else
			{
				JalterenDebug.LogD("Failed to update local incident.");
			}
		}
		finally
		{
			// Ending without setTransactionSuccessful discards the changes, which is also what
			// happens if update throws.
			db.endTransaction();
		}
	}

	/**
	 * Creates new <see cref="LocationEntity"/> in the local storage.
	 * @param location <see cref="LocationEntity"/> data to insert.
	 */
	public void create(final LocationEntity location)
	{
		JalterenDebug.LogD("Creating local incident - " + location.toString());

		final SQLiteDatabase db = dataHelper.getWritableDatabase();
		db.beginTransaction();

		try
		{
			// No _ID is supplied, so SQLite assigns the row key. create does not call exists, so
			// creating an id that is already stored adds a second row with that LocationId.
			final ContentValues values = generateInsertStatement(location);
			final long newRowId = db.insert(Tables.LocationsTable.TABLE_NAME, null, values);

			// insert returns -1 on failure, which skips the commit.
			if (newRowId >= 0)
			{
				JalterenDebug.LogD("Local location was successfully created");
				db.setTransactionSuccessful();
			}
			else
			{
				JalterenDebug.LogD("Failed to create local location");
			}

		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Saves location were retrieved from the connected services.
	 * @param locationsList Locations list to save.
	 */
	public void saveServerLocations(List<LocationEntity> locationsList)
	{
		SQLiteDatabase db = dataHelper.getWritableDatabase();
		// The delete and all inserts share one transaction: if anything throws before the commit,
		// for example a null list reaching the loop, the delete is rolled back and the old rows
		// remain.
		db.beginTransaction();
		try
		{
			//remove previously saved locations
			db.delete(Tables.LocationsTable.TABLE_NAME, null, null);
			JalterenDebug.LogD("Local database deleted.");

			for (LocationEntity locationItem : locationsList)
			{
				// Null entries are skipped. A failed insert (-1) is only left unlogged and does
				// not stop the commit, so the saved table can end up with fewer rows than the
				// list.
				if (locationItem != null)
				{
					ContentValues values = generateInsertStatement(locationItem);
					final long newRowId = db.insert(Tables.LocationsTable.TABLE_NAME, null, values);
					if (newRowId >= 0)
					{
						JalterenDebug.LogD("Location was successfully saved: " + locationItem.getLocationName());
					}
				}
			}

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Gets <see cref="LocationEntity"/> item from local data storage.
	 * @param locationId <see cref="LocationEntity"/> unique identifier.
	 * @return <see cref="LocationEntity"/>.
	 */
	public final LocationEntity getItem(final int locationId)
	{
		LocationEntity location = null;

		final String selection = Tables.LocationsTable.LOCATION_ID + " = ?";
		final String[] selectionArgs = new String[] { String.valueOf(locationId) };
		final SQLiteDatabase db = dataHelper.getReadableDatabase();

		Cursor locationsCursor = db.query(Tables.LocationsTable.TABLE_NAME, null, selection,
					selectionArgs, null, null, null);

		// No match returns null after closing the cursor here; the try/finally below covers only
		// the non-empty case.
		if ((locationsCursor == null) || (locationsCursor.getCount() == 0))
		{
			if (locationsCursor != null)
			{
				locationsCursor.close();
			}
			JalterenDebug.LogD("Local location with id: " + locationId + " wasn't found.");
			return null;
		}

		try
		{
			final int idColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_ID);
			final int externalIdColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_EXTERNAL_ID);
			final int locationNameColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_NAME);
			final int addressColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_ADDRESS);
			final int descriptionColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_DESCRIPTION);
			final int placeTypeColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_EXTERNAL_POINT_TYPE);
			final int latitudeColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_LATITUDE);
			final int longitudeColumnIndex = locationsCursor.getColumnIndex(Tables.LocationsTable.LOCATION_LONGITUDE);

			int locationItemId;
			int externalId;
			String locationName;
			String address;
			String favoriteInfoString;
			Integer placeType;
			double latitude;
			double longitude;

			// Only the first matching row is read; any other rows with the same LocationId are
			// ignored.
			locationsCursor.moveToFirst();
			locationItemId = locationsCursor.getInt(idColumnIndex);
			externalId = locationsCursor.getInt(externalIdColumnIndex);
			locationName = locationsCursor.getString(locationNameColumnIndex);
			address = locationsCursor.getString(addressColumnIndex);
			favoriteInfoString = locationsCursor.getString(descriptionColumnIndex);
			placeType = locationsCursor.getInt(placeTypeColumnIndex);
			latitude = locationsCursor.getDouble(latitudeColumnIndex);
			longitude = locationsCursor.getDouble(longitudeColumnIndex);

			location = new LocationEntity();
			location.setLocationId(locationItemId);
			location.setLocationName(locationName);
			location.setExternalId(externalId);
			// Same ordinal-to-enum mapping as in getAll, with the same dependence on the enum's
			// order.
			location.setPlaceType(Enums.PlaceType.values()[placeType]);
			location.setAddress(address);
			location.setLatitude(latitude);
			location.setLongitude(longitude);

			if (!TextUtils.isEmpty(favoriteInfoString))
			{
				final LocationFavoriteInfo favoriteInfo = new LocationFavoriteInfo(favoriteInfoString);
				location.setFavoriteInfo(favoriteInfo);
			}

		}
		finally
		{
			locationsCursor.close();
		}
		return location;
	}

	/**
	 * Delete local <see cref="LocationEntity"/> item.
	 * @param locationId <see cref="LocationEntity"/> item identifier in the local db. 
	 */
	public final void delete(final long locationId)
	{
		// The long id is bound as its decimal string and matched against LocationId. Every row
		// with that id is removed, and the commit happens even when no row matched.
		final SQLiteDatabase db = dataHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			final String selectionClause = Tables.LocationsTable.LOCATION_ID + " = ?";
			final String[] selectionArgs = new String[] { String.valueOf(locationId) };

			db.delete(Tables.LocationsTable.TABLE_NAME, selectionClause, selectionArgs);
			JalterenDebug.LogD("Local location deleted.");

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Deletes all locations from the local data storage.
	 */
	public void deleteAll()
	{
		final SQLiteDatabase db = dataHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Null clause and arguments delete every row; the table itself and its schema remain.
			db.delete(Tables.LocationsTable.TABLE_NAME, null, null);
			JalterenDebug.LogD("Local database deleted.");

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Maps an entity to column values for both insert and update, so it must stay in step with the
	 * reads in getAll and getItem. The place type is stored as its ordinal, so the entity needs a
	 * non-null place type or ordinal() throws.
	 */
	private ContentValues generateInsertStatement(final LocationEntity location)
	{
		final ContentValues values = new ContentValues();
		values.put(Tables.LocationsTable.LOCATION_ID, location.getLocationId());
		values.put(Tables.LocationsTable.LOCATION_ADDRESS, location.getAddress());
		// Entities without favorite info store null, which the readers treat as "no favorite
		// info".
		values.put(Tables.LocationsTable.LOCATION_DESCRIPTION, location.getFavoriteInfo() != null
				? location.getFavoriteInfo().serialize() : null);
		values.put(Tables.LocationsTable.LOCATION_EXTERNAL_ID, location.getExternalId());
		values.put(Tables.LocationsTable.LOCATION_EXTERNAL_POINT_TYPE, location
				.getPlaceType().ordinal());
		values.put(Tables.LocationsTable.LOCATION_NAME, location.getLocationName());
		values.put(Tables.LocationsTable.LOCATION_LATITUDE, location.getLatitude());
		values.put(Tables.LocationsTable.LOCATION_LONGITUDE, location.getLongitude());
		return values;
	}

	/**
	 * A helper class that opens and maintains the locations database.
	 */
	public final class InternalLocationsReaderDbHelper extends SQLiteOpenHelper
	{
		/**
		 * Raising this number makes onUpgrade drop and recreate the table, discarding every stored
		 * location.
		 */
		public static final int DATABASE_VERSION = 1;
		public static final String DATABASE_NAME = "Locations.db";

		public InternalLocationsReaderDbHelper(final Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase sqLiteDatabase)
		{
			sqLiteDatabase.execSQL(Tables.LocationsTable.CREATE_ENTRIES);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion,
								final int newVersion)
		{
			// On upgrade or downgrade the data is discarded and the table is created again
			if (newVersion != oldVersion)
			{
				// The drop and the recreate run together in one transaction, so a failure between
				// them cannot leave the database without the table.
				sqLiteDatabase.beginTransaction();
				try
				{
					sqLiteDatabase.execSQL(Tables.LocationsTable.DELETE_QUERY);
					onCreate(sqLiteDatabase);
					sqLiteDatabase.setTransactionSuccessful();
				}
				finally
				{
					sqLiteDatabase.endTransaction();
				}
			}
		}

		@Override
		public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			// A downgrade takes the same path: the versions differ, so the table is rebuilt empty.
			onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Holds the schema constants shared by the helper and every query in the adapter.
	 */
	public static final class Tables
	{
		/**
		 * Represents locations table in the data storage.
		 */
		public static final class LocationsTable implements BaseColumns
		{
			/**
			 * Column names used both in CREATE_ENTRIES and in the queries, so renaming one changes
			 * the schema and every lookup together.
			 */
			public static final String LOCATION_ID = "LocationId";
			public static final String LOCATION_EXTERNAL_ID= "LocationExternalId";
			public static final String LOCATION_NAME = "LocationName";
			public static final String LOCATION_ADDRESS = "LocationAddress";
			/**
			 * Holds the serialized LocationFavoriteInfo produced by serialize().
			 */
			public static final String LOCATION_DESCRIPTION = "LocationDescription";
			/**
			 * Stores the Enums.PlaceType ordinal.
			 */
			public static final String LOCATION_EXTERNAL_POINT_TYPE = "LocationExternalPointType";
			public static final String LOCATION_LATITUDE = "LocationLatitude";
			public static final String LOCATION_LONGITUDE = "LocationLongitude";

			public static final String TABLE_NAME = "Locations";

			//SQLite data types
			private static final String INTEGER_TYPE = " INTEGER";
			private static final String TEXT_TYPE = " TEXT";
			private static final String COMMA_SEP = ",";
			/**
			 * _ID is the SQLite row key; LocationId has no unique or key constraint. Latitude and
			 * longitude are declared INTEGER, but SQLite's integer affinity keeps a value like
			 * 52.37 as REAL, so getDouble reads it back unchanged.
			 */
			public static final String CREATE_ENTRIES =
					"CREATE TABLE " + TABLE_NAME + " (" +
							_ID + " INTEGER PRIMARY KEY," +
							LOCATION_ID + INTEGER_TYPE + COMMA_SEP +
							LOCATION_NAME + TEXT_TYPE + COMMA_SEP +
							LOCATION_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
							LOCATION_ADDRESS + TEXT_TYPE + COMMA_SEP +
							LOCATION_EXTERNAL_ID + INTEGER_TYPE + COMMA_SEP +
							LOCATION_EXTERNAL_POINT_TYPE + INTEGER_TYPE + COMMA_SEP +
							LOCATION_LATITUDE + INTEGER_TYPE + COMMA_SEP +
							LOCATION_LONGITUDE + INTEGER_TYPE +
							" )";

			/**
			 * IF EXISTS lets the drop succeed even when the table was never created.
			 */
			public static final String DELETE_QUERY =
					"DROP TABLE IF EXISTS " + TABLE_NAME + ";";
		}
	}


}
