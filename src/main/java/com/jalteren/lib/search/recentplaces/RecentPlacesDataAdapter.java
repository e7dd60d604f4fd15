/*
 * Reads and writes recent places in a SQLite table through one helper shared by every instance,
 * created with the application context the first time an instance is constructed. Reads return at
 * most ten rows, newest first, built into RecentPlaceResult objects. Each write runs in its own
 * transaction; create and the title-and-address delete commit only when they changed a row, while
 * the id delete and the clear-all delete commit whenever no exception is thrown. Title and display
 * address together identify a place: create skips a result whose pair is already stored, and
 * delete removes every row with that pair. The nested Tables class holds the schema and its SQL,
 * and the helper drops and recreates the table when the stored version is older.
 */
package com.jalteren.lib.search.recentplaces;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores recent places in a local SQLite database.
 */
public class RecentPlacesDataAdapter {    
    /**
     * Static, so every adapter instance, including the short-lived ones made per background task,
     * uses the same database helper.
     */
    private static RecentPlacesReaderDbHelper dataHelper;
    private final Context adapterContext;
    /**
     * Row cap for getAll, passed to the query as its LIMIT.
     */
    private final int RECENT_SEARCHES_LIMIT = 10;
    
    /**
     * Initializes a new instance of the RecentPlacesDataAdapter class.
     * @param context - the context of the adapter.
     */
    public RecentPlacesDataAdapter(final Context context) {
        // The application context is kept because the shared helper outlives any one caller.
        this.adapterContext = context.getApplicationContext();
        this.initialize();
    }
    
    /**
     * Creates the shared database helper on first use.
     */
    private synchronized void initialize() {
        // Only the first constructor call creates the helper; later instances reuse it, so its
        // context stays the one from that first call.
        if (dataHelper == null) {
            dataHelper = new RecentPlacesReaderDbHelper(this.adapterContext);
        }
    }
    
    /**
     * Returns the most recent places, newest first.
     * @return the recent places; empty if none or on a database error.
     */
    public synchronized List<RecentPlaceResult> getAll() {
        ArrayList<RecentPlaceResult> entities = new ArrayList<RecentPlaceResult>();
        SQLiteDatabase db = dataHelper.getReadableDatabase();
        Cursor cursor = null;
        
        // Selects all columns (null projection), ordered by timestamp descending with a limit of
        // 10. With 12 stored rows, only the 10 most recently saved come back.
        cursor = db.query(
                Tables.RecentPlacesTable.TABLE_NAME,
                null, 
                null, 
                null, 
                null, 
                null,
                Tables.RecentPlacesTable.RECENT_DATE + " DESC", 
                String.valueOf(this.RECENT_SEARCHES_LIMIT));
            
        // A null or empty cursor returns the empty list, closing the cursor when there is one.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            
            return entities;
        }
        
