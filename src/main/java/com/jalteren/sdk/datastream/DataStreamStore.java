/*
 * Persists data stream items in a SQLite table and hands them out in size-bounded pages for
 * upload. insert() writes each item with its timestamp, type and encoded byte size.
 * splitIntoPages() groups row ids into inclusive ranges whose sizes fit a limit, and each
 * DataStreamPage reads or deletes its range through getEntries() and deleteRange(). All stores
 * share one open helper through a reference count: each constructor takes a reference, close()
 * gives one back, and the last release closes the database. A trigger created with the table
 * removes rows a day old or more on every insert.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.jalteren.sdk.SdkConstants;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.core.util.Pair;

/**
 * Data Stream Store
 */
public class DataStreamStore implements Closeable {
    public static final Logger LOGGER = LoggerFactory.getLogger(DataStreamStore.class);

    public final DataStreamOpenHelper helper;

    public DataStreamStore(final Context context) {
        // Takes one reference on the shared helper; each store must be closed exactly once to give
        // it back.
        helper = DataStreamOpenHelper.getInstance(context);

        // Write-ahead logging lets reads proceed while a write transaction is open; it is enabled
        // only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            helper.setWriteAheadLoggingEnabled(true);
    }

    public void insert(int type, String data, long millis) {
        // Size is stored in encoded bytes, not characters, so page limits in splitIntoPages() are
        // byte limits.
        final int dataLength = data.getBytes(SdkConstants.CHARSET).length;

        final SQLiteDatabase db = helper.getWritableDatabase();

        // The trimold trigger fires inside this transaction, so the insert and the pruning of old
        // rows commit together.
        db.beginTransactionNonExclusive();
        try {
            String query = "INSERT INTO DataStream ('ts','type','entity','entity_size') VALUES (?, ?, ?, ?)";
            SQLiteStatement stmt = db.compileStatement(query);
            try {
                stmt.bindLong(1, millis);
                stmt.bindLong(2, type);
                stmt.bindString(3, data);
                stmt.bindLong(4, dataLength);

                stmt.executeInsert();
            } finally {
                stmt.close();
            }

            // If another thread is waiting on the database, this may commit the work so far and
            // start a new transaction before continuing.
            db.yieldIfContendedSafely();

            // If any step throws, this line is skipped and endTransaction rolls the insert back.
            // The exception is then logged, and the method returns normally.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers cannot tell whether the row was
            // stored.
            LOGGER.error("Failed to insert data stream item", e);
        } finally {
            db.endTransaction();
        }
    }

