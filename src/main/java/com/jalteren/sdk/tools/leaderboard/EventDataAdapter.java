/*
 * Keeps a local SQLite table of per-user event values and an executor on which work against that
 * table runs. Every adapter shares one process-wide DatabaseHelper whose lifetime is reference
 * counted by a SQLiteClosable holder. The constructor acquires the helper, creating it or adding a
 * reference, and close() gives that reference back and shuts the executor down. The real database
 * closes only when the holder's count reaches zero, which also clears the static instance and
 * holder so the next acquisition starts fresh.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.content.Context;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalteren.sdk.utils.GroupNamingThreadFactory;

import java.io.Closeable;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDataAdapter implements Closeable {
    public static final Logger logger = LoggerFactory.getLogger(EventDataAdapter.class);
    private static final String DB_NAME = "leaderboard_events";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE_NAME = "Events";
    private static final String ID_COLUMN = "_id";
    private static final String VALUE_COLUMN = "data";
    private static final String USER_ID_COLUMN = "userid";

    /**
     * Result of a per-user read: the lowest and highest row ids seen and the values found; the
     * array is kept as passed, not copied.
     */
    public final static class Snapshot {
        public final long startIndex;
        public final long endIndex;
        public final String[] data;

        public Snapshot(long startIndex, long endIndex, String[] data) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.data = data;
        }

        @Override
        public String toString() {
            return Snapshot.class.getSimpleName()
                    + " = {startIndex=" + startIndex
                    + ", endIndex=" + endIndex
                    + ", data=" + Arrays.toString(data)
                    + '}';
        }
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Static synchronized, so it locks the same class monitor as release(). An
         * IllegalStateException from obtainInstance, such as acquiring on a holder whose count
         * already reached zero, leads to one retry against a newly built helper.
         */
        public synchronized static DatabaseHelper acquire(Context context) {
            try {
                return obtainInstance(context);
            } catch (IllegalStateException ex) {
                // drop the shared instance and retry with a fresh one
                if (instance != null) {
                    instance.close();
                    instance = null;
                }
                return obtainInstance(context);
            }
        }

        /**
         * The first call builds the helper and a holder whose count starts at one; each later call
         * adds one. For example, three adapters give a count of three, and the third release
         * brings it to zero and closes the database.
         */
        public static DatabaseHelper obtainInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
                referenceHolder = new AutoCloseableSqlObject();
            } else {
                referenceHolder.acquireReference();
            }
            return instance;
        }

        /**
         * Ignores the current count and runs the all-released path at once, closing the shared
         * database for every holder of the helper.
         */
        @Override
        public synchronized void close() {
            // with a reference holder, closing releases the shared instance
            if (referenceHolder != null) {
                referenceHolder.onAllReferencesReleased();
            } else {
                super.close();
            }
        }

        /**
         * AUTOINCREMENT keeps ids increasing and never reused, so an id range read for a user
         * cannot later match newer rows.
         */
        @Override
        public synchronized void onCreate(SQLiteDatabase db) {
            db.beginTransactionNonExclusive();
            try {
                db.execSQL(
                        "CREATE TABLE " + DB_TABLE_NAME + " ("
                                + "'" + ID_COLUMN + "' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                + "'" + VALUE_COLUMN + "' TEXT NOT NULL, '" + USER_ID_COLUMN + "' TEXT NOT NULL"
                                + ")");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Any version change drops the table and recreates it, so all stored events are lost;
         * onCreate's transaction nests inside this one.
         */
        @Override
        public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
                onCreate(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Same drop-and-recreate as an upgrade, so stored events are discarded here too.
         */
        @Override
        public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME);
                onCreate(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public void release() {
            // drops one reference; the database closes when the last one is released
            synchronized (DatabaseHelper.class) {
                if (referenceHolder != null) {
                    referenceHolder.releaseReference();
                } else {
                    super.close();
                }
            }
        }

        /**
         * Reaches SQLiteOpenHelper.close directly, so the holder callback can close the database
         * without re-entering the overridden close().
         */
        public void closeDatabase() {
            super.close();
        }

        public static class AutoCloseableSqlObject extends SQLiteClosable {
            /**
             * Clears both statics, so the next obtainInstance creates a new helper and a new
             * holder.
             */
            @Override
            public void onAllReferencesReleased() {
                if (instance != null) {
                    instance.closeDatabase();
                    instance = null;
                }
                referenceHolder = null;
            }
        }

        /**
         * Shared by all adapters and guarded by the DatabaseHelper class monitor.
         */
        public static DatabaseHelper instance;
        public static AutoCloseableSqlObject referenceHolder;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }
    }

    public final DatabaseHelper databaseHelper;
    public final ExecutorService executor;

    public EventDataAdapter(Context context) {
        // A single worker thread runs submitted tasks one at a time, in the order they were
        // submitted.
        this(context, Executors.newSingleThreadExecutor(new GroupNamingThreadFactory(EventDataAdapter.class.getSimpleName())));
    }

    public EventDataAdapter(Context context, ExecutorService executor) {
        databaseHelper = DatabaseHelper.acquire(context);
        // Write-ahead logging lets reads such as snapshot queries proceed while a write
        // transaction is open.
        databaseHelper.setWriteAheadLoggingEnabled(true);
        this.executor = executor;
        // On rejection, the oldest queued task is dropped and the new one retried; after shutdown,
        // rejected tasks are dropped silently.
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor)executor).setRejectedExecutionHandler(
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    @Override
    public void close() {
        // Gives back only this adapter's reference; the database stays open while other adapters
        // hold references.
        databaseHelper.release();
        executor.shutdown();
    }
}