        try {            
            // Column positions are looked up once by name, not once per row.
            int idIdx = cursor.getColumnIndex(Tables.RecentPlacesTable._ID);
            int nameIdx = cursor.getColumnIndex(Tables.RecentPlacesTable.RECENT_NAME);
            int addressIdx = cursor.getColumnIndex(Tables.RecentPlacesTable.RECENT_ADDRESS);
            int weightIdx = cursor.getColumnIndex(Tables.RecentPlacesTable.RECENT_WEIGHT);
            int dateIdx = cursor.getColumnIndex(Tables.RecentPlacesTable.RECENT_DATE);
            int latitudeIdx = cursor.getColumnIndex(Tables.RecentPlacesTable.RECENT_LATITUDE);
            int longitudeIdx = cursor.getColumnIndex(Tables.RecentPlacesTable.RECENT_LONGITUDE);
            RecentPlaceResult entity;
            int id;
            String name;
            String address;
            long date;
            double latitude;
            double longitude;
            int weight;
            
            // Walks each row from first to last, keeping the query's newest-first order in the
            // list.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                id = cursor.getInt(idIdx);
                weight = cursor.getInt(weightIdx);
                date = cursor.getLong(dateIdx);
                name = cursor.getString(nameIdx);
                address = cursor.getString(addressIdx);
                latitude = cursor.getDouble(latitudeIdx);
                longitude = cursor.getDouble(longitudeIdx);
                
                entity = new RecentPlaceResult();
                entity.setTitle(name);
                entity.setDisplayAddress(address);
                entity.setWeight(weight);
                entity.setLatitude(latitude);
                entity.setLongitude(longitude);
                entity.setTimeStamp(date);
                entity.setId(id);
                
                entities.add(entity);
            }
        }
        catch (SQLException sqlException) {
            // On an SQL error partway through, the rows already built are dropped, so the caller
            // gets an empty list rather than a partial one.
            entities.clear();
        }
        finally {
            // Runs on both the normal and the error path, so the cursor is closed before
            // returning.
            cursor.close();
        }
        
        return entities;
    }
    
    /**
     * Saves the result unless a matching place is already stored.
     * @param result
     */
    public void create(SearchResult result) {
        JalterenDebug.LogD("Creating recent place - " + result.toString());
        SQLiteDatabase db = dataHelper.getWritableDatabase();
        
        // The transaction is committed only when a row was inserted; otherwise endTransaction in
        // the finally block ends it without a commit.
        db.beginTransaction();
        
        try {
            // Stays -1 when the place already exists, and db.insert also returns -1 on failure, so
            // both cases fall to the not-saved branch.
            long insertResult = -1;
            
            if (!this.exists(result)) {
                insertResult = db.insert(
                        Tables.RecentPlacesTable.TABLE_NAME, 
                        null, 
                        generateInsertStatement(result));
            }
            
            if (insertResult >= 0) {
                JalterenDebug.LogD("Recent place saved");
                db.setTransactionSuccessful();
            }
            else {
                JalterenDebug.LogD("Failed to save recent place");
            }
        }
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Deletes the places matching the result's title and address.
     * @param searchResult
     */
    public void delete(SearchResult searchResult) {
        JalterenDebug.LogD("Deleting recent place - " + searchResult.toString());
        SQLiteDatabase db = dataHelper.getWritableDatabase();
        
        db.beginTransaction();
        
        try {
            // Stays 0 when no stored row matches, so the transaction ends without a commit.
            long rowsDeleted = 0;
            
            // This deletes every row that matches (see exists).
            if (this.exists(searchResult)) {
                // Brackets quote the column names, and the title and address are bound as
                // parameters rather than placed in the SQL text.
                String where = "[" + Tables.RecentPlacesTable.RECENT_NAME + "] = ? " +
                               "AND [" + Tables.RecentPlacesTable.RECENT_ADDRESS + "] = ?";
                String[] whereArgs = new String[] { searchResult.getTitle(), searchResult.getDisplayAddress() };
                rowsDeleted = db.delete(
                        Tables.RecentPlacesTable.TABLE_NAME, 
                        where,
                        whereArgs);
            }
            
            if (rowsDeleted > 0) {
                JalterenDebug.LogD("Recent place deleted");
                db.setTransactionSuccessful();
            }
            else {
                JalterenDebug.LogD("Failed to delete recent place");
            }
        }
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Checks whether a stored place has the result's title and address.
     * @param result
     * @return
     */
    public boolean exists(SearchResult result) {
        // Starts true and is set false only when the query returns no cursor or no rows.
        boolean exists = true;
        JalterenDebug.LogD("Checking for search result: " + result);
        SQLiteDatabase db = dataHelper.getReadableDatabase();
        String[] projection = {
                Tables.RecentPlacesTable._ID,               
                Tables.RecentPlacesTable.RECENT_NAME
            };
        String where = "[" + Tables.RecentPlacesTable.RECENT_NAME + "] = ? " +
                "AND [" + Tables.RecentPlacesTable.RECENT_ADDRESS + "] = ?";
        String[] whereArgs = new String[] { result.getTitle(), result.getDisplayAddress() };
        String orderBy = null;
        String groupBy = null;
        String having = null;
        String limit = null;
        // Builds SELECT DISTINCT _id, title FROM RecentPlaces WHERE [title] = ? AND [address] = ?,
        // with no grouping, ordering or limit. rawQuery fills the two ? from whereArgs.
        String query = SQLiteQueryBuilder.buildQueryString(true, Tables.RecentPlacesTable.TABLE_NAME, projection, where, groupBy, having, orderBy, limit);
        Cursor queryResult = db.rawQuery(query, whereArgs);
        
        // A row count of one or more means the place exists, and the cursor is closed on every
        // path.
        if ((queryResult != null) && (queryResult.getCount() != 0)) {
            if (queryResult.getCount() >= 1) {
                queryResult.close();
            }
            else {
                queryResult.close();
                exists = false;
            }
        }
        else {
            if (queryResult != null) {
                queryResult.close();
            }
            
            exists = false;
        }
        
        return exists;
    }
    
    /**
     * 
     * @param id
     */
    public final void delete(int id) {
        SQLiteDatabase db = dataHelper.getWritableDatabase();
        db.beginTransaction();
        
        try {
            // Removes the row with this _id. The transaction is committed even when no row had
            // that id.
            String where = Tables.RecentPlacesTable._ID + " = ?";
            String[] whereArgs = new String[] { String.valueOf(id) };
            db.delete(        
                    Tables.RecentPlacesTable.TABLE_NAME, 
                    where,
                    whereArgs);
            
            JalterenDebug.LogD("Recen place deleted.");
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
    
    public void deleteAll() {
        SQLiteDatabase db = dataHelper.getWritableDatabase();
        db.beginTransaction();
        
        try {
            // A null where clause deletes every row of the table; the table itself stays.
            db.delete(        
                    Tables.RecentPlacesTable.TABLE_NAME, 
                    null,
                    null);
            
            JalterenDebug.LogD("Local database deleted.");
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * 
     * @param entity
     * @return
     */
    private ContentValues generateInsertStatement(SearchResult entity) {
        ContentValues values = new ContentValues();
        
        values.put(Tables.RecentPlacesTable.RECENT_NAME, entity.getTitle());
        values.put(Tables.RecentPlacesTable.RECENT_ADDRESS, entity.getDisplayAddress());
        values.put(Tables.RecentPlacesTable.RECENT_WEIGHT, entity.getWeight());
        values.put(Tables.RecentPlacesTable.RECENT_LATITUDE, entity.getLatitude());
        values.put(Tables.RecentPlacesTable.RECENT_LONGITUDE, entity.getLongitude());
        // The timestamp is the save time in milliseconds, which getAll sorts by, so the most
        // recently saved place comes first.
        values.put(Tables.RecentPlacesTable.RECENT_DATE, System.currentTimeMillis());
        
        return values;
    }
    
    /**
     * Opens the recent places database, recreating the table on version changes.
     */
    public final class RecentPlacesReaderDbHelper extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "RecentPlaces.db";
        /**
         * Raising this makes onUpgrade run on the next open, which drops the table and every
         * stored place before recreating it.
         */
        public static final int DATABASE_VERSION = 3;

        public RecentPlacesReaderDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Tables.RecentPlacesTable.CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an increase in version rebuilds the table. The drop and the recreate are
            // wrapped in one transaction and committed together.
            if (newVersion > oldVersion) {
                db.beginTransaction();
                
                try {
                    db.execSQL(Tables.RecentPlacesTable.DELETE_QUERY);
                    this.onCreate(db);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.onUpgrade(db, oldVersion, newVersion);
        }
    }
    
    /**
     * Database schema definitions.
     */
    public static final class Tables {
        public static final class RecentPlacesTable implements BaseColumns {
            private static final String TEXT_TYPE = " TEXT";
            private static final String COMMA_SEP = ",";
            private static final String INTEGER_TYPE = " INTEGER";
            
            public static final String TABLE_NAME = "RecentPlaces";
            public static final String RECENT_NAME = "title";
            public static final String RECENT_ADDRESS = "address";
            public static final String RECENT_WEIGHT = "weight";
            public static final String RECENT_DATE = "timestamp";
            public static final String RECENT_LATITUDE = "latitude";
            public static final String RECENT_LONGITUDE = "longitude";
            /**
             * Builds CREATE TABLE RecentPlaces (_id INTEGER PRIMARY KEY,title TEXT,address
             * TEXT,latitude INTEGER,longitude INTEGER,weight INTEGER,timestamp INTEGER ). _id
             * comes from BaseColumns, and as an INTEGER PRIMARY KEY it is assigned by SQLite on
             * insert.
             */
            public static final String CREATE_ENTRIES = "CREATE TABLE " + Tables.RecentPlacesTable.TABLE_NAME + " (" +
                    Tables.RecentPlacesTable._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    Tables.RecentPlacesTable.RECENT_NAME + TEXT_TYPE + COMMA_SEP +
                    Tables.RecentPlacesTable.RECENT_ADDRESS + TEXT_TYPE + COMMA_SEP +
                    Tables.RecentPlacesTable.RECENT_LATITUDE + INTEGER_TYPE + COMMA_SEP +
                    Tables.RecentPlacesTable.RECENT_LONGITUDE + INTEGER_TYPE + COMMA_SEP +
                    Tables.RecentPlacesTable.RECENT_WEIGHT + INTEGER_TYPE+ COMMA_SEP +
                    Tables.RecentPlacesTable.RECENT_DATE + INTEGER_TYPE + 
                    " )";
            
            /**
             * Used by onUpgrade. IF EXISTS lets it run even when the table is missing.
             */
            public static final String DELETE_QUERY = "DROP TABLE IF EXISTS " + Tables.RecentPlacesTable.TABLE_NAME + ";";
        }
    }
}