    public List<DataStreamPage> splitIntoPages(long maxPageSize) {
        // A zero or negative limit yields no pages instead of one page per row.
        if (maxPageSize <= 0)
            return new ArrayList<>();

        final List<DataStreamPage> pages = new ArrayList<>();

        final SQLiteDatabase sqliteDb = helper.getReadableDatabase();

        final String table = "DataStream";
        final String[] columns = new String[]{
                "_id",
                "entity_size"
        };
        // Pages are built from the first and last id seen, so this relies on rows coming back in
        // ascending _id order.
        final Cursor cursor = sqliteDb.query(table, columns, null, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return pages;
        }

        try {

            // Autoincrement ids start at 1, so a startId of 0 means no page has begun yet.
            long startId = 0;
            long stopId = 0;
            long size = 0;

            cursor.moveToFirst();

            final int idIndex = cursor.getColumnIndex("_id");
            final int entitySizeIndex = cursor.getColumnIndex("entity_size");

            while (!cursor.isAfterLast()) {
                final long id = cursor.getLong(idIndex);
                final long entitySize = cursor.getLong(entitySizeIndex);

                if (startId == 0) {
                    startId = id;
                }

                size += entitySize;

                // When adding a row would exceed the limit, the page so far is closed at the
                // previous id and the row starts the next page. Example with limit 100 and rows 1,
                // 2, 3 of sizes 60, 50, 30: row 2 pushes size to 110, so page 1..1 is emitted, and
                // the final page is 2..3.
                if (size > maxPageSize) {
                    // This guard skips the empty page when the very first row alone exceeds the
                    // limit. That row then becomes a page by itself, because an oversized row is
                    // never split.
                    if (stopId >= startId) {
                        pages.add(new DataStreamPage(this, startId, stopId));
                    }

                    startId = id;
                    size = entitySize;
                }

                cursor.moveToNext();

                // stopId is updated after moving, so inside the check above it still holds the
                // previous row's id.
                stopId = id;
            }

            // Emits the last open page, which may be below the limit.
            if (startId > 0) {
                pages.add(new DataStreamPage(this, startId, stopId));
            }

            return pages;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void close() {
        // Gives back this store's reference rather than closing the database outright.
        helper.release();
    }

    /**
     * Returns true when at least one row has the given type; the cursor is closed on both paths.
     */
    public boolean hasType(int type) {

        final SQLiteDatabase sqliteDb = helper.getReadableDatabase();

        final String sql = "SELECT r.type FROM DataStream as r WHERE r.type = ? ";

        final Cursor cursor = sqliteDb.rawQuery(sql, new String[]{ String.valueOf(type) });

        if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            return true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    /**
     * Get list of entries associated with page.
     *
     * @return list of entries associated with page.
     */
    public List<String> getEntries(long startIndex, long endIndex) {
        // The range is inclusive at both ends, and gaps left by deleted rows are skipped, so a
        // page may return fewer entries than the ids it spans.
        final List<String> entries = new ArrayList<>();

        final SQLiteDatabase sqliteDb = helper.getReadableDatabase();

        final String sql = "SELECT r.entity FROM DataStream as r WHERE r._id BETWEEN ? AND ?";

        final Cursor cursor = sqliteDb.rawQuery(sql, new String[]{String.valueOf(startIndex), String.valueOf(endIndex)});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return entries;
        }

        try {
            cursor.moveToFirst();

            final int dataColumnIndex = cursor.getColumnIndex("entity");
            while (!cursor.isAfterLast()) {
                final String entity = cursor.getString(dataColumnIndex);

                entries.add(entity);
                cursor.moveToNext();
            }

            return entries;
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes all items whose ids are between startIndex and stopIndex from the database.
     *
     * @param startIndex start index.
     * @param stopIndex  stop index
     */
    public void deleteRange(long startIndex, long stopIndex) {
        final SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransactionNonExclusive();

        // Both ids are longs formatted with Locale.US, so the digits are ASCII; the range is
        // inclusive, matching getEntries().
        final String sql = String.format(Locale.US, "DELETE FROM DataStream WHERE _id IN (SELECT _id FROM DataStream WHERE _id BETWEEN %1$d AND %2$d)", startIndex, stopIndex);
        try {
            db.execSQL(sql);

            db.yieldIfContendedSafely();
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            // On any exception the transaction ends without being marked successful, so the delete
            // is rolled back and the caller is not told.
            db.endTransaction();
        }
    }

    /**
     * Returns one (type, count) pair per distinct type, or an empty list when the table is empty.
     */
    public List<Pair<Integer, Integer>> countByType() {
        final List<Pair<Integer, Integer>> counts = new ArrayList<>();

        final SQLiteDatabase sqliteDb = helper.getReadableDatabase();

        final String sql = "SELECT r.type, COUNT(*) as type_count FROM DataStream as r GROUP BY r.type";

        final Cursor cursor = sqliteDb.rawQuery(sql, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return counts;
        }

        try {
            cursor.moveToFirst();

            final int typeColumnIndex = cursor.getColumnIndex("type");
            final int typeCountColumnIndex = cursor.getColumnIndex("type_count");
            while (!cursor.isAfterLast()) {
                final int type = cursor.getInt(typeColumnIndex);
                final int typeCount = cursor.getInt(typeCountColumnIndex);

                counts.add(new Pair<>(type, typeCount));
                cursor.moveToNext();
            }

            return counts;
        } finally {
            cursor.close();
        }
    }

    /**
     * A page is only an inclusive id range plus its store. It holds no data until readEntries() is
     * called, and it goes through the store's helper, so the store must still be open.
     */
    public static class DataStreamPage {
        public final DataStreamStore store;
        public final long startIndex;
        public final long endIndex;

        public DataStreamPage(DataStreamStore store, long startIndex, long endIndex) {
            this.store = store;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        /**
         * Deletes page from the store.
         */
        public void delete() {
            store.deleteRange(startIndex, endIndex);
        }

        public List<String> readEntries() {
            return store.getEntries(startIndex, endIndex);
        }

        @Override
        public String toString() {
            return "Page{" +
                    "startIndex=" + startIndex +
                    ", endIndex=" + endIndex +
                    '}';
        }
    }

    /**
     * Singleton SQLiteOpenHelper for the data stream database; getInstance() and release() keep a
     * shared reference count so the one connection closes only when the last user lets go.
     */
    public static class DataStreamOpenHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "jalteren_data_stream";
        private static final int DB_VERSION = 1;

        public static DataStreamOpenHelper instance;
        public static HelperReferenceCounter referenceCounter;

        public DataStreamOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * The first call creates the helper and a counter, which starts holding one reference for
         * that caller, and each later call adds one. For example, two stores constructed and then
         * each closed once bring the count to zero and close the database.
         */
        public static synchronized DataStreamOpenHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DataStreamOpenHelper(context);
                referenceCounter = new HelperReferenceCounter();
            } else {
                referenceCounter.acquireReference();
            }

            return instance;
        }

        /**
         * Locks on the class as well as the instance so it cannot interleave with the static
         * synchronized getInstance(); without a counter it closes directly.
         */
        public synchronized void release() {
            synchronized (DataStreamOpenHelper.class) {
                if (referenceCounter != null) {
                    referenceCounter.releaseReference();
                } else {
                    super.close();
                }
            }
        }

        public void closeDatabase() {
            super.close();
        }

        /**
         * Unlike release(), this ignores outstanding references and closes the database at once,
         * clearing the singleton for every user.
         */
        @Override
        public synchronized void close() {
            synchronized (DataStreamOpenHelper.class) {
                if (referenceCounter != null) {
                    referenceCounter.onAllReferencesReleased();
                } else {
                    super.close();
                }
            }
        }

        /**
         * Drops the trigger and table and rebuilds them in one transaction, discarding all stored
         * items.
         */
        public final void recreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                db.execSQL("DROP TRIGGER IF EXISTS 'trimold'");
                db.execSQL("DROP TABLE IF EXISTS DataStream");

                onCreate(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public synchronized void onCreate(SQLiteDatabase db) {
            db.beginTransactionNonExclusive();

            try {
                // DataStream
                StringBuilder sb = new StringBuilder();
                sb.append("CREATE TABLE DataStream (");
                // Rows are ordered by this autoincrement _id, which paging and range deletion rely
                // on.
                sb.append("'_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, ");
                sb.append("'ts' INTEGER NOT NULL, ");
                sb.append("'type' INTEGER NOT NULL,");
                sb.append("'entity' TEXT NOT NULL,");
                sb.append("'entity_size' INTEGER NOT NULL);");

                // create table
                db.execSQL(sb.toString());

                sb.setLength(0);
                // create index
                sb.append("CREATE INDEX 'idx_id' ON 'DataStream' ('_id' ASC)");
                db.execSQL(sb.toString());

                sb.setLength(0);
                // create index
                sb.append("CREATE INDEX 'idx_type' ON 'DataStream' ('type' ASC)");
                db.execSQL(sb.toString());

                sb.setLength(0);
                // create trigger for deleting items older than 1 day
                sb.append("CREATE TRIGGER IF NOT EXISTS 'trimold' AFTER INSERT ON DataStream ");
                sb.append("BEGIN ");
                sb.append("DELETE FROM DataStream WHERE _id IN ");
                sb.append(" (SELECT ");
                sb.append("  r2._id ");
                sb.append("  FROM DataStream r2 ");
                sb.append("  LEFT JOIN ( ");
                sb.append("   SELECT ");
                sb.append("    r1._id, ");
                // ts is in milliseconds, so it is divided by 1000 before being read as Unix
                // seconds. julianday differences are in days, so a row inserted 25 hours earlier
                // has a tdiff of about 1.04 and is deleted on the next insert.
                sb.append("    julianday('now') - julianday(datetime(r1.ts/1000, 'unixepoch')) AS tdiff ");
                sb.append("    FROM DataStream AS r1 ");
                sb.append("  ) AS s1 ");
                sb.append("  ON s1._id = r2._id ");
                sb.append(" WHERE s1.tdiff >= 1); ");
                sb.append("END");


                // create trigger
                db.execSQL(sb.toString());

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        }

        @Override
        public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change in either direction wipes the stored data instead of migrating
            // it.
            recreate(db);
        }

        @Override
        public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            recreate(db);
        }

        /**
         * Reaching zero references closes the database and clears both static fields, so the next
         * getInstance() call starts a new helper and counter.
         */
        public static class HelperReferenceCounter extends SQLiteClosable {
            @Override
            public void onAllReferencesReleased() {
                if (instance != null) {
                    instance.closeDatabase();
                    instance = null;
                }

                referenceCounter = null;
            }
        }
    }
}
