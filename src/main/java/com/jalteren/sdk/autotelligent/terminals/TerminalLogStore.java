package com.jalteren.sdk.autotelligent.terminals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.Build;

import com.jalteren.sdk.utils.CollectionUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches location samples and terminal (dwell) locations in a local database until they are synced.
 */
public class TerminalLogStore implements Closeable
{
    public static final Logger LOG =
        LoggerFactory.getLogger(TerminalLogStore.class);

    public final LogDatabaseHelper helper;

    /** Creates writable/readable long-term samples, open helper */
    public TerminalLogStore(Context context)
    {
        // Each store holds one reference on the shared helper and must call close() exactly once
        // to give it back.
        helper = LogDatabaseHelper.getInstance(context);

        //
        // Enable write-ahead logging when supported
        //

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Write-ahead logging lets the sync task read snapshots while the aggregator thread
            // writes samples.
            helper.setWriteAheadLoggingEnabled(true);
        }
    }

    /**
     * Writes an ordinary user location
     */
    public void addLocation(Location location)
    {
        insertLocation(location, false);
    }

    /**
     * Writes a terminal location
     */
    public void addTerminalLocation(Location location)
    {
        insertLocation(location, true);
    }

    /**
     * Helper method to query samples from a specified terminal type and range
     */
    public final List<Location> queryLocations(long startId, long endId, boolean isTerminal)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        final String sql = "SELECT l.lat, l.lng, l.ts FROM Log AS l " +
            "WHERE (l._id BETWEEN ? AND ?) AND l.is_terminal = ?";
        // BETWEEN is inclusive at both ends. The flag is bound as the text "1" or "0"; the
        // column's numeric affinity converts it, so it matches the stored 1 or 0.
        Cursor cursor = db.rawQuery(sql,
            new String[] { String.valueOf(startId), String.valueOf(endId), String.valueOf((isTerminal) ? 1 : 0) });

        if (cursor == null || cursor.getCount() == 0)
        {
            if (cursor != null)
            {
                cursor.close();
            }

            // Returns null, not an empty list, when nothing matches.
            return null;
        }

        try
        {
            int latColumn = cursor.getColumnIndex("lat");
            int lngColumn = cursor.getColumnIndex("lng");
            int tsColumn = cursor.getColumnIndex("ts");
            List<Location> locations = new ArrayList<Location>(cursor.getCount());
            while (cursor.moveToNext())
            {
                double lat = cursor.getDouble(latColumn);
                double lng = cursor.getDouble(lngColumn);
                long ts = cursor.getLong(tsColumn);

                // Only latitude, longitude and time are restored; no other fix data was stored.
                Location location = new Location("sdk");
                location.setLatitude(lat);
                location.setLongitude(lng);
                location.setTime(ts);
                locations.add(location);
            }

            return locations;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Releases this store's reference to the shared database helper
     */
    @Override
    public void close()
    {
        helper.release();
    }

    /**
     * Inserts a location row, flagged as terminal or not
     */
    public final void insertLocation(Location location, boolean isTerminal)
    {
        // A non-exclusive transaction lets WAL readers continue during the insert.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransactionNonExclusive();
        SQLiteStatement statement = null;
        try
        {
            final String sql = "INSERT INTO Log('lat', 'lng', 'ts', 'is_terminal') VALUES(?, ?, ?, ?)";
            statement = db.compileStatement(sql);
            statement.bindDouble(1, location.getLatitude());
            statement.bindDouble(2, location.getLongitude());
            // Time is stored as epoch milliseconds in the INTEGER ts column.
            statement.bindLong(3, location.getTime());
            statement.bindLong(4, (isTerminal) ? 1 : 0);

            statement.executeInsert();

            // May commit and reopen the transaction to let a waiting thread in; the insert has
            // already run at this point.
            db.yieldIfContendedSafely();
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // Failures are logged
            LOG.error("Failed to insert location", e);
        }
        finally
        {
            // Any exception skips setTransactionSuccessful, so the insert is rolled back and the
            // sample is lost.
            if (statement != null)
            {
                statement.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Gets a snapshot of all cached locations, or null when nothing could be read
     */
    public LogSnapshot getSnapshot()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        final String sql = "SELECT MIN(_id) AS start_id, MAX(_id) AS end_id FROM Log";
        // An aggregate without GROUP BY always returns exactly one row, so this branch runs even
        // on an empty table, where MIN and MAX are NULL.
        Cursor cursor = db.rawQuery(sql, null);
        androidx.core.util.Pair range = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            try
            {
                cursor.moveToFirst();
                int startId = cursor.getColumnIndex("start_id");
                int endId = cursor.getColumnIndex("end_id");
                long start = cursor.getLong(startId);
                long end = cursor.getLong(endId);
                if (!cursor.isNull(startId))
                {
                    range = androidx.core.util.Pair.create(start, end);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        if (range == null)
        {
            return null;
        }

        long startId = (Long) range.first;
        long endId = (Long) range.second;
        // Both queries use the same fixed id range, so rows inserted after this point are neither
        // uploaded nor deleted with this snapshot.
        List<Location> historicalLocations = queryLocations(startId, endId, false);
        List<Location> terminals = queryLocations(startId, endId, true);

        return new LogSnapshot(
            startId,
            endId,
            historicalLocations,
            terminals);
    }

    /**
     * Removes locations ranging inclusively from '_id' values
     */
    public void removeSnapshot(LogSnapshot snapshot)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransactionNonExclusive();
        SQLiteStatement deleteStatement = null;
        try
        {
            // AUTOINCREMENT never reuses ids, so deleting the snapshot's inclusive range removes
            // only rows the snapshot read.
            final String sql = "DELETE FROM Log WHERE _id BETWEEN ? AND ?";
            deleteStatement = db.compileStatement(sql);
            deleteStatement.bindLong(1, snapshot.startId);
            deleteStatement.bindLong(2, snapshot.endId);
            deleteStatement.executeUpdateDelete();
            db.yieldIfContendedSafely();
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // Failures are ignored
        }
        finally
        {
            if (deleteStatement != null)
            {
                deleteStatement.close();
            }
            db.endTransaction();
        }
    }

    /** Local database storage helper class */
    public static class LogDatabaseHelper
            extends SQLiteOpenHelper
    {
        @SuppressLint("StaticFieldLeak")
        public static LogDatabaseHelper sharedInstance;
        public static HelperReferenceCounter referenceCounter;

        /** Creates a new helper */
        public LogDatabaseHelper(Context context)
        {
            // This is version 1; raising it triggers onUpgrade, which drops every cached row.
            super(context, "jalteren_sdk_terminals_cache", null /* null -> default cursor factory */, 1);
        }

        /** Returns the shared helper, creating it on first use and counting references afterwards */
        public static synchronized LogDatabaseHelper getInstance(Context context)
        {
            if (sharedInstance == null)
            {
                // SQLiteClosable starts with one reference, which counts this first caller.
                sharedInstance = new LogDatabaseHelper(context);
                referenceCounter = new HelperReferenceCounter();
            }
            else
            {
                /*
                 * Increment the reference count so that the shared instance
                 * stays around until its referencing objects are released
                 */
                referenceCounter.acquireReference();
            }

            return sharedInstance;
        }

        /**
         * Decrements the reference count; the shared helper is closed once all
         * references have been released
         */
        public synchronized void release()
        {
            synchronized (LogDatabaseHelper.class)
            {
                if (referenceCounter != null)
                {
                    // When the count reaches zero, onAllReferencesReleased closes the helper and
                    // clears both statics, so the next getInstance builds a new one. For example, two
                    // stores give a count of 2, and two releases bring it to 0.
                    referenceCounter.releaseReference();
                }
                else
                {
                    // With no counter, the shared helper was already released; this only closes this
                    // instance.
                    super.close();
                }
            }
        }

        /**
         * Closes the underlying helper, used by the reference counter
         */
        public void closeDatabase()
        {
            super.close();
        }

        /**
         * Closes the shared helper regardless of outstanding references
         */
        @Override
        public synchronized void close()
        {
            synchronized (LogDatabaseHelper.class)
            {
                if (referenceCounter != null)
                {
                    // Closes at once, regardless of how many references remain.
                    referenceCounter.onAllReferencesReleased();
                }
                else
                {
                    super.close();
                }
            }
        }

        /**
         * Creates the log table
         */
        @Override
        public synchronized void onCreate(SQLiteDatabase db)
        {
            // Runs inside the transaction the open helper already holds, so this nested
            // transaction commits with it.
            db.beginTransactionNonExclusive();

            try
            {
                final String sql = "CREATE TABLE" +
                        " Log (" +
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        " lat DOUBLE NOT NULL," +
                        " lng DOUBLE NOT NULL," +
                        " ts INTEGER NOT NULL," +
                        " is_terminal BOOLEAN NOT NULL" +
                        ");";

                db.execSQL(sql);

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }

        /**
         * Drops and recreates the log table
         */
        @Override
        public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.beginTransaction();

            try
            {
                // Downgrading discards all cached rows that have not yet been uploaded.
                db.execSQL("DROP TABLE IF EXISTS Log");
                onCreate(db);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }

        /**
         * Drops and recreates the log table
         */
        @Override
        public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.beginTransaction();

            try
            {
                // As with downgrade, every version change discards cached rows instead of
                // migrating them.
                db.execSQL("DROP TABLE IF EXISTS Log");
                onCreate(db);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }

        /** Reference counts the shared helper instance */
        public static class HelperReferenceCounter
                extends SQLiteClosable
        {
            /**
             * Called when there are no more references to the shared helper; closes it
             */
            @Override
            public void onAllReferencesReleased()
            {
                if (sharedInstance != null)
                {
                    // closeDatabase bypasses the overridden close(), which would call back into
                    // this method.
                    sharedInstance.closeDatabase();
                    sharedInstance = null;
                }

                referenceCounter = null;
            }
        }
    }

    /**
     * Logical representation of a snapshot of the device's user location cache.
     * <p>
     * 'startId' and 'endId' are the inclusive range of log row ids it covers.
     */
    public static class LogSnapshot
    {
        public final long startId;
        public final long endId;
        public final List<Location> historicalLocations;
        public final List<Location> terminals;

        public LogSnapshot(
            long startId,
            long endId,
            List<Location> historicalLocations,
            List<Location> terminals)
        {
            this.startId = startId;
            this.endId = endId;
            // Both lists are wrapped read-only; queryLocations can hand in null when a kind has no
            // rows.
            this.historicalLocations = CollectionUtils.asReadOnlyList(historicalLocations);
            this.terminals = CollectionUtils.asReadOnlyList(terminals);
        }

        @Override
        public String toString()
        {
            return "Snapshot => {" +
                "startId = " + startId +
                ", endId = " + endId +
                ", historicalLocations = " + historicalLocations.size() + " items" +
                ", terminals = " + terminals.size() + " items" +
                "}";
        }
    }
}
